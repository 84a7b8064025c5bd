package com.dordetro.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dordetro.lazymedia.R;

import java.util.List;

/**
 * Dialog list whose rows show the drawable icons[i] left of items[i]; both lists are parallel.
 */
public class ArrayIconAdapter extends ArrayAdapter<String> {

    private List<Integer> icons;
    private int iconPadding;

    public ArrayIconAdapter(Context ctx, List<String> items, List<Integer> _icons) {
        super(ctx, android.R.layout.select_dialog_item, android.R.id.text1, items);
        icons = _icons;
        iconPadding = ctx.getResources().getDimensionPixelSize(R.dimen.widgetMargin);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
        view.setCompoundDrawablePadding(iconPadding);
        return view;
    }
}
