package com.dordetro.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dordetro.lazymedia.R;

/**
 * Word cloud: children flow left to right and wrap to a new row when the next one does not fit.
 * Children added without params get ViewGroup's default WRAP_CONTENT ones.
 */
public class Clouds extends ViewGroup {

    private int spacing;

    public Clouds(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.widgetMargin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }

    /**
     * Walks the visible children in rows of the given width, placing them when place is true,
     * and returns the height the rows take. A child wider than a row gets a row of its own.
     */
    private int flow(int width, boolean place) {
        int left = getPaddingLeft(), right = width - getPaddingRight();
        int x = left, y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > left && x + w > right) {
                x = left;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (place) child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight + getPaddingBottom();
    }
}
