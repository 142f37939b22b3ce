/*
 * A ProgressDialog subclass built from a context, which it passes unchanged to the parent
 * constructor.
 */
package com.calvoria.khmer;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

public class customeProgressDialog extends ProgressDialog
{
    public customeProgressDialog(Context context) 
    {
        super(context);
    }
    
    public void show( Context context, View vTitle, View vBody)
    {
    }
	
}
