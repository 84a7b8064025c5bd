/*
 * Each test drives one site's adapter through SiteDriver: a section listing (mostly through
 * videosInTwoPages, given the first item's expected thumb), a search that must find exactly one
 * title, then one or two articles whose rows are checked by position. Rows are positional: click
 * opens a folder row in place, so later indices refer to what that click revealed, and the order
 * of clicks matters. The row, folder and file checks come from SitesPart1Test and SitesPart2Test,
 * and every request goes to the sites started once in startSites.
 */
package com.dordetro.mediamodel;

import static com.dordetro.mediamodel.SiteDriver.article;
import static com.dordetro.mediamodel.SiteDriver.click;
import static com.dordetro.mediamodel.SiteDriver.search;
import static com.dordetro.mediamodel.SiteDriver.section;
import static com.dordetro.mediamodel.SitesPart1Test.findsOnly;
import static com.dordetro.mediamodel.SitesPart1Test.row;
import static com.dordetro.mediamodel.SitesPart1Test.seriesFolders;
import static com.dordetro.mediamodel.SitesPart1Test.videosInTwoPages;
import static com.dordetro.mediamodel.SitesPart2Test.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.dordetro.mediamodel.MediaTypes.TypeServer;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lists, searches and articles of kinolive, nowfilms, filmsonline, my_hit and hd720, read through
 * MediaStructure as the app reads them, from the stand-in sites.
 */
@RunWith(RobolectricTestRunner.class)
public class SitesPart3Test {
    /**
     * Static and run once before any test, so every test in the class shares the same running
     * sites.
     */
    @BeforeClass
    public static void startSites() throws Exception {
        stubs.StubSites.start();
    }

    @Test
    public void kinolive() {
        // Read directly rather than through videosInTwoPages, so the adapter's server type and the
        // full title list can be checked too.
        SiteDriver.Listing list = section(TypeServer.kinolive, 0, 0);
        // its results are kinolive's own, not cinemahd's (the key of its gallery in the searches)
        assertEquals(TypeServer.kinolive, list.adapter.GetTypeServer());
        assertEquals(Arrays.asList("Северный ветер (2014)", "Ночной город (2013)", "Морской патруль (2014)", "Весёлые друзья (2012)"), list.titles());
        assertEquals("http://kino-live.org/uploads/101.jpg", list.items().get(0).thumb_url);
        // The next page is asserted at six items, so paging is checked as well as the first page.
        assertEquals(6, list.next().items().size());
        // findsOnly needs exactly this one title, so a search that also returned the other film
        // titles would fail.
        findsOnly(search(TypeServer.kinolive, "ночной"), "Ночной город (2013)");

        // a series plays from the player's playlist
        MediaArticle a = article(TypeServer.kinolive, list.items().get(2).id);
        assertEquals("Морской патруль (2014)", a.title);
        assertEquals("http://kino-live.org/uploads/103.jpg", a.thumb_url);
        assertNotNull(a.reviewAdapter);
        // Two rows, one per file of catalogue item 103, which lists an s01e01 and an s01e02 file;
        // row 1 is the second episode.
        assertEquals(2, a.Videos.GetSize());
        file(a.Videos, 1, "Морской патруль.2.mp4", "http://kino-live.org/v/103/Morskoi.patrul.s01e02.mp4");
    }

    @Test
    public void nowfilms() {
        // "films/" gives http://nowfilms.ru/films//page/1/
        SiteDriver.Listing list = videosInTwoPages(TypeServer.nowfilms, "http://nowfilms.ru/uploads/101.jpg");
        // A further section read with a different last argument; only its item count is checked.
        assertEquals(4, section(TypeServer.nowfilms, 0, 1).items().size());
        findsOnly(search(TypeServer.nowfilms, "океан"), "Тайны океана");

        MediaArticle film = article(TypeServer.nowfilms, list.items().get(0).id);
        assertEquals("Фильм о семье на севере. Год: 2014, жанр: Драма, страна: Россия.", film.description);
        assertNotNull(film.reviewAdapter);
        file(film.Videos, 0, "Severnyi.veter.avi", "http://nowfilms.ru/v/101/Severnyi.veter.avi");
        // a series' season playlist
        MediaArticle series = article(TypeServer.nowfilms, list.items().get(2).id);
        // The season playlist gives one row per episode, two for item 103, named season then
        // episode.
        assertEquals(2, series.Videos.GetSize());
        file(series.Videos, 1, "Сезон 1.Серия 2.mp4", "http://nowfilms.ru/v/103/Morskoi.patrul.s01e02.mp4");
    }

