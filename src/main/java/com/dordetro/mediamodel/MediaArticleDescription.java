/*
 * Collects label and value pairs describing an article and renders them as styled multi-line text
 * with bold labels. The pairs are kept in two lists that share an index, so entry i is keys[i]
 * with values[i].
 */
package com.dordetro.mediamodel;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import java.util.ArrayList;

public class MediaArticleDescription {
    ArrayList<String> keys;
    ArrayList<String> values;

    public MediaArticleDescription()
    {
        this.keys = new ArrayList<String>();
        this.values = new ArrayList<String>();
    }

    public void Add(String key, String value)
    {
        key = key.trim();
        value = value.trim();
        if(key.equals("") || value.equals("")) return;
        // Labels are stored with a trailing colon and space. For example, Add(" Genre ", "Drama")
        // stores "Genre: " and "Drama", while a pair with a blank side is skipped.
        keys.add(key.trim() + (key.endsWith(":") ? "" : ":") +" ");
        values.add(value.trim());
    }

    public SpannableStringBuilder GetDefinition(Context ctx)
    {
        SpannableStringBuilder descText = new SpannableStringBuilder();
        for(int i=0; i<keys.size(); i++)
        {
            int curStartPos = descText.length();
            // Pairs are joined by CRLF, and an extra space is added between the label and the
            // value.
            if(i>0) descText.append("\r\n");
            descText.append(keys.get(i) + " " +values.get(i));
            descText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), curStartPos, curStartPos  +keys.get(i).length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return descText;
    }

    public boolean IsEmpty()
    {
        // Add skips blank pairs, so a description built only from blank input is empty.
        return keys.size()==0;
    }
}
