/*
 * Checks each server type's section lists, searches and articles through SiteDriver, comparing
 * titles, thumbs, page sizes and parsed file rows against the pages StubSites serves. The
 * class-wide setup starts those sites once, before any test. Each test builds adapters with
 * section or search, which return only after the adapter leaves its loading state. It opens
 * articles with article, which fails unless the parse returned 0. Video sites share
 * videosInTwoPages for the four-then-six paging and seriesFolders for opening a folder row into a
 * level_up row and its quality files, while the last two tests check file naming, player-link
 * finding and row redraws.
 */
package com.dordetro.mediamodel;

import static com.dordetro.mediamodel.SiteDriver.article;
import static com.dordetro.mediamodel.SiteDriver.click;
import static com.dordetro.mediamodel.SiteDriver.search;
import static com.dordetro.mediamodel.SiteDriver.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dordetro.lazymedia.LazyMediaApplication;
import com.dordetro.lazymedia.R;
import com.dordetro.mediamodel.MediaTypes.TypeFile;
import com.dordetro.mediamodel.MediaTypes.TypePreviewLayout;
import com.dordetro.mediamodel.MediaTypes.TypeServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lists, searches and articles of ex.ua, fsua, uakino, kadra24, kinoray, kinobig and myzuka, read through
 * MediaStructure as the app reads them, from the stand-in sites.
 */
@RunWith(RobolectricTestRunner.class)
public class SitesPart1Test {
    /**
     * Compared as a whole list, so the order matters, and any fifth row on a first page fails the
     * check.
     */
    static final List<String> FIRST_VIDEOS = Arrays.asList("Северный ветер", "Ночной город", "Морской патруль", "Весёлые друзья");

    /**
     * Runs once per class, before the first test, and every list and article below reads its pages
     * from the sites started here.
     */
    @BeforeClass
    public static void startSites() throws Exception {
        stubs.StubSites.start();
    }

    /** the first page of a video section shows the first four videos, and the next page the other two */
    static SiteDriver.Listing videosInTwoPages(TypeServer type, String firstThumb) {
        // Group 0, section 0 is the first section of the first group; section returns after the
        // first page is parsed.
        SiteDriver.Listing list = section(type, 0, 0);
        assertEquals(FIRST_VIDEOS, list.titles());
        assertEquals(firstThumb, list.items().get(0).thumb_url);
        // next draws the last row, which asks for page two, and waits; items() drops the null
        // loading row, so the count is 4 + 2 = 6.
        assertEquals(6, list.next().items().size());
        assertEquals("Последний рубеж", list.items().get(5).title);
        return list;
    }

    static void findsOnly(SiteDriver.Listing found, String title) {
        // The expected value is a one-element list, so a search that returns any extra hit, or the
        // same hit twice, fails.
        assertEquals(Arrays.asList(title), found.titles());
    }

    static MediaElement row(MediaArticle.MediaListFiles files, int i) {
        return files.Files.get(i);
    }

    // exua_ua and exua_eng run the same adapter and article with other section paths
    @Test
    public void exua() {
        SiteDriver.Listing list = section(TypeServer.exua_ru, 0, 0);
        // This server's pages differ from videosInTwoPages: five rows on the first page and five
        // more on the second, 5 + 5 = 10.
        assertEquals(5, list.items().size());
        assertEquals("Северный ветер", list.items().get(0).title);
        assertEquals("http://ex.ua/show/101/101.jpg?200", list.items().get(0).thumb_url);
        assertEquals(10, list.next().items().size());
        findsOnly(search(TypeServer.exua_ru, "город"), "Ночной город");

        // The id comes from the first list row, so the article opened is the one that row points
        // to.
        MediaArticle a = article(TypeServer.exua_ru, list.items().get(0).id);
        assertEquals("Северный ветер", a.title);
        assertTrue(a.description.contains("Фильм о семье на севере."));
        // The cast unboxes the count, so the long overload of assertEquals compares numbers rather
        // than objects.
        assertEquals(2, (int) a.comments);
        assertNotNull(a.reviewAdapter);
        MediaElement film = row(a.Videos, 0);
        assertEquals("Severnyi.veter.avi", film.filename);
        assertEquals("http://ex.ua/get/1011", film.URLContent);
        assertEquals("http://www.ex.ua/show/1011/Severnyi.veter.flv", film.URLContentLite);
        assertEquals("http://ex.ua/torrent/1011", film.URLTorrent);
        assertEquals("01:31:00", film.length);
        assertEquals("AVI", film.format);
    }

