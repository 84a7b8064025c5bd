/*
 * Shows the current profile's bookmarks as a tabbed pager, one tab per content type, filtered by a
 * server chosen from an options submenu. BuildAdapter runs on every resume, after each deletion
 * and after each server choice. It rereads the bookmarks table and rebuilds serverList,
 * typeContentList and the tabs, then attaches a fresh adapter whose pages are made from those
 * lists. serverListIndex and currentTab are shared by the menu code, the page listener and saved
 * state, and BuildAdapter clamps them when the lists shrink. Tab taps move the pager and page
 * swipes select the tab, so the two stay in step.
 */
package com.dordetro.lazymedia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Serves as its own tab listener, so every tab made by BuildTab forwards its selection to the
 * pager.
 */
public class ActivityBookmarks extends SherlockFragmentActivity implements ActionBar.TabListener
{
    /**
     * Its id filters every bookmarks query and its name goes into the title.
     */
    Profile profile;

    BookmarksAdapter bookmarksAdapter;
    ViewPager mViewPager;

    ActionBar.TabListener tabListener;

    /**
     * Content type ids in tab order, so entry i is the type shown on pager page i.
     */
    ArrayList<Integer> typeContentList;
    /**
     * Server ids that have bookmarks, with -1 at index 0 for the all-services entry; submenu item
     * ids are positions in this list.
     */
    ArrayList<Integer> serverList;

    /**
     * serverListIndex indexes serverList, with 0 meaning all services; currentTab is the selected
     * page, used for menu titles and reselected after a rebuild.
     */
    int serverListIndex, currentTab;

    /**
     * Indexed by curTheme, the Theme setting minus one, so these arrays cover Theme values 1 to 3.
     */
    public int[] ServerIcons = {R.drawable.icon_server, R.drawable.icon_server, R.drawable.dark_icon_server};
    public int[] ServersIcons = {R.drawable.icon_servers, R.drawable.icon_servers, R.drawable.dark_icon_servers};


    int curTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in place when the window and views are
        // created.
        LazyMediaApplication.getInstance().GetSetting().SetCurrentTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        LazyMediaApplication LA = LazyMediaApplication.getInstance();

        profile = new Profile(this, LA.GetSetting().CurrentProfile);
        curTheme = LA.GetSetting().Theme - 1;

        ActionBar bar = getSupportActionBar();
        bar.setTitle("Избранное("+profile.name+")");

        serverListIndex = 0;
        currentTab = 0;

