package com.dordetro.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * Gallery whose selected item sits at the left edge instead of the centre.
 */
public class ExtendedGallery extends Gallery {

    public ExtendedGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A Gallery centres its selected item. Widening it to the left by the distance between that
     * centred item and the left edge moves the centre, so item 0 starts margin px from the left.
     * Example: width 1080, item 262, margin 8 gives a shift of 802 and a width of 1882. The new
     * params are applied after the current pass, since the caller runs inside measure or layout.
     */
    public void setMargin(Context ctx, int galleryWidth, int itemWidth, int margin) {
        int shift = galleryWidth - itemWidth - margin * 2;
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.width = galleryWidth + shift;
        params.leftMargin = -shift;
        post(new Runnable() {
            public void run() {
                setLayoutParams(params);
            }
        });
    }
}
