package com.dordetro.mediamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetro.lazymedia.ActivityInfo;
import com.dordetro.lazymedia.ActivityMain;
import com.dordetro.lazymedia.ActivitySearch;
import com.dordetro.lazymedia.LazyMediaApplication;
import com.dordetro.lazymedia.R;
import com.dordetro.lazymedia.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test driver shared by the site tests: builds list adapters and opens articles the way FragmentList and
 * ActivityArticle do, idling the main looper while their AsyncTasks load pages from the stand-in sites.
 * The screen tests share its helpers for the application, the main screen, dialogs and views.
 */
public final class SiteDriver {
    static final long TIMEOUT_MS = 30000;

    private SiteDriver() {
    }

    public static MediaStructure structure() {
        return LazyMediaApplication.getInstance().GetMediaStructure();
    }

    public static MediaStructure.Server server(MediaTypes.TypeServer type) {
        return structure().GetServer(type);
    }

    /** the application as at a first start: its database and settings live in static fields that outlive a test */
    public static void resetApp() {
        ReflectionHelpers.setStaticField(LazyMediaApplication.class, "dbHelper", null);
        ReflectionHelpers.setStaticField(LazyMediaApplication.class, "setting", null);
    }

    /** runs the main looper for 100 ms of its clock */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** runs the main looper in steps of 100 ms until done, background work going on meanwhile; fails after 20 s */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** runs the main looper, its clock standing, until done holds; fails after TIMEOUT_MS */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for the stand-in sites");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One list as a FragmentList shows it: its adapter and the last state the adapter reported. */
    public static class Listing implements MediaListAdapter.OnResultParseListener {
        public MediaListAdapter adapter;
        /** load, end, empty or error */
        public String state = "";
        final GridView grid = new GridView(LazyMediaApplication.getInstance());

        public void OnLoad(MediaListAdapter list, int wPage) { state = "load"; }
        public void OnEnd(MediaListAdapter list, int wPage) { state = "end"; }
        public void OnEmpty(MediaListAdapter list, int wPage) { state = "empty"; }
        public void OnError(MediaListAdapter list, int wPage) { state = "error"; }

        /** the rows shown, without the loading row */
        public List<MediaArticlePreview> items() {
            List<MediaArticlePreview> out = new ArrayList<MediaArticlePreview>();
            for (MediaArticlePreview p : adapter.GetAdapterList()) if (p != null) out.add(p);
            return out;
        }

        public List<String> titles() {
            List<String> out = new ArrayList<String>();
            for (MediaArticlePreview p : items()) out.add(p.title);
            return out;
        }

        /** draws the last row as the grid does when scrolled to the end, which asks for the next page, and waits */
        public Listing next() {
            adapter.getView(adapter.getCount() - 1, null, grid);
            waitLoaded();
            return this;
        }

        void waitLoaded() {
            idleUntil(() -> adapter.currentState != MediaListAdapter.STATELIST_LOAD);
        }
    }

    static Listing open(MediaStructure.Server s, boolean isThumbSquare, String url, boolean isSearch) {
        Listing l = new Listing();
        MediaTypes.TypePreviewLayout layout = isSearch ? s.PreviewSearch[0] : s.Preview[0];
        l.adapter = structure().GetListAdapter(s.typeServer, LazyMediaApplication.getInstance(), false, isThumbSquare,
                url, layout, null, -1, isSearch, l);
        // the first page is parsed once construction is over, when the adapter's own fields (isSearchMode, ctx) are set
        assertEquals("parse started inside the constructor", MediaListAdapter.STATELIST_NONE, l.adapter.currentState);
        l.waitLoaded();
        return l;
    }

    /** a section's first page, with the default order and no filter (FragmentList.BuildAdapter) */
    public static Listing section(MediaTypes.TypeServer type, int group, int section) {
        MediaStructure.Server s = server(type);
        return open(s, s.GroupSections[group].isThumbSquare,
                s.GetListUrl(LazyMediaApplication.getInstance(), s.GroupSections[group].Sections[section], 0, -1, -1), false);
    }

    /** a search over the whole server */
    public static Listing search(MediaTypes.TypeServer type, String text) {
        MediaStructure.Server s = server(type);
        return open(s, false, s.GetListUrlSearch(LazyMediaApplication.getInstance(), text), true);
    }

    /** a search in one section */
    public static Listing search(MediaTypes.TypeServer type, int group, int section, String text) {
        MediaStructure.Server s = server(type);
        return open(s, false,
                s.GetListUrlSearchSection(LazyMediaApplication.getInstance(), s.GroupSections[group].Sections[section], text), true);
    }

