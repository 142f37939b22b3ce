package com.calvoria.khmer;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.util.Arrays;

/**
 * Implements a static, compacted, binary dictionary of standard words.
 */
public class BinaryDictionary extends Dictionary {

    /**
     * There is difference between what java and native code can handle.
     */
    public static final int MAX_WORD_LENGTH = 48;
    private static final int MAX_ALTERNATIVES = 16;
    private static final int MAX_WORDS = 16;

    private static final String TAG = "BinaryDictionary";

    /**
     * Multiplier for typed letters, passed to the native code.
     */
    private static final int TYPED_LETTER_MULTIPLIER = 2;

    private int mNativeDict;
    /**
     * Typed position i owns MAX_ALTERNATIVES slots starting at i * MAX_ALTERNATIVES, so position 2
     * uses indexes 32 to 47.
     */
    private int[] mInputCodes = new int[MAX_WORD_LENGTH * MAX_ALTERNATIVES];
    /**
     * Holds up to MAX_WORDS suggestions. Each gets a MAX_WORD_LENGTH slot and ends at the first
     * zero char.
     */
    private char[] mOutputChars = new char[MAX_WORD_LENGTH * MAX_WORDS];
    private int[] mFrequencies =  new int[MAX_WORDS];

    static {
        try {
            System.loadLibrary("khmer");
        } catch (UnsatisfiedLinkError ule) {
            Log.e("BinaryDictionary", "Could not load native library khmer", ule);
        }
    }

 // To divide Khmer string to some less Khmer characters string
 // Some times Khmer string is long without white space text.
  	public static String[] DivideStr( String srcStr, int MaxLen)
    {
    	int lenStr = srcStr.length();
    	int HowManySubStr = (int)Math.ceil( lenStr/MaxLen );

    	// Pieces are stored from index 0. A cut moved back makes more pieces than HowManySubStr,
    	// so there is room for one piece a character. Any slots past the last piece stay null.
    	String[] dividedStr = new String[lenStr+1];

    	int StartIdx = 0;
    	int EndIdx = MaxLen-1;
    	int i = 0;

    	while(StartIdx<lenStr)
    	{
    		if(StartIdx == EndIdx)
    			 EndIdx += MaxLen;
    		
    		if((lenStr-StartIdx) > MaxLen){   			
        		// A zero width space (U+200B) at the cut is already a break, so the cut stays
        		// where it is.
        		if( srcStr.charAt(EndIdx) !=  0x200B ) {
        			// move the cut back to a position between two non-dependent characters
        			for(int j=EndIdx-1;j>=StartIdx;j--)
        			{
        				// Code points from 0x17B6 to 0x17D3 are Khmer dependent vowels and signs.
        				// A cut must not separate one of these from the character before it.
        				if(((srcStr.charAt(j) < 0x17B6) | ( srcStr.charAt(j) > 0x17d3))
        						&& ((srcStr.charAt(j+1) < 0x17B6) | ( srcStr.charAt(j+1) > 0x17d3)))
        				{
        					for(int i0=j;i0>=0;i0--)
        					{
        						if((srcStr.charAt(i0) < 0x17B6) | ( srcStr.charAt(i0) > 0x17d3))
        						{
        							EndIdx = i0+1;
        							break;
        						}
        					}
        					break;
        				}
        			}
                   dividedStr[i++] = srcStr.substring( StartIdx,  EndIdx );
    			} else {
    			   dividedStr[i++] = srcStr.substring( StartIdx,  EndIdx );
    			    }  
    		} else {
    				dividedStr[i++] = srcStr.substring( StartIdx,  lenStr );    			
    				EndIdx = lenStr; // the last piece ends the loop
    		}
    		
    		// Each piece starts where the previous one ended, so joining the pieces gives srcStr
    		// back.
    		StartIdx = EndIdx ;    		
    	}
    	return dividedStr;
    } 
    
    private static native int reorderNative(char[] src, int slen, char[] dst);
    
    public static CharSequence reorder(CharSequence src) 
    {
    	char[] cdst = new char[1000];
    	int len=reorderNative(src.toString().toCharArray(), src.length(), cdst);	
        
        // A result of zero or less means the source is returned unchanged.
        if(len > 0 )
        {
        	String ktext = "";
    		for(int i=0; ( i < len ); i++)
        	{    		
    			ktext += cdst[i];
     		}
    		return ktext;
        } 
        else 
        {
        	return src;
		}

    }
    /**
     * Create a dictionary from an asset file
     * @param afd descriptor of the asset containing the raw binary dictionary
     */
    public BinaryDictionary(AssetFileDescriptor afd) 
    {
        // With a null descriptor mNativeDict stays 0, so close() does nothing.
        if (afd != null) 
        {
            loadDictionary(afd);
        }
    }

    private final void loadDictionary(AssetFileDescriptor afd) {
        mNativeDict = openNative(afd.getFileDescriptor(),
                afd.getStartOffset(), afd.getLength(),
                TYPED_LETTER_MULTIPLIER, 2);
    }

    @Override
    public void getWords(final WordComposer codes, final WordCallback callback) {
        final int codesSize = codes.size();
        // Won't deal with really long words.
        if (codesSize > MAX_WORD_LENGTH - 1) return;

        // The whole buffer is refilled on every call. Unused alternative slots and positions past
        // codesSize read as -1, not as codes left over from the last call.
        Arrays.fill(mInputCodes, -1);
        for (int i = 0; i < codesSize; i++) {
            int[] alternatives = codes.getCodesAt(i);
            // At most MAX_ALTERNATIVES alternatives are kept per position; any beyond that are
            // dropped.
            System.arraycopy(alternatives, 0, mInputCodes, i * MAX_ALTERNATIVES,
                    Math.min(alternatives.length, MAX_ALTERNATIVES));
        }
        // Cleared so the terminator scan below cannot run into characters from an earlier call.
        Arrays.fill(mOutputChars, (char) 0);

        int count = getSuggestionsNative(mNativeDict, mInputCodes, codesSize,
                    mOutputChars, mFrequencies,
                    MAX_WORD_LENGTH, MAX_WORDS, MAX_ALTERNATIVES);

        for (int j = 0; j < count; j++) {
            // Suggestions stop at the first one whose frequency is below 1.
            if (mFrequencies[j] < 1) break;
            // Suggestion j starts at j * MAX_WORD_LENGTH, so j = 3 starts at 144.
            final int start = j * MAX_WORD_LENGTH;
            int len = 0;
            while (mOutputChars[start + len] != 0) {
                len++;
            }
            if (len > 0) {
                callback.addWord(mOutputChars, start, len, mFrequencies[j]);
            }
        }
    }

    @Override
    public boolean isValidWord(CharSequence word) {
        if (word == null) return false;
        char[] chars = word.toString().toLowerCase().toCharArray();
        return isValidWordNative(mNativeDict, chars, chars.length);
    }

    public synchronized void close() {
        // Zero marks a closed or unopened dictionary. close() can therefore run more than once,
        // including again from finalize().
        if (mNativeDict != 0) {
            closeNative(mNativeDict);
            mNativeDict = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private native int openNative(FileDescriptor fd, long offset, long length,
            int typedLetterMultiplier, int fullWordMultiplier);
    private native void closeNative(int dict);
    private native boolean isValidWordNative(int nativeData, char[] word, int wordLength);
    private native int getSuggestionsNative(int dict, int[] inputCodes, int codesSize,
            char[] outputChars, int[] frequencies,
            int maxWordLength, int maxWords, int maxAlternatives);
}
