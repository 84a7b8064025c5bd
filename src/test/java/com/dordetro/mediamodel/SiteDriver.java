package com.dordetro.mediamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;

import com.dordetro.lazymedia.LazyMediaApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Test driver shared by the site tests: builds list adapters and opens articles the way FragmentList and
 * ActivityArticle do, idling the main looper while their AsyncTasks load pages from the stand-in sites.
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

    /** runs the main looper until done holds; fails after TIMEOUT_MS */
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
        // The first page is parsed only once the constructor has returned, as it is behind a real network: several
        // adapters set isSearchMode after super() has started the parse (e.g. KINORAY_MediaListAdapter.java:33-35).
        // With the default MethodListview the parse task runs on the serial executor, behind this gate.
        final CountDownLatch built = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                built.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            l.adapter = structure().GetListAdapter(s.typeServer, LazyMediaApplication.getInstance(), false, isThumbSquare,
                    url, layout, null, -1, isSearch, l);
        } finally {
            built.countDown();
        }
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
}