    @Test
    public void fsua() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.fsua, "http://cxz.to/img/101.jpg");
        findsOnly(search(TypeServer.fsua, "город"), "Ночной город");

        // Index 2 is the series, the third of FIRST_VIDEOS, whose video list starts with a folder.
        MediaArticle a = article(TypeServer.fsua, list.items().get(2).id);
        assertEquals("Морской патруль", a.title);
        assertEquals(MediaTypes.TypeContent.video, a.typeContent);
        assertFalse(a.articleDefinition.IsEmpty());
        assertNotNull(a.reviewAdapter);
        assertEquals(2, a.Photos.GetSize());
        assertEquals(TypeFile.folder, row(a.Videos, 0).typeRecord);
        // Clicking replaces the article's lists, so a.Videos is read again after it: a level_up
        // row at 0, then the two episodes at 1 and 2, 1 + 2 = 3.
        assertEquals(0, click(a, a.Videos, 0));
        assertEquals(TypeFile.level_up, row(a.Videos, 0).typeRecord);
        assertEquals(3, a.Videos.GetSize());
        assertEquals("Morskoi.patrul.s01e02.mp4", row(a.Videos, 2).filename);
        assertEquals("http://cxz.to/get/dl/1032/Morskoi.patrul.s01e02.mp4", row(a.Videos, 2).URLContent);
        assertEquals("http://cxz.to/get/playvideo/1032.mp4", row(a.Videos, 2).URLContentLite);

        // the first mood filter of the films: its key is a path part, slash and all
        MediaStructure.Server fs = SiteDriver.server(TypeServer.fsua);
        // section passes -1, -1 for no filter; 0, 0 selects the first entry of each instead. Only
        // the prefix before the query is compared.
        assertTrue(fs.GetListUrl(LazyMediaApplication.getInstance(), fs.GroupSections[0].Sections[0], 0, 0, 0).startsWith("http://cxz.to/video/films/fl_comedy/?"));

        // a search's hits come a page at a time, the next page asked for as a list's is
        SiteDriver.Listing hits = search(TypeServer.fsua, "е");
        // A one-letter query matches many titles: four on the first page and three more on the
        // second, 4 + 3 = 7.
        assertEquals(4, hits.items().size());
        assertEquals(7, hits.next().items().size());
    }

    @Test
    public void uakino() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.uakino, "http://uakino.net/i/cover-306/101.jpg");
        findsOnly(search(TypeServer.uakino, "океан"), "Тайны океана");

        MediaArticle a = article(TypeServer.uakino, list.items().get(0).id);
        assertEquals("Северный ветер", a.title);
        assertEquals("http://uakino.net/i/cover-306/101.jpg", a.thumb_url);
        assertFalse(a.articleDefinition.IsEmpty());
        assertEquals(2, a.Photos.GetSize());
        // This article gives a single video row and no folder, unlike the series of the other
        // video servers.
        assertEquals(1, a.Videos.GetSize());
        assertEquals("Северный ветер.mp4", row(a.Videos, 0).filename);
        assertEquals("http://uakino.net/m/101.mp4", row(a.Videos, 0).URLContent);
    }

    /** a series: one folder per vk.com embed, each opening into its qualities */
    static void seriesFolders(MediaArticle a, String firstFile) {
        assertEquals("Морской патруль", a.title);
        // Row 1, not row 0, is the first folder; the click result is the value GetNextLevelList
        // passed to its callback.
        assertEquals(TypeFile.folder, row(a.Videos, 1).typeRecord);
        assertEquals(0, click(a, a.Videos, 1));
        assertEquals(TypeFile.level_up, row(a.Videos, 0).typeRecord);
        // After the click, the list holds a level_up row at 0 and three quality files after it, 1
        // + 3 = 4, the first of them at 240p.
        assertEquals(4, a.Videos.GetSize());
        assertEquals(firstFile, row(a.Videos, 1).filename);
        assertEquals("240p", row(a.Videos, 1).format);
        assertEquals("http://cs1.vk.me/v/103/2.240.mp4", row(a.Videos, 1).URLContent);
    }

    @Test
    public void kadra24() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.kadra24, "http://24kadra.com/img/101.jpg");
        // Listing keeps only the last callback, so after page two this shows the adapter reported
        // no further page.
        assertEquals("end", list.state);
        findsOnly(search(TypeServer.kadra24, "город"), "Ночной город");

        MediaArticle a = article(TypeServer.kadra24, list.items().get(2).id);
        assertEquals("Сериал о береговой охране.", a.description);
        assertNotNull(a.reviewAdapter);
        seriesFolders(a, "Морской патруль.Серия 2.240.mp4");
    }

    @Test
    public void kinoray() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.kinoray, "http://www.kino-ray.com/uploads/posts/101.jpg");
        // A two-word query must still find exactly one title; the lines below check how its words
        // are escaped in the URL.
        findsOnly(search(TypeServer.kinoray, "Ночной город"), "Ночной город");
        // the windows-1251 search escapes the space between the words, and an ampersand as well
        MediaStructure.Server kr = SiteDriver.server(TypeServer.kinoray);
        assertTrue(kr.GetListUrlSearch(LazyMediaApplication.getInstance(), "Ночной город").endsWith("&story=%CD%EE%F7%ED%EE%E9%20%E3%EE%F0%EE%E4"));
        assertTrue(kr.GetListUrlSearch(LazyMediaApplication.getInstance(), "Tom & Jerry").endsWith("&story=Tom%20%26%20Jerry"));

        MediaArticle a = article(TypeServer.kinoray, list.items().get(2).id);
        assertFalse(a.articleDefinition.IsEmpty());
        assertEquals(1, a.Photos.GetSize());
        seriesFolders(a, "Морской патруль.Серия 2.240.mp4");
    }

    @Test
    public void kinobig() {
        // The doubled slash belongs to the expected value, since the check is an exact string
        // match.
        SiteDriver.Listing list = videosInTwoPages(TypeServer.kinobig, "http://1kinobig.ru//uploads/posts/101.jpg");
        findsOnly(search(TypeServer.kinobig, "океан"), "Тайны океана");

        MediaArticle a = article(TypeServer.kinobig, list.items().get(2).id);
        assertFalse(a.articleDefinition.IsEmpty());
        assertNotNull(a.reviewAdapter);
        // the second part is reached through the onxa.tv page
        seriesFolders(a, "Морской патруль Серия 2.240.mp4");
    }

    @Test
    public void myzuka() {
        SiteDriver.Listing list = section(TypeServer.myzuka, 0, 0);
        assertEquals(Arrays.asList("Разные исполнители \"Летние песни\""), list.titles());
        assertEquals("http://www.myzuka.ru/i/201.jpg", list.items().get(0).thumb_url);
        // The first page holds one album and the next page one more, 1 + 1 = 2.
        assertEquals(2, list.next().items().size());
        findsOnly(search(TypeServer.myzuka, "джаз"), "Разные исполнители \"Джаз вечером\"");

        MediaArticle a = article(TypeServer.myzuka, list.items().get(0).id);
        // The article title joins artist and album with a dash, while the list row puts the album
        // in quotes.
        assertEquals("Разные исполнители - Летние песни", a.title);
        assertFalse(a.articleDefinition.IsEmpty());
        assertEquals(2, a.Audio.GetSize());
        assertEquals("More.mp3", row(a.Audio, 1).filename);
        // Only the prefix up to ?t= is compared, so whatever follows it is not checked.
        assertTrue(row(a.Audio, 1).URLContent.startsWith("http://www.myzuka.ru/stream/2012.mp3?t="));
    }

    /** files go to the list of their own type, under a name without path parts however the page wrote it */
    @Test
    public void filesGoToTheirListsUnderPlainNames() {
        MediaStructure ms = SiteDriver.structure();
        // The article is made but never parsed, so its lists hold only what this test adds.
        MediaArticle a = ms.GetArticle(LazyMediaApplication.getInstance(), ms.GetServerIndex(TypeServer.ba7), "101");
        MediaElement episode = new MediaElement();
        episode.filename = "Серия 1%2FСерия 2.mp4";
        a.Videos.Add(episode);
        // %2F counts as a slash: Add turns it, like a real slash, into a dot, giving Серия 1.Серия
        // 2.mp4.
        assertEquals("Серия 1.Серия 2.mp4", episode.filename);
        MediaElement hit = new MediaElement();
        hit.filename = "100% хит.mp3";
        MediaElement track = new MediaElement();
        track.filename = "Диск 1/Трек 2.mp3";
        // AddAll renames as Add does. The percent sign in 100% хит is left alone, while the slash
        // in Диск 1/Трек 2 becomes a dot.
        a.Audio.AddAll(new ArrayList<MediaElement>(Arrays.asList(hit, track)));
        assertEquals("100% хит.mp3", hit.filename);
        assertEquals("Диск 1.Трек 2.mp3", track.filename);

        // a C source is no picture and no video
        MediaElement source = new MediaElement();
        source.URLContent = "http://www.7ba.ru/dl/101/main.c";
        // AddAutocheck picks the list from the URL's extension; a .c file lands in Files, leaving
        // Photos empty.
        a.AddAutocheck(source);
        assertTrue(a.Photos.IsEmpty());
        assertEquals(source, a.Files.Get(0));

        // vk.com players linked over https are found, in the page and by the VK articles
        String page = "<iframe src=\"https://vk.com/video_ext.php?oid=1&id=2\"></iframe>";
        assertEquals(Arrays.asList("https://vk.com/video_ext.php?oid=1&id=2"), a.ParceVKFromText(page));
        MediaArticle vk = ms.GetArticle(LazyMediaApplication.getInstance(), ms.GetServerIndex(TypeServer.kadra24), "103");
        // The kadra24 article runs its own link search, and it must find the same https link as
        // the plain article above.
        assertEquals(Arrays.asList("https://vk.com/video_ext.php?oid=1&id=2"), vk.ParceVKFromText(page));
    }

    /** a row drawn again for another item shows that item's count, and thumbs take the new width after a turn */
    @Test
    public void redrawnRowsFollowTheirItemAndTheWidth() {
        SiteDriver.Listing list = section(TypeServer.exua_ru, 0, 0);
        assertEquals(2, (int) list.items().get(2).articles);
        // A 720 by 1280 layout stands for portrait; the thumb width of a fresh row view is read
        // under it.
        list.grid.layout(0, 0, 720, 1280);
        View thumb = list.adapter.getView(0, null, list.grid).findViewById(R.id.thumb);
        int portrait = thumb.getLayoutParams().width;
        list.grid.layout(0, 0, 1280, 720);
        // ChangeOrientation makes the adapter take the new grid width, so the next fresh row view
        // gets a wider thumb.
        list.adapter.ChangeOrientation();
        thumb = list.adapter.getView(0, null, list.grid).findViewById(R.id.thumb);
        assertTrue(portrait + " then " + thumb.getLayoutParams().width, thumb.getLayoutParams().width > portrait);

        SiteDriver.Listing plain = new SiteDriver.Listing();
        MediaStructure.Server s = SiteDriver.server(TypeServer.exua_ru);
        // Built by hand to use the nothumbs_list layout with non-square thumbs, which section
        // would not choose.
        plain.adapter = SiteDriver.structure().GetListAdapter(TypeServer.exua_ru, LazyMediaApplication.getInstance(), false, false,
                s.GetListUrl(LazyMediaApplication.getInstance(), s.GroupSections[0].Sections[0], 0, -1, -1), TypePreviewLayout.nothumbs_list, null, -1, false, plain);
        plain.waitLoaded();
        View row = plain.adapter.getView(2, null, plain.grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.articles).getVisibility());
        // The view drawn for row 2 is passed back in for row 0, so the count shown for row 2 must
        // be hidden, not kept.
        row = plain.adapter.getView(0, row, plain.grid);
        assertEquals(View.GONE, row.findViewById(R.id.articles).getVisibility());
    }
}
