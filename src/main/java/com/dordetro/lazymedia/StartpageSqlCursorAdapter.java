/*
 * Renders the rows of a start-page cursor, whose columns are _id, type_rec, name, data and
 * order_rec, in one of two modes. Edit mode shows each row with up and down buttons. View mode
 * shows tiles whose height comes from the grid width. getView skips SimpleCursorAdapter's column
 * binding and fills view holders by hand from currentCursor. A reorder click walks the whole
 * cursor, rewrites order_rec in the startpage table through the application's shared database, and
 * passes the new position to onDatabaseChange.Apply so the owner can reload. The adapter never
 * requeries its own cursor. The theme, media structure, database and profile are all read once, at
 * construction.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dordetro.lib.FontsHelper;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaStructure;

public class StartpageSqlCursorAdapter extends SimpleCursorAdapter {
    /**
     * Any mode other than STARTPAGE_MODE_EDIT renders as view mode.
     */
    final static int STARTPAGE_MODE_EDIT=1;
    final static int STARTPAGE_MODE_VIEW=2;


    private MediaStructure MS;
    private Context ctx;
    /**
     * Both getView and the click handlers move this cursor, so its position is shared state. Each
     * bind must move it again before reading a row.
     */
    private Cursor currentCursor;
    private SQLiteDatabase  db;
    private int curMode;
    /**
     * Theme values 1..3 become indexes 0..2 into the icon tables below.
     */
    private int curThemeIndex;

    /**
     * wrapperSize is 0 until the first render with a non-zero parent width, then it is fixed for
     * the adapter's lifetime.
     */
    boolean detectSize;
    int  wrapperSize;
    int cellPadding;
    /**
     * Loaded once, so a profile renamed later shows its new name only in a new adapter.
     */
    Profile profile;
    MediaStructure.OnDatabaseChange onDatabaseChange;

    /**
     * Every table is ordered green, white, dark, matching Theme 1, 2 and 3.
     */
    private static int[] IconsList={R.drawable.green_icon_list, R.drawable.white_icon_list, R.drawable.dark_icon_list};
    private static int[] IconsLists={R.drawable.green_btn_folder, R.drawable.white_btn_folder, R.drawable.dark_btn_folder};
    private static int[] IconsViewProfile={R.drawable.green_startpage_profile, R.drawable.white_startpage_profile, R.drawable.dark_startpage_profile};
    private static int[] IconsViewBookmark={R.drawable.green_startpage_bookmark, R.drawable.white_startpage_bookmark, R.drawable.dark_startpage_bookmark};
    private static int[] IconsViewHistory={R.drawable.green_startpage_history, R.drawable.white_startpage_history, R.drawable.dark_startpage_history};
    private static int[] IconsViewList={R.drawable.green_startpage_list, R.drawable.white_startpage_list, R.drawable.dark_startpage_list};
    private static int[] IconsViewLists={R.drawable.green_startpage_lists, R.drawable.white_startpage_lists, R.drawable.dark_startpage_lists};


    public StartpageSqlCursorAdapter(Context _ctx, Cursor c, int _mode, MediaStructure.OnDatabaseChange _onDatabaseChange) {
        // Layout 0 and empty mappings are enough because getView replaces the base binding
        // entirely.
        super(_ctx, 0, c, new String[]{}, new int[]{});

        ctx=_ctx;
        currentCursor=c;
        curMode=_mode;
        curThemeIndex=LazyMediaApplication.getInstance().GetSetting().Theme - 1;
        MS=LazyMediaApplication.getInstance().GetMediaStructure();
        db=LazyMediaApplication.getInstance().GetDBHelper().database;
        cellPadding=_ctx.getResources().getDimensionPixelSize(R.dimen.widgetMargin);
        profile=new Profile(ctx, LazyMediaApplication.getInstance().GetSetting().CurrentProfile);

        onDatabaseChange = _onDatabaseChange;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return curMode==STARTPAGE_MODE_EDIT ? renderModeEdit(position, convertView, parent) : renderModeView(position, convertView, parent);
    }

    public View renderModeEdit(int pos, View convertView, ViewGroup parent) {
        StartpageViewHolder holder;

        // If the position cannot be reached, binding is skipped and convertView is returned as it
        // was given.
        if (currentCursor.moveToPosition(pos)) {
            if (convertView == null) {
                LayoutInflater inflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(R.layout.listitem_startpage_edit, parent, false);
                holder=new StartpageViewHolder();
                holder.title=(TextView) convertView.findViewById(R.id.title);
                holder.description=(TextView) convertView.findViewById(R.id.description);

                holder.icon=(ImageView) convertView.findViewById(R.id.icon);
                holder.btnUp=(ImageButton) convertView.findViewById(R.id.btn_up);
                holder.btnDown=(ImageButton) convertView.findViewById(R.id.btn_down);
                convertView.setTag(holder);
            }
            else
                holder=(StartpageViewHolder) convertView.getTag();

            // For a list-of-sections record, data is passed to Utils.RepeatedStr with the escaped
            // "|" pattern to fill the description.
            if (currentCursor.getInt(currentCursor.getColumnIndex("type_rec")) == MediaConstants.STARTPAGE_TYPEREC_LISTS) {
                holder.icon.setImageDrawable(ctx.getResources().getDrawable(IconsLists[curThemeIndex]));
                holder.title.setText(currentCursor.getString(currentCursor.getColumnIndex("name")));
                holder.description.setText("разделов в списке: "+Utils.RepeatedStr(currentCursor.getString(currentCursor.getColumnIndex("data")),"\\|"));

            }
            else {
                holder.icon.setImageDrawable(ctx.getResources().getDrawable(IconsList[curThemeIndex]));
                // Other records resolve data to a server, section and group through
                // MediaStructure.
                MediaStructure.SectionFullName sn=MS.GetNameSection(ctx, currentCursor.getString(currentCursor.getColumnIndex("data")));
                holder.title.setText(sn.GetServerSection());
                holder.description.setText(sn.Group.toLowerCase());
            }

            // The tag stores the row's _id because the cursor is walked again when the button is
            // clicked. On a recycled view, the listener set here replaces the old one.
            holder.btnUp.setTag(currentCursor.getLong(currentCursor.getColumnIndex("_id")));
            holder.btnUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Long prevID=-1l;
                        Long curID;
                        Long selectedID=Long.parseLong(v.getTag().toString());
                        int n=0;
                        int pos=-1;

                        // Renumbers every row to its cursor position and swaps the clicked row
                        // with the one above it. For rows A0 B1 C2, clicking up on C writes B=2
                        // and C=1, then Apply(1). Clicking the first row swaps nothing and does
                        // not call Apply.
                        currentCursor.moveToFirst();
                        while (!currentCursor.isAfterLast()) {
                            curID=currentCursor.getLong(currentCursor.getColumnIndex("_id"));

                            if (curID.equals(selectedID)) {
                                if (prevID > -1) {
                                    UpdateOrder(n, prevID, false);
                                    UpdateOrder(n - 1, selectedID, false);
                                    if (pos==-1) pos=n-1;
                                }
                            }
                            else
                                UpdateOrder(n, curID, true);

                            prevID=currentCursor.getLong(currentCursor.getColumnIndex("_id"));
                            n++;
                            currentCursor.moveToNext();
                        }

                        if(pos>-1) onDatabaseChange.Apply(pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.btnDown.setTag(currentCursor.getLong(currentCursor.getColumnIndex("_id")));
            holder.btnDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                    Long nextID=-1l;
                    Long curID;
                    Long selectedID=Long.parseLong(v.getTag().toString());
                    // Mirrors the up handler, walking from the last row. For A0 B1 C2, clicking
                    // down on A writes B=0 and A=1, then Apply(1). Clicking the last row swaps
                    // nothing, but Apply is still called, with -1.
                    int n=currentCursor.getCount() - 1;
                    int pos=-1;

                    currentCursor.moveToLast();
                    while (!currentCursor.isBeforeFirst()) {
                        curID=currentCursor.getLong(currentCursor.getColumnIndex("_id"));
                        if (curID.equals(selectedID)) {
                            if (nextID > -1) {
                                UpdateOrder(n, nextID, false);
                                UpdateOrder(n + 1, selectedID, false);
                                pos=n + 1;
                            }
                        }
                        else
                            UpdateOrder(n, curID, true);

                        nextID=currentCursor.getLong(currentCursor.getColumnIndex("_id"));
                        n--;
                        currentCursor.moveToPrevious();
                    }
                        onDatabaseChange.Apply(pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * With check true, the comparison reads order_rec from the row under currentCursor, so the
     * caller must have the cursor on the row with this id. With check false, the row is written
     * every time and a warning is logged.
     */
    public void UpdateOrder(int index, long id, boolean check)
    {
        if (check) {
            if (currentCursor.getLong(currentCursor.getColumnIndex("order_rec")) != index)
                db.execSQL("UPDATE startpage SET order_rec="+index+" WHERE _id="+id);
        }
        else
        {
            Log.w("ORDER UPDATE WITHOUT CHECK", ""+index);
            db.execSQL("UPDATE startpage SET order_rec="+index+" WHERE _id="+id);
        }
    }



    public View renderModeView(int pos, View convertView, ViewGroup parent) {
        StartpageViewHolderView holder;

        if (currentCursor.moveToPosition(pos)) {
            if (convertView == null) {
                LayoutInflater inflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(R.layout.listitem_startpage_view, parent, false);
                holder=new StartpageViewHolderView();
                holder.wrapper=(RelativeLayout) convertView.findViewById(R.id.wrapper);
                holder.title=(TextView) convertView.findViewById(R.id.title);
                holder.description=(TextView) convertView.findViewById(R.id.desc);
                holder.icon=(ImageView) convertView.findViewById(R.id.icon);
                holder.icon_right=(ImageView) convertView.findViewById(R.id.icon_right);
                convertView.setTag(holder);
            }
            else
                holder=(StartpageViewHolderView) convertView.getTag();

            // The parent's width is zero until layout, so sizing waits for the first non-zero
            // width. For example, a width of 1080 with 3 columns and 8 px padding gives 1080/3 -
            // 16 = 344.
            if (!detectSize && parent.getWidth() > 0) {
                wrapperSize=parent.getWidth() / MediaConstants.NumThumbsStartpage(ctx) - cellPadding * 2;
                detectSize=true;
            }

            // Tiles fill the row's width and use wrapperSize as their height.
            AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, wrapperSize);
            holder.wrapper.setLayoutParams(params);
            // Cleared first so a recycled view shows no old title for a type_rec the switch does
            // not handle.
            holder.title.setText("");

            // Every case sets both icons, because a recycled view may come from a different record
            // type.
            switch (currentCursor.getInt(currentCursor.getColumnIndex("type_rec"))) {
                case MediaConstants.STARTPAGE_TYPEREC_PROFILE:
                    holder.title.setText(profile.name);
                    holder.description.setText("Профиль");
                    holder.icon_right.setImageDrawable(null);
                    holder.icon.setImageDrawable(ctx.getResources().getDrawable(IconsViewProfile[curThemeIndex]));
                    break;
                case MediaConstants.STARTPAGE_TYPEREC_HISTORY:
                    holder.title.setText("");
                    holder.description.setText("История");
                    holder.icon_right.setImageDrawable(null);
                    holder.icon.setImageDrawable(ctx.getResources().getDrawable(IconsViewHistory[curThemeIndex]));
                    break;
                case MediaConstants.STARTPAGE_TYPEREC_BOOKMARK:
                    holder.title.setText("");
                    holder.description.setText("Избранное");
                    holder.icon_right.setImageDrawable(null);
                    holder.icon.setImageDrawable(ctx.getResources().getDrawable(IconsViewBookmark[curThemeIndex]));
                    break;

                case MediaConstants.STARTPAGE_TYPEREC_LISTS:
                    // For lists, the count-derived text goes in parentheses as the title and the
                    // list name becomes the description.
                    holder.title.setText("("+Utils.RepeatedStr(currentCursor.getString(currentCursor.getColumnIndex("data")),"\\|")+")");
                    holder.icon_right.setImageDrawable(null);
                    holder.icon.setImageDrawable(ctx.getResources().getDrawable(IconsViewLists[curThemeIndex]));
                    holder.description.setText(currentCursor.getString(currentCursor.getColumnIndex("name")));
                    break;
                case MediaConstants.STARTPAGE_TYPEREC_LIST:
                    // A single section shows the server as the title, the section below it, and
                    // only the right-hand icon.
                    MediaStructure.SectionFullName sn=MS.GetNameSection(ctx, currentCursor.getString(currentCursor.getColumnIndex("data")));
                    holder.icon_right.setImageDrawable(ctx.getResources().getDrawable(IconsViewList[curThemeIndex]));
                    holder.icon.setImageDrawable(null);
                    holder.title.setText(sn.Server);
                    holder.description.setText(sn.Section);
                    break;
            }
            // The fonts are applied again on every bind, not only when the view is inflated.
            FontsHelper.setFont(ctx, holder.title, "fonts/title.ttf");
            FontsHelper.setFont(ctx, holder.description, "fonts/title_bold.ttf");

        }
        return convertView;
    }
}
