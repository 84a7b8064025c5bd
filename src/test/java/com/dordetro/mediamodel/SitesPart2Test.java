package com.dordetro.mediamodel;

import static com.dordetro.mediamodel.SiteDriver.article;
import static com.dordetro.mediamodel.SiteDriver.click;
import static com.dordetro.mediamodel.SiteDriver.search;
import static com.dordetro.mediamodel.SiteDriver.section;
import static com.dordetro.mediamodel.SitesPart1Test.findsOnly;
import static com.dordetro.mediamodel.SitesPart1Test.row;
import static com.dordetro.mediamodel.SitesPart1Test.seriesFolders;
import static com.dordetro.mediamodel.SitesPart1Test.videosInTwoPages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.dordetro.mediamodel.MediaTypes.TypeFile;
import com.dordetro.mediamodel.MediaTypes.TypeServer;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lists, searches and articles of rulit, etextlib, ba7, ekranka, molot, treetv, stepashka, baskino and
 * cinemahd, read through MediaStructure as the app reads them, from the stand-in sites.
 */
@RunWith(RobolectricTestRunner.class)
public class SitesPart2Test {
    @BeforeClass
    public static void startSites() throws Exception {
        stubs.StubSites.start();
    }

    /** one row: its name and link */
    static void file(MediaArticle.MediaListFiles files, int i, String filename, String url) {
        assertEquals(filename, row(files, i).filename);
        assertEquals(url, row(files, i).URLContent);
    }

    @Test
    public void rulit() {
        SiteDriver.Listing list = section(TypeServer.rulit, 0, 0);
        assertEquals(Arrays.asList("Роман \"Старый дом\"", "Фантастика \"Звёздный путь\"", "Поп \"Летние песни\""), list.titles());
        assertEquals("http://www.rulit.net/img/301.jpg", list.items().get(0).thumb_url);
        assertEquals(4, list.next().items().size());
        // cp1251 letters, the space raw
        findsOnly(search(TypeServer.rulit, "старый дом"), "Роман \"Старый дом\"");

        // a book's files are behind its download page, each link one redirect from the file
        MediaArticle book = article(TypeServer.rulit, list.items().get(0).id);
        assertEquals("Роман о старом доме.", book.description);
        assertFalse(book.articleDefinition.IsEmpty());
        file(book.Text, 0, "Staryi.dom.fb2", "http://www.rulit.net/files/301/Staryi.dom.fb2");
        // an audio book's mp3 links are read out of the page
        MediaArticle audio = article(TypeServer.rulit, list.items().get(2).id);
        assertEquals(2, audio.Audio.GetSize());
        file(audio.Audio, 1, "Летние песни 1.mp3", "http://www.rulit.net/files/201/02.More.mp3");
        // each link read alone, not from the play icon before it
        file(audio.Audio, 0, "Летние песни 0.mp3", "http://www.rulit.net/files/201/01.Leto.mp3");
    }

    @Test
    public void etextlib() {
        SiteDriver.Listing list = section(TypeServer.etextlib, 0, 0);
        assertEquals(Arrays.asList("Роман \"Старый дом\""), list.titles());
        assertEquals("http://etextlib.ru/covers/301.jpg", list.items().get(0).thumb_url);
        assertEquals(2, list.next().items().size());
        findsOnly(search(TypeServer.etextlib, "звёздный"), "Фантастика \"Звёздный путь\"");

        MediaArticle a = article(TypeServer.etextlib, list.items().get(0).id);
        assertEquals("Старый дом", a.title);
        assertEquals("http://etextlib.ru/covers/301.jpg", a.thumb_url);
        assertFalse(a.articleDefinition.IsEmpty());
        assertNotNull(a.reviewAdapter);
        assertEquals(1, a.Text.GetSize()); // the read-online link is not a file
        file(a.Text, 0, "Старый дом.fb2.zip", "http://etextlib.ru/Book/Download/301?f=Staryi.dom.fb2");
    }

