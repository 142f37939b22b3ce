/*
 * A TextView that shows Khmer text reordered by a native routine from the khmer library while
 * keeping the text it was given. While the static subs flag is on, setText stores the given text
 * in kText and shows its reordered form, and getText returns kText; init turns subs off for every
 * instance on JELLY_BEAN or later or when the manufacturer name starts with LG. The static reorder
 * methods split long text into chunks, reorder each natively and build a map from display
 * positions to source positions, which KEditText also relies on. All instances share one Typeface
 * from the Nokora.ttf asset.
 */
package com.calvoria.khmer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class KTextView extends TextView 
{
	private static final String TAG = "KTextView";
	/**
	 * Static, so the device check in any instance's init switches it for all instances.
	 */
	public static boolean subs = true;
    public CharSequence kText; 
	public static Typeface tf;

    static {
        Log.i(TAG, "Trying to load native library khmer");
        try {
            // A failed load is only logged; a later reorderNative call then throws
            // UnsatisfiedLinkError.
            System.loadLibrary("khmer");
        } catch (UnsatisfiedLinkError ule) {
            Log.e(TAG, "Could not load native library khmer", ule);
        }
    }
    
    public KTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init( context );
	}

	public KTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init( context );
	}

	public KTextView(Context context) {
		super(context);
		init( context );
	}

	private void init(Context context)
	{
     	   if(tf==null)
     	   {
     		 tf = Typeface.createFromAsset(context.getAssets(), "Nokora.ttf");
     	   }
     	   
     		this.setTypeface(tf);		

    	   String manufacturer = Build.MANUFACTURER;
    	   if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN || manufacturer.substring(0,2).equalsIgnoreCase("LG")) 
    	   {
    		   subs = false;
    	   }
    }

    // the underlying reordering function
    private static native int reorderNative( char[] src, int slen, char[] dst, int[] refmap );
    
	public static CharSequence reorder( CharSequence src) 
	{
		// The map is filled but dropped; only the reordered text is returned.
		int[] ref_index = new int[ src.length()*3 ];
		return reorder( src, ref_index );
	}

	// Reordering function to re-arrange Khmer string
	// This function will re-arrange Khmer text and also provide a re-reference mapping
	// (ref_index) from positions in the reordered text to positions in the source
	public static CharSequence reorder(CharSequence src, int[] ref_index) 
    {
    	// ref_index must have an entry for every character of the result, each written at its
    	// output position.
    	char[] cdst = new char[9024];
    	CharSequence ktext = "";
    	
    	int start = 0;
    	int end;
    	
    	final int max_string_length = 9024;
    	
    	int[] src_index = new int[ max_string_length ];
    	
    	while( start < src.length() )
    	{
    		// Text is reordered in chunks of at most 9024 characters; the last chunk takes the
    		// rest.
    		if( src.length()-start <= max_string_length)
    		{
    			end = src.length();
    		} else {
    				end = start+max_string_length;
    				
    				// The loop below steps the cut back one character at a time while the
    				// character at the cut is in 0x1780–0x17DF, unless it and the one before both
    				// lie in 0x17B0–0x17D3, and never nearer than one character past start.
    				char thisChr = src.charAt( end );
    				char prevChr = src.charAt( end-1 );
	
					// looking for word breakers
    				while( (end > start+1) && ((thisChr>=0x1780 && thisChr<=0x17DF) && 
    					( (thisChr<0x17B0 || thisChr>0x17D3 || prevChr<0x17B0 ||prevChr>0x17D3)))  )
    				{
    					end--;
    					
    					thisChr = src.charAt( end );
	    				prevChr = src.charAt( end-1 );
    				}
    			
	    			if( end==start )
	    				end = start+max_string_length;
    		}   		
    		
        	CharSequence outstr = src.subSequence(start, end );
    	
	    	int len = reorderNative( outstr.toString().toCharArray(), outstr.length(), cdst, src_index );
	    	
	    	// A zero length means no native result, so the chunk is copied unchanged and each
	    	// position maps to itself.
	    	if(len==0)
	    	{
				for(int i=0; i < outstr.length(); i++)
		    	{
					ref_index[ ktext.length()+i ] = ktext.length()+i;
		    	}
				
				ktext = ktext+""+outstr;
	    	} 
	    	else 
	    	{
	    		// Native positions count from the chunk start, so output positions and mapped
	    		// values are shifted by the length already built.
	    		int st = ktext.length();
	    		
		    	for(int i=0; ( i < len ); i++)
		    	{
		    		ktext = ktext+""+cdst[i];
			    		// Positions past the 9024 entries of the native map repeat the previous
			    		// mapping.
			    		if(i<src_index.length)
			    			ref_index[i+st] = src_index[i]+st;
			    		else 
			    		ref_index[i+st] = ref_index[i+st-1];
		    	}
	    	}
	
		    start = end;
    	}
    	
    	return ktext;
    }

	public void setText( CharSequence text, TextView.BufferType type )
	{
		if( subs )
		{
			kText = text;
			CharSequence ktext = reorder( text );
			super.setText( ktext, type );
		} else { 
				super.setText( text, type );
			}
	}
	
    /**
     * Returns true at the first character in 0x1780–0x17FF; empty text gives false.
     */
    public static boolean isKhmerText( CharSequence inText )
    {
    	boolean isKhm = false;
    	
    	for(int i=0; i<inText.length(); i++)
    	{
    		char thisChr = inText.charAt(i);
    		if( thisChr >= 0x1780 && thisChr <= 0x17FF)
    		{
    			isKhm = true;
    			break;
    		}
    	}
    	return isKhm;
    }
    
    /**
     * With subs on, this gives the text passed to setText, not the reordered text on screen.
     */
    public CharSequence getText()
    {
    	if( subs )
    		return kText;
    	else 
    		return super.getText();
    }
}
