/*
 * A TextView whose constructors pass either the XML attributes or an explicit font path to
 * FontsHelper.setFont, so the font is applied as soon as the view is built.
 */
package com.dordetro.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontsHelper.setFont(context, this, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontsHelper.setFont(context, this, attrs);
    }
    
    public FontTextView(Context context, String fontPath) {
    	super(context);
    	FontsHelper.setFont(context, this, fontPath);
    }
}