    @Test
    public void ba7() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.ba7, "http://www.7ba.ru/t/101.jpg");
        // the search form posts the text, already percent-encoded once
        findsOnly(search(TypeServer.ba7, "ночной город"), "Ночной город");
        findsOnly(search(TypeServer.ba7, 1, 0, "песни"), "Летние песни");

        MediaArticle a = article(TypeServer.ba7, list.items().get(0).id);
        assertEquals("Северный ветер", a.title);
        assertEquals("Фильм о семье на севере.", a.description);
        assertNotNull(a.reviewAdapter);
        file(a.Videos, 0, "Северный ветер.avi", "http://www.7ba.ru/dl/101/Severnyi.veter.avi");
        assertEquals("http://www.7ba.ru/dl/101/Severnyi.veter.avi.torrent", row(a.Videos, 0).URLTorrent);
        assertEquals(" 48 Kb", row(a.Videos, 0).filesize);
    }

    @Test
    public void ekranka() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.ekranka, "http://ekranka.tv/img/101.jpg");
        findsOnly(search(TypeServer.ekranka, "ночной город"), "Ночной город");

        // one source: its player page's vk.com iframe is read at once
        MediaArticle film = article(TypeServer.ekranka, list.items().get(0).id);
        assertEquals("Северный ветер", film.title);
        assertEquals(3, film.articleDefinition.keys.size());
        assertNotNull(film.reviewAdapter);
        assertEquals(3, film.Videos.GetSize());
        file(film.Videos, 0, "Северный ветер.240.mp4", "http://cs1.vk.me/v/101/1.240.mp4");
        // a series: one folder per episode heading
        MediaArticle series = article(TypeServer.ekranka, list.items().get(2).id);
        assertEquals("Серия 2", row(series.Videos, 1).folderTitle);
        seriesFolders(series, "Морской патруль.Серия 2.240.mp4");
    }

    @Test
    public void molot() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.molot, "http://molot.tv/posters/101.jpg");
        findsOnly(search(TypeServer.molot, "город"), "Ночной город");

        MediaArticle a = article(TypeServer.molot, list.items().get(0).id);
        assertEquals("Фильм о семье на севере.", a.description);
        assertEquals(3, a.articleDefinition.keys.size());
        assertNotNull(a.reviewAdapter);
        // the playlist's streaming link, and the lower quality made from it
        file(a.Videos, 0, "Северный ветер.720.mp4", "http://cstreaming.molot.tv/101/720/Severnyi.veter.avi");
        file(a.Videos, 1, "Северный ветер.480.mp4", "http://cstreaming.molot.tv/101/480/Severnyi.veter.avi");
    }

    @Test
    public void treetv() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.treetv, "http://tree.tv/img/101.jpg");
        findsOnly(search(TypeServer.treetv, "ночной город"), "Ночной город");

        MediaArticle a = article(TypeServer.treetv, list.items().get(2).id);
        assertEquals("Морской патруль", a.title);
        assertEquals(2, a.articleDefinition.keys.size()); // the uploader row is left out
        assertEquals(1, a.Photos.GetSize());
        assertNotNull(a.reviewAdapter);
        // episode folders, each holding one folder per quality
        assertEquals("Серия 2", row(a.Videos, 1).folderTitle);
        assertEquals(0, click(a, a.Videos, 1));
        assertEquals("Серия 2.480", row(a.Videos, 2).folderTitle);
        assertEquals(0, click(a, a.Videos, 2));
        assertEquals(TypeFile.level_up, row(a.Videos, 0).typeRecord);
        file(a.Videos, 1, "Morskoi.patrul.s01e02.mp4", "http://tree.tv/download/103/480/Morskoi.patrul.s01e02.mp4");
    }

    @Test
    public void stepashka() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.stepashka, "http://online.stepashka.com/uploads/101.jpg");
        // the search form posts the text, already percent-encoded once
        findsOnly(search(TypeServer.stepashka, "ночной город"), "Ночной город");

        // the player data is the site's Uppod-encoded JSON: one file
        MediaArticle film = article(TypeServer.stepashka, list.items().get(0).id);
        assertEquals("Северный ветер (2014)", film.title);
        file(film.Videos, 0, "Северный ветер.avi", "http://online.stepashka.com/video/101/Severnyi.veter.avi");
        // or a playlist of seasons and episodes
        MediaArticle series = article(TypeServer.stepashka, list.items().get(2).id);
        assertEquals("Сезон 1", row(series.Videos, 0).folderTitle);
        assertEquals(0, click(series, series.Videos, 0));
        file(series.Videos, 2, "Морской патруль.Серия 2.mp4", "http://online.stepashka.com/video/103/Morskoi.patrul.s01e02.mp4");
    }

    @Test
    public void baskino() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.baskino, "http://baskino.com/img/101.jpg");
        findsOnly(search(TypeServer.baskino, "ночной город"), "Ночной город");

        MediaArticle a = article(TypeServer.baskino, list.items().get(2).id);
        assertEquals("Сериал о береговой охране.", a.description);
        assertEquals("http://baskino.com/img/103.jpg", a.thumb_url);
        assertEquals(3, a.articleDefinition.keys.size());
        assertNotNull(a.reviewAdapter);
        // one vk.com player per episode, named by ProcessEmbeds
        assertEquals("Морской патруль 2", row(a.Videos, 1).folderTitle);
        seriesFolders(a, "Морской патруль Серия 2.240.mp4");
    }

    @Test
    public void cinemahd() {
        SiteDriver.Listing list = videosInTwoPages(TypeServer.cinemahd, "http://cinema-hd.ru/img/101.jpg");
        // the raw text is posted as a form; the results are one page
        SiteDriver.Listing found = search(TypeServer.cinemahd, "ночной город");
        findsOnly(found, "Ночной город");
        assertEquals("end", found.next().state);

        // a film's sibnet player opens into its file
        MediaArticle film = article(TypeServer.cinemahd, list.items().get(0).id);
        assertEquals("Северный ветер", film.title);
        assertNotNull(film.reviewAdapter);
        assertEquals(0, click(film, film.Videos, 0));
        file(film.Videos, 1, "Северный ветер.avi", "http://video.sibnet.ru/file/101/Severnyi.veter.avi");
        // a series select of vk.com players
        seriesFolders(article(TypeServer.cinemahd, list.items().get(2).id), "Морской патруль Серия 2.240.mp4");
    }
}