        // Restores the server and tab chosen before recreation; BuildAdapter clamps them if
        // bookmarks have since been removed.
        if (savedInstanceState != null) {
            serverListIndex = savedInstanceState.getInt("server");
            currentTab = savedInstanceState.getInt("tab");
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        typeContentList = new ArrayList<Integer>();
        // Empty until BuildAdapter runs on resume; a restored window prepares the menu before that.
        serverList = new ArrayList<Integer>();

        // Kept in a field so BuildTab can attach this activity to each new tab.
        tabListener = this;

        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportMenuInflater().inflate(R.menu.bookmarks, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuServices = menu.findItem(R.id.im_services);
        MenuItem menuOptions = menu.findItem(R.id.im_options);

        // When there are no bookmarks, BuildAdapter leaves serverList empty and both menus are
        // hidden.
        if(serverList.size() > 0) {
            MediaStructure MS = LazyMediaApplication.getInstance().GetMediaStructure();

            MenuItem menuServers = menu.findItem(R.id.im_services);
            com.actionbarsherlock.view.MenuItem curMI;
            SubMenu sm = menuServers.getSubMenu();

            // Cleared because the menu is prepared again on every invalidate and would otherwise
            // gather duplicate items.
            sm.clear();

            // Each item id is its position si, so onOptionsItemSelected can use the id directly as
            // serverListIndex. For serverList [-1, 7, 12] the ids are 0, 1 and 2, and choosing
            // server 12 gives id 2.
            for (int si = 0; si < serverList.size(); si++) {
                if(serverList.get(si) > -1) {
                    curMI = sm.add(1, si, 0, MS.GetServer(serverList.get(si)).name).setIcon(ServerIcons[curTheme]);
                }
                else {
                    curMI = sm.add(1, si, 0, "Все сервисы").setIcon(ServersIcons[curTheme]).setCheckable(true);
                }

                if (serverListIndex == si) {
                    curMI.setChecked(true);
                }
            }

            // An exclusive checkable group, so only one server entry shows as checked.
            sm.setGroupCheckable(1, true, true);

            menuServices.setVisible(true);
            menuOptions.setVisible(true);

            MenuItem menuDelService = menu.findItem(R.id.im_bookmarks_delete_server);
            MenuItem menuDelSection = menu.findItem(R.id.im_bookmarks_delete_section);

            // Index 0 is all services, so there is no single server to clear and the section title
            // names only the current tab's content type.
            if(serverListIndex == 0){
                menuDelService.setVisible(false);
                menuDelSection.setTitle("Очистить " + MediaTypes.GetStringTypeContent(this, typeContentList.get(currentTab)));
            }
            else{
                menuDelService.setVisible(true);
                menuDelSection.setVisible(true);

                String serverName = LazyMediaApplication.getInstance().GetMediaStructure().GetServer(serverList.get(serverListIndex)).name;
                menuDelService.setTitle("Очистить " + serverName);
                menuDelSection.setTitle("Очистить " + serverName + "/" + MediaTypes.GetStringTypeContent(this, typeContentList.get(currentTab)));
            }


            return true;
        }
        else {
            menuServices.setVisible(false);
            menuOptions.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {


        // im_services and im_options only open their submenus, so they need no action here.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            case R.id.im_services:
                break;

            case R.id.im_options:
                break;

            case R.id.im_bookmarks_delete_all:
                new AlertDialog.Builder(this)
                        .setTitle(item.getTitle()+"?")
                        .setPositiveButton("Очистить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SQLiteDatabase DB = LazyMediaApplication.getInstance().GetDBHelper().database;
                                // Removes every bookmark of the profile on all servers, then
                                // BuildAdapter hides the tabs and menus because nothing is left.
                                DB.execSQL("DELETE FROM bookmarks WHERE profile="+LazyMediaApplication.getInstance().GetSetting().CurrentProfile);

                                BuildAdapter();
                            }
                        })
                        .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;


            case R.id.im_bookmarks_delete_server:
                // At index 0 the list holds -1, not a real server id, so the server delete is
                // offered only for a chosen server.
                if(serverListIndex > 0) {
                    new AlertDialog.Builder(this)
                            .setTitle(item.getTitle() + "?")
                            .setPositiveButton("Очистить", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SQLiteDatabase DB = LazyMediaApplication.getInstance().GetDBHelper().database;
                                    DB.execSQL("DELETE FROM bookmarks"
                                            + " WHERE server=" + String.valueOf(serverList.get(serverListIndex))
                                            + " AND profile=" + LazyMediaApplication.getInstance().GetSetting().CurrentProfile);

                                    BuildAdapter();
                                }
                            })
                            .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;


            case R.id.im_bookmarks_delete_section:

                    // The query is built when the item is chosen and captured as final, so the
                    // dialog deletes the server and tab shown at that moment.
                    String sql = "DELETE FROM bookmarks"
                            +" WHERE profile="+LazyMediaApplication.getInstance().GetSetting().CurrentProfile;

                    // For serverList [-1, 7], serverListIndex 1 and a tab of type 3, this appends
                    // " AND server=7 AND type_content=3".
                    if(serverListIndex > 0) {
                        sql += " AND server=" + serverList.get(serverListIndex)+" AND type_content="+typeContentList.get(currentTab);
                    }
                    else {
                        sql += " AND type_content="+typeContentList.get(currentTab);
                    }

                    final String sqlfinal = sql;

                    new AlertDialog.Builder(this)
                            .setTitle(item.getTitle() + "?")
                            .setPositiveButton("Очистить", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SQLiteDatabase DB = LazyMediaApplication.getInstance().GetDBHelper().database;

                                    DB.execSQL(sqlfinal);

                                    BuildAdapter();
                                }
                            })
                            .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                break;

            // Any other id comes from the server submenu, whose ids are positions in serverList.
            default:
                serverListIndex = item.getItemId();
                if(item.isCheckable()) item.setChecked(true);

                BuildAdapter();
                break;
        }

        return true;
    }

    /**
     * Rebuilds tabs, lists and adapter from the database. The tabs are cleared first, then servers
     * are read and one is chosen, then content types become tabs, and only then is the new adapter
     * attached. Without bookmarks the tab mode is turned off and the pager hidden.
     */
    public void BuildAdapter()
    {
        // The pager lets go of the old adapter first, since that adapter's count, the tab count,
        // changes below without notice.
        mViewPager.setAdapter(null);

        // The adapter's count is the tab count, so clearing the tabs empties the old page set.
        getSupportActionBar().removeAllTabs();

        typeContentList.clear();
        serverList = new ArrayList<Integer>();

        SQLiteDatabase DB = LazyMediaApplication.getInstance().GetDBHelper().database;

        // Grouping returns each server id once.
        Cursor cursorServers = DB.rawQuery("SELECT server FROM bookmarks WHERE profile="+profile.id+" GROUP BY server", null);

        if (cursorServers.moveToFirst()) {
            // Copied before the rebuild so the tab shown before it can be selected again at the
            // end.
            int savedTab = currentTab;

            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            mViewPager.setVisibility(View.VISIBLE);

            // Real server ids start at index 1, after the all-services marker.
            serverList.add(-1);

            // moveToFirst has already placed the cursor on row 0, so the loop reads every row
            // once.
            for(int i = 0; i < cursorServers.getCount(); i++){
                serverList.add(cursorServers.getInt(0));
                cursorServers.moveToNext();
            }

            // If the chosen server lost all its bookmarks, the list is shorter and the view falls
            // back to all services; index 2 with serverList [-1, 7] becomes 0.
            if(serverListIndex >= serverList.size()) serverListIndex = 0;

            Cursor c;

            if(serverListIndex == 0) {
                c = DB.rawQuery("SELECT type_content FROM bookmarks WHERE profile="+profile.id+" GROUP BY type_content", null);
                getSupportActionBar().setSubtitle("Все сервисы");
            }
            else {
                c = DB.rawQuery("SELECT type_content FROM bookmarks WHERE profile="+profile.id+" AND server=" + String.valueOf(serverList.get(serverListIndex)) + " GROUP BY type_content", null);
                getSupportActionBar().setSubtitle(LazyMediaApplication.getInstance().GetMediaStructure().GetServer(serverList.get(serverListIndex)).name);
            }

            if (c.moveToFirst()) {
                for (int i = 0; i < c.getCount(); i++) {
                    typeContentList.add(c.getInt(0));
                    // TypeContentStr is indexed by the type id to get the tab title's string
                    // resource.
                    BuildTab(getString(MediaConstants.TypeContentStr[c.getInt(0)]));
                    c.moveToNext();
                }
            }
            c.close();
            // Created after the tabs are added, because getCount reads the tab count.
            bookmarksAdapter = new BookmarksAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(bookmarksAdapter);

            // A swipe selects the matching tab and collapsed spinner, records currentTab, and
            // prepares the menu again so the delete titles name the new section.
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    currentTab = position;
                    getSupportActionBar().setSelectedNavigationItem(position);
                    selectInSpinnerIfPresent(position, true);

                    supportInvalidateOptionsMenu();
                }
            });

            bookmarksAdapter.notifyDataSetChanged();

            // Selecting the tab moves the pager through onTabSelected. When the old tab no longer
            // exists, currentTab goes back to the first tab.
            if(savedTab < typeContentList.size()) getSupportActionBar().setSelectedNavigationItem(savedTab);
            else currentTab = 0;
        }
        else {
            // No bookmarks at all: standard navigation and a hidden pager.
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getSupportActionBar().setSubtitle("Нет букмарков");

            mViewPager.setVisibility(View.GONE);
        }

        cursorServers.close();

        // Prepares the menu again so the server submenu and delete titles match the rebuilt lists.
        supportInvalidateOptionsMenu();
    }

    // Keeps the collapsed tab spinner of the action bar in sync with the pager
    private void selectInSpinnerIfPresent ( int position, boolean animate ) {
        // Reaches private fields of the action bar view by reflection: the library's
        // abs__action_bar view first, then the platform action_bar id. A missing view, field or
        // method throws, and the catch only prints it, leaving the spinner as it was.
        try {
            View view = findViewById (R.id.abs__action_bar);

            if (view == null) {
                int id = getResources ().getIdentifier ("action_bar", "id", "android");
                view = findViewById (id);
            }

            Field field = view.getClass ().getDeclaredField ("mTabScrollView");
            field.setAccessible (true);
            Object value = field.get (view);

            // Null when the bar holds no tab scroll view.
            if (value == null) return;

            field = value.getClass ().getDeclaredField ("mTabSpinner");
            field.setAccessible (true);
            value = field.get (value);

            // Null when the tabs are not collapsed into a spinner.
            if (value == null) return;

            // setSelection(int, boolean) is looked up on the spinner's superclass, not on the
            // spinner's own class.
            Method method = value.getClass ().getSuperclass ().getDeclaredMethod ("setSelection", int.class, boolean.class);
            method.invoke (value, position, animate);

            method = value.getClass ().getSuperclass ().getDeclaredMethod ("requestLayout");
            method.invoke (value);
        } catch (Exception ignored) {
            ignored.printStackTrace ();
        }
    }

    /**
     * Appends a tab at the end; BuildAdapter calls it in typeContentList order, so tab position i
     * shows type typeContentList.get(i).
     */
    public void BuildTab(String title)
    {
        ActionBar.Tab tab = getSupportActionBar().newTab();
        tab.setText(title);
        tab.setTabListener(tabListener);

        getSupportActionBar().addTab(tab);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // The tab's position is also the pager page index.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("server", serverListIndex);
        // Saves the pager's actual page, which onCreate restores as currentTab.
        outState.putInt("tab", mViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume makes bookmarks changed elsewhere appear, and fills serverList
        // for the menu.
        BuildAdapter();
    }

    /**
     * Makes one page per tab from the activity's current lists, so it must be replaced or
     * refreshed whenever those lists change.
     */
    public class BookmarksAdapter  extends FragmentStatePagerAdapter {
        public BookmarksAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i)
        {
            // Page i lists the profile's bookmarks for the chosen server (-1 for all services) and
            // the content type of tab i.
            return FragmentBookmarksServer.newInstance(profile.id, serverList.get(serverListIndex), typeContentList.get(i));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so no page keeps an old server filter.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Follows the tab bar, so the count is zero right after removeAllTabs.
            return getSupportActionBar().getTabCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages carry no titles; the action bar tabs show the names.
            return "";
        }
    }
}
