/*
 * Draws a horizontal bar: a full-size rectangle in the background colour and, over it, a
 * left-aligned rectangle whose width is curProgress percent of the measured width. Colours come
 * from the MultiProgress styled attributes, onMeasure records the size, and SetProgress stores a
 * new value and triggers a redraw.
 */
package com.dordetro.downloader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dordetro.lazymedia.R;

public class MultiProgress extends View
{
    private int colorBase;
    private int colorBaseBackground;

    /**
     * Percentage expected in 0 to 100, set through SetProgress and reset to 0 by Init.
     */
    private int curProgress;
    
    public MultiProgress(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        final TypedArray multiprogressAttrs = context.obtainStyledAttributes(attrs, R.styleable.MultiProgress);

        try
        {
            // Both colours default to green.
            colorBase = multiprogressAttrs.getColor(R.styleable.MultiProgress_colorBase, Color.GREEN);
            colorBaseBackground = multiprogressAttrs.getColor(R.styleable.MultiProgress_colorBaseBackground, Color.GREEN);
        }
        finally
        {
            // Releases the TypedArray after the colours are read, even if reading throws.
            multiprogressAttrs.recycle();
        }

        Init();
    }

    public MultiProgress(final Context context)
    {
        this(context, null);
        Init();
    }

    public void Init()
    {
    	this.curProgress = 0;
    }

    public void SetProgress(int _curProgress)
    {
        this.curProgress = _curProgress;

        refreshProgress();
    }

    /**
     * Last measured size; onDraw uses these values rather than the view's laid-out size.
     */
    private int mWidth;
    private int mHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        Paint paint = new Paint();

        paint.setColor(colorBaseBackground);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, mWidth, mHeight, paint);       
       
        paint.setColor(colorBase);
        paint.setStyle(Paint.Style.FILL);
        // The fill width scales by percent; for example width 200 and progress 35 fill 0 to 70
        // pixels.
        canvas.drawRect(0, 0, (int)((float)mWidth*curProgress/100.0f), mHeight, paint);        
       
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // While the view is GONE the stored size keeps its previous values.
        if( getVisibility() != View.GONE )
        {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);

            mHeight = height;
            mWidth = width;

            setMeasuredDimension(width, height);
        }
    }

    private synchronized void refreshProgress()
    {
        // invalidate schedules onDraw, which reads the new curProgress.
        invalidate();
    }

}