    @Test
    public void filmsonline() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.filmsonline, "http://films-online.com.ua/wp-content/uploads/101.jpg");
        // "/tag/filmy-2013/" gives http://films-online.com.ua//tag/filmy-2013/page/1/
        assertEquals(Arrays.asList("Ночной город", "Тайны океана"), section(TypeServer.filmsonline, 0, 2).titles());
        // The query is a lowercase fragment; the catalogue search matches titles
        // case-insensitively, so it finds "Ночной город".
        findsOnly(search(TypeServer.filmsonline, "ночной"), "Ночной город");

        MediaArticle a = article(TypeServer.filmsonline, list.items().get(2).id);
        assertEquals("Сериал о береговой охране.", a.description);
        assertFalse(a.articleDefinition.IsEmpty());
        // two vk.com folders, then the YouTube playlist's two trailers
        assertEquals(4, a.Videos.GetSize());
        // Index 3 is the second trailer, since rows 0 and 1 are the vk.com folders and row 2 the
        // first trailer.
        file(a.Videos, 3, "Морской патруль, трейлер 2 @ YouTube", "http://www.youtube.com/watch?v=tr103-2&feature=youtube_gdata_player");
        seriesFolders(a, "Морской патруль Серия 2.240.mp4");
    }

    @Test
    public void my_hit() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.my_hit, "http://my-hit.org/img/101.jpg");
        // A film outside the first listing page's checks, so the search is tested on its own
        // title.
        findsOnly(search(TypeServer.my_hit, "рубеж"), "Последний рубеж");

        // the playlist's format codes, resolved through the iPad agent's file
        MediaArticle a = article(TypeServer.my_hit, list.items().get(0).id);
        assertEquals("Северный ветер", a.title);
        assertEquals("http://my-hit.org/img/101.jpg", a.thumb_url);
        assertFalse(a.articleDefinition.IsEmpty());
        assertNotNull(a.reviewAdapter);
        // Three rows, one per playlist format code; row 2 is the 720p one, whose link is the f8
        // file.
        assertEquals(3, a.Videos.GetSize());
        file(a.Videos, 2, "Северный ветер.720p.mp4", "http://my-hit.org/v/101_f8.mp4");
        // a full address on the secure scheme is kept as it is
        assertEquals("https://my-hit.org/img/101.jpg", com.dordetro.lazymedia.Utils.FullUrl("https://my-hit.org/img/101.jpg", "http://my-hit.org/"));
    }

    @Test
    public void hd720() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.hd720, "http://hd-720.ucoz.ru/_ld/1/101.jpg");
        findsOnly(search(TypeServer.hd720, "морской"), "Морской патруль");

        // a film offers every player host: vk.com, sibnet and dailymotion folders, tvc, videokub and moviki files
        MediaArticle a = article(TypeServer.hd720, list.items().get(0).id);
        assertEquals("Северный ветер", a.title);
        assertEquals("http://hd-720.ucoz.ru/_ld/1/101.jpg", a.thumb_url);
        assertNotNull(a.reviewAdapter);
        // Six rows in host order: vk.com, sibnet and dailymotion folders at 0 to 2, then the tvc,
        // videokub and moviki files at 3 to 5.
        assertEquals(6, a.Videos.GetSize());
        file(a.Videos, 3, "Северный ветер.mp4", "http://www.tvc.ru/file/101/Severnyi.veter.avi");
        file(a.Videos, 4, "Северный ветер @ VideoKub.com", "http://www.videokub.com/file/101/Severnyi.veter.avi");
        file(a.Videos, 5, "Северный ветер.mp4", "http://www.moviki.ru/file/101/Severnyi.veter.avi");
        // Opening the dailymotion folder replaces the rows with its contents, where row 3 is the
        // HD720 file.
        assertEquals(0, click(a, a.Videos, 2));
        file(a.Videos, 3, "Северный ветер.HD720.mp4", "http://www.dailymotion.com/file/101/hd/Severnyi.veter.avi");
        // Row 0 inside an opened folder is the level_up row (as the treetv test shows), so this
        // click returns to the top list before row 1, the sibnet folder, is opened.
        assertEquals(0, click(a, a.Videos, 0));
        assertEquals(0, click(a, a.Videos, 1));
        // Inside the sibnet folder row 0 is again level_up, so its one file sits at row 1.
        file(a.Videos, 1, "Северный ветер.avi", "http://video.sibnet.ru/file/101/Severnyi.veter.avi");
    }
}