    /** runs Parse and returns the result AfterParce got */
    public static int parse(final MediaArticle article) {
        final Integer[] result = {null};
        article.Parse(new MediaArticle.OnLoadArticle() {
            public void AfterParce(Integer r) {
                result[0] = r;
            }
        });
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    /** an article as ActivityArticle opens it, parsed; fails unless the parse gave 0 */
    public static MediaArticle article(MediaTypes.TypeServer type, String id) {
        MediaArticle a = structure().GetArticle(LazyMediaApplication.getInstance(), structure().GetServerIndex(type), id);
        assertEquals("parse result of " + id, 0, parse(a));
        return a;
    }

    /**
     * Clicks a row of a file list as ActivityArticle does (a folder goes down, level_up goes back) and
     * returns the result GetNextLevelList reported. The article's lists may be replaced: read them again.
     */
    public static int click(MediaArticle article, MediaArticle.MediaListFiles list, int position) {
        MediaElement m = list.Files.get(position);
        String loadUrl = "";
        String folderStr = "";
        boolean addToStack = false;
        switch (m.typeRecord) {
            case level_up:
                loadUrl = article.GetRootLevelUpList();
                break;
            case folder:
                loadUrl = m.folderURL;
                folderStr = m.folderTitle;
                addToStack = true;
                break;
            default:
                break;
        }
        final Integer[] result = {null};
        article.GetNextLevelList(position, folderStr, addToStack, loadUrl, list.typeContent, new MediaArticle.OnLoadListMedia() {
            public void AfterParce(int r) {
                result[0] = r;
            }
        });
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    /** ActivityMain launched as the launcher launches it; the what's-new page its first start opens is taken */
    public static ActivityController<ActivityMain> launchMain() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class, launch).setup();
        idle();
        assertEquals(ActivityInfo.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        return c;
    }

    /** the main screen's content once it is a type */
    public static Fragment content(ActivityMain main, Class<?> type) {
        waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frameContainer)));
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** clicks the start page's tile of that name */
    public static void clickStartpageTile(ActivityMain main, String name) {
        GridView grid = (GridView) main.findViewById(R.id.grid);
        Cursor c = ((CursorAdapter) grid.getAdapter()).getCursor();
        for (int i = 0; i < c.getCount(); i++)
            if (c.moveToPosition(i) && name.equals(c.getString(c.getColumnIndex("name")))) {
                grid.performItemClick(null, i, c.getLong(c.getColumnIndex("_id")));
                idle();
                return;
            }
        throw new AssertionError("no tile " + name);
    }

    /** a long press by touch on a cell of a list: down, the long-press timeout, up */
    public static void longPress(ViewGroup list, View cell) {
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** runs the ActivitySearch the activity started for its result, searches text and hands the result back */
    public static void searchFrom(Activity activity, String text) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, request).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText(text);
        search.findViewById(R.id.search).performClick();
        shadowOf(activity).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
    }

    /** the type-coded ids of all the server's sections, as the profile's services page writes them */
    public static String hideAll(int server) {
        StringBuilder hide = new StringBuilder();
        MediaStructure.Server s = structure().Servers[server];
        for (int g = 0; g < s.GroupSections.length; g++)
            for (int i = 0; i < s.GroupSections[g].Sections.length; i++)
                hide.append(Utils.EncodeIDSection(s.typeServer.ordinal(), s.GroupSections[g].typeContent.ordinal(), i)).append('|');
        return hide.toString();
    }

    /** the list of the list dialog shown (its own, or the one Utils.ShowListAdapter puts in it) */
    public static ListView dialogList() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.getListView();
        return list != null ? list : (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    public static List<String> dialogItems() {
        List<String> items = new ArrayList<String>();
        ListView list = dialogList();
        for (int i = 0; i < list.getCount(); i++)
            items.add(String.valueOf(list.getItemAtPosition(i)));
        return items;
    }

    /** picks an item of the list dialog shown */
    public static void pick(String item) {
        int i = dialogItems().indexOf(item);
        assertTrue(item + " in " + dialogItems(), i >= 0);
        dialogList().performItemClick(null, i, i);
        idle();
    }

    /** the texts of the text views under v, in tree order; with shownOnly, of those shown only */
    public static List<String> texts(View v, boolean shownOnly) {
        List<String> t = new ArrayList<String>();
        if (shownOnly && !v.isShown())
            return t;
        if (v instanceof TextView)
            t.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                t.addAll(texts(((ViewGroup) v).getChildAt(i), shownOnly));
        return t;
    }
}
