package com.dordetro.lazymedia;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Rows of the profiles table: the name, and an icon shown only on the profile in use. Item ids
 * stay the rows' _id. The rows need nothing from dbHelper.
 */
public class ProfilesSqlCursorAdapter extends SimpleCursorAdapter {

    public ProfilesSqlCursorAdapter(Context ctx, int layout, Cursor c, String[] from, int[] to, DBHelper dbHelper) {
        super(ctx, layout, c, from, to);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        boolean current = cursor.getLong(cursor.getColumnIndex("_id")) == LazyMediaApplication.getInstance().GetSetting().CurrentProfile;
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndex("name")));
        view.findViewById(R.id.icon).setVisibility(current ? View.VISIBLE : View.GONE);
    }
}
