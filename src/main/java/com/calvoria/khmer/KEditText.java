/*
 * An EditText that keeps two copies of its text for Khmer: the logical text the user types (ktext)
 * and a reordered form shown on screen (retext), with amap mapping each display position back to a
 * position in ktext. When subs is on, a TextWatcher turns each edit of the displayed text into an
 * edit of ktext, reorders the result with KTextView.reorder and writes it back into the field in
 * afterTextChanged. setText stores the logical text and shows its reordered form, and KgetText
 * hands back the logical text. On JELLY_BEAN or later, or when the manufacturer name starts with
 * LG, subs is off and text is shown as given. All instances share one Typeface loaded from the
 * Nokora.ttf asset.
 */
package com.calvoria.khmer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

public class KEditText extends EditText {

	private static final String TAG = "KEditText";
	/**
	 * Created on the first KgetText call and shared by all instances.
	 */
	private static Editable.Factory mEditableFactory = null;
	
	public static Typeface tf = null;

	/**
	 * Indexed by display position, each entry holds a position in ktext; it is sized at three
	 * entries per logical character.
	 */
	public int[] amap;
	public Editable mEdit;
	// Set by the setText that the parent constructor calls, so no initializer resets them.
	public CharSequence retext;
	public String ktext;
	/**
	 * Set by onTextChanged once ktext is rebuilt, telling afterTextChanged to write retext into
	 * the field.
	 */
	public boolean redraw = false;
	public boolean subs = true;
	
	public KEditText(Context context) {
		super( context );
		init( context );
	}

	public KEditText(Context context, AttributeSet attrs) {
		super( context, attrs );
		init( context );
	}

	public KEditText(Context context, AttributeSet attrs, int defStyle) {
		super( context, attrs, defStyle );
		init( context );
	}

    private static void modify(final Editable edit, final int start,
			final int before, final int count) {

	}
    
    public void setFont()
	{
		Log.i(TAG, "setFont Starting");

		if( tf!=null ){
			Log.i(TAG, "setFont Setting up tf");
			this.setTypeface(tf);
		}
	}

	public void init( Context context )
	{
    	String manufacturer = Build.MANUFACTURER;
    	
 	   // The || short-circuits, so the manufacturer name is only read below JELLY_BEAN.
 	   if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN || manufacturer.substring(0,2).equalsIgnoreCase("LG")) 
 	   {
 		   subs = false;
 	   }
	
 	   amap = new int[0];
 	   // The text given by the layout is set again now that subs is known.
 	   setText(ktext);
 	   
 	   if(tf==null)
 	   {
 		   tf = Typeface.createFromAsset(context.getAssets(), "Nokora.ttf");
 	   }
 	   
 		this.setTypeface(tf);

		if( subs )
		{
			addTextChangedListener(new TextWatcher() {   
			    	public void onTextChanged(CharSequence s, int start,
	                      int before, int count) {

	        			String str = s.toString();
	        			redraw = false;
	        			// Text equal to retext is the echo of setText or of a write-back, so ktext
	        			// is left alone.
	        			if(!str.equals(retext))
	        			{	
	        				// The whole old display text was replaced, so the new characters
	        				// become the whole logical text.
	        				if( retext.length()==before )
	        				{	
	        					ktext = str.substring(start,start+count);			        				
	        				} else if( start < retext.length() &&
    											(amap[start]+before <= ktext.length()))
			        		{
			        			if(before==0&&count==1)
			        			{	
			        				// A single typed character goes right before the logical
			        				// character that the display position maps to.
			        				ktext = ktext.substring(0,amap[start])+str.substring(start,start+count)+ktext.substring(amap[start]+before,ktext.length());						
			        			}
			        			else if( (count != 0) || ((start+before) < retext.length()) )
			        			{
			        				// 9999 marks an unset start; the loop lowers cstart to the
			        				// smallest logical position of the replaced display characters
			        				// and raises cend to one past the largest, e.g. replacing
			        				// display positions 1 and 2 with amap values 2 and 0 gives
			        				// cstart 0 and cend 3.
			        				int cstart= 9999;
			        				int cend=0;
			        				// An insertion replaces nothing: its range is empty at the
			        				// display position's logical character.
			        				if(before==0)
			        					cstart = cend = amap[start];
			        				for(int i=start;i<start+before;i++)
			        				{
			        					if(i<retext.length())
			        					{
			        						if(cstart>amap[i])
			        							cstart = amap[i];
			        						if(cend<(amap[i]+1))
			        						{
			        							cend=amap[i]+1;
			        							// 0x17D2 joins the next consonant as a subscript, so
			        							// that consonant is removed with it.
			        							if( (ktext.charAt(cend-1)==0x17d2 && cend<ktext.length()) )
			        								cend += 1;
			        						}
			        					} else {
			        						// Display positions past retext have no mapping, so
			        						// the range runs to the end of ktext.
			        						if(cend<ktext.length())
		        								cend=ktext.length();
			        					}
			        				}
	
			        				ktext = ktext.substring(0,cstart)+str.substring(start,start+count)+ktext.substring(cend,ktext.length());
		        				} else {
		        					// Nothing typed and the deletion reaches the end of the
		        					// display, so the last before characters of ktext are dropped.
		        					ktext =  ktext.substring(0,ktext.length()-before);
		        				} 
			        			
			        		} else {
			        			// The edit starts past the mapped text, so its characters are
			        			// appended.
			        			ktext = ktext + (str.substring(start,start+count)); 
			        		}
			        	    	
					    	amap = new int[ ktext.length()*3 ];
					    	retext = KTextView.reorder(ktext,amap);

			        		redraw = true;
	        			}
	        		}
	
				    public void afterTextChanged(Editable s) 
				    {   
				    	// Replacing s fires onTextChanged again; that call finds s equal to retext
				    	// and clears redraw, which stops a further replace.
				    	if( redraw && !retext.equals(s.toString() ) )
				    	{
				    		s.replace(0, s.length(), retext , 0 , retext.length() );
				    	}
				    }
	
					public void beforeTextChanged(CharSequence s, int start, int count, int after) 
					{
				    }   
				}
			); 
		}
	}
	
	/**
	 * Returns the logical text, not the reordered display text, reusing one Editable per view.
	 */
	public Editable KgetText()
	{
		if (mEditableFactory == null) 
		{
            mEditableFactory = Editable.Factory.getInstance();
        }
		
        if(mEdit==null) 
        {
        	mEdit = mEditableFactory.newEditable(ktext);
        } 
        else 
        {
        	mEdit.replace(0, mEdit.length(), ktext );
		}
        
        return mEdit;
	}

	public void setText( CharSequence text, TextView.BufferType type )
	{
		ktext = text.toString();
		// retext is set before super.setText, so the watcher sees matching text and leaves ktext
		// as set here. Only where the watcher keeps the logical text (subs) is it reordered.
		amap = new int[ ktext.length()*3 ];
    	retext = subs ? KTextView.reorder(text, amap) : text;
    	
		super.setText( retext, type );
	}
}
