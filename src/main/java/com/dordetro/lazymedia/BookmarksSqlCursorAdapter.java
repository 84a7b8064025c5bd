package com.dordetro.lazymedia;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dordetro.mediamodel.MediaConstants;

/**
 * Grid cells of bookmark and history rows: thumb, title and the article count of a list. Only
 * columns both tables have are read, so history rows without type_content bind too.
 */
public class BookmarksSqlCursorAdapter extends SimpleCursorAdapter {

    private Context ctx;
    private int cellPadding;
    private boolean detectThumbSize;
    private int thumbWidth;
    private int thumbHeight;

    public BookmarksSqlCursorAdapter(Context _ctx, Cursor c) {
        super(_ctx, R.layout.preview_short, c, new String[]{}, new int[]{});
        ctx = _ctx;
        cellPadding = _ctx.getResources().getDimensionPixelSize(R.dimen.widgetMarginThumb);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Sized like MediaListAdapter's short thumbs, once the grid has a width: one column
        // less the padding on both sides, and THUMB_SIDE_COEFF times as high.
        if (!detectThumbSize && parent.getWidth() > 0) {
            thumbWidth = parent.getWidth() / MediaConstants.NumThumbsBoormarks(ctx) - cellPadding * 2;
            thumbHeight = (int) (thumbWidth * MediaConstants.THUMB_SIDE_COEFF);
            detectThumbSize = true;
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
        TextView articles = (TextView) view.findViewById(R.id.articles);
        int count = cursor.getInt(cursor.getColumnIndex("articles"));

        thumb.setLayoutParams(new RelativeLayout.LayoutParams(thumbWidth, thumbHeight));
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndex("title")));
        if (count > 0) {
            articles.setVisibility(View.VISIBLE);
            articles.setText("Статей: " + count);
        } else articles.setVisibility(View.GONE);
        LazyMediaApplication.getInstance().LoadImage(thumb, cursor.getString(cursor.getColumnIndex("thumb")));
    }
}
