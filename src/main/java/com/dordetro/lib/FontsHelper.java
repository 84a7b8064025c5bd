package com.dordetro.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dordetro.lazymedia.R;

import java.util.HashMap;

/**
 * Sets typefaces from font files in assets. Each file is loaded once and kept, since start page
 * tiles set their fonts on every bind.
 */
public class FontsHelper {

    private static HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    /**
     * fontPath is relative to assets, e.g. "fonts/title.ttf".
     */
    public static void setFont(Context ctx, TextView view, String fontPath) {
        Typeface font = fonts.get(fontPath);
        if (font == null) {
            font = Typeface.createFromAsset(ctx.getAssets(), fontPath);
            fonts.put(fontPath, font);
        }
        view.setTypeface(font);
    }

    /**
     * Reads the path from the FontTextView fontPath attribute; without it the typeface stays.
     */
    public static void setFont(Context ctx, TextView view, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        String fontPath = a.getString(R.styleable.FontTextView_fontPath);
        a.recycle();
        if (fontPath != null) setFont(ctx, view, fontPath);
    }
}
