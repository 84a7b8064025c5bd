/*
 * Tests what ActivityArticle, ActivityArticlesList, AudioPlaylist and GalleryFromWeb do once
 * opened the way lists open them. open() finds an item id through SiteDriver's listing of a
 * server's first section, calls app.OpenArticle from a plain caller activity, builds the started
 * activity from its intent and waits until the load ends or fails. page(), list() and row() select
 * a tab and draw its rows; started(), count() and the service shadows read what each action left
 * behind. The sites start once per class and resetApp runs before each test, so database counts
 * begin from a fresh database.
 */
package com.dordetro.lazymedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetro.mediamodel.MediaArticlePreview;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaTypes;
import com.dordetro.mediamodel.MediaTypes.TypeContent;
import com.dordetro.mediamodel.MediaTypes.TypeServer;
import com.dordetro.mediamodel.SiteDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The article screen's jobs, with ActivityArticle and ActivityArticlesList opened as the lists open them and
 * the articles read from the stand-in sites; each ends at the intent, service, DB row or text the code leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ArticleJobsTest {
	LazyMediaApplication app;

	@BeforeClass
	public static void sites() throws Exception {
		stubs.StubSites.start();
	}

	@Before
	public void fresh() throws Exception {
		SiteDriver.resetApp();
		app = LazyMediaApplication.getInstance();
	}

	// --- open

	@Test
	public void articleOpensWithTabsDescriptionAndHistory() {
		// ex.ua articles offer description, video and review tabs; FS.UA adds a gallery tab,
		// checked further down.
		ActivityArticle exua = open(TypeServer.exua_ru, "Северный ветер");
		assertEquals(Arrays.asList("ОПИСАНИЕ", "ВИДЕО", "ОТЗЫВЫ"), tabs(exua));
		assertEquals("Северный ветер", exua.getSupportActionBar().getSubtitle());
		View desc = page(exua, "ОПИСАНИЕ", ActivityArticle.DescriptionFragment.class).getView();
		assertEquals("Северный ветер", text(desc, R.id.title));
		assertTrue(text(desc, R.id.description).startsWith("Описание: Фильм о семье на севере."));
		final ListView reviews = (ListView) page(exua, "ОТЗЫВЫ", ActivityArticle.ReviewFragment.class).getView().findViewById(R.id.listview);
		// Reviews load in the background; this waits for more than one row and a filled first
		// item.
		SiteDriver.idleUntil(() -> reviews.getAdapter().getCount() > 1 && reviews.getAdapter().getItem(0) != null);
		assertEquals("Спасибо за Северный ветер", text(row(reviews, 0), R.id.review));
		// not ad-free here: the banner shows and leads to the market
		exua.findViewById(R.id.adBanner).performClick();
		assertEquals("market://details?id=com.dordetro.lazyiptv", started().getDataString());

		ActivityArticle fsua = open(TypeServer.fsua, "Морской патруль");
		assertEquals(Arrays.asList("ОПИСАНИЕ", "ВИДЕО", "ОТЗЫВЫ", "ГАЛЕРЕЯ"), tabs(fsua));
		// Opening both articles left one history row each.
		assertEquals(2, count("history", "id_item IN (?,?)", exua.id, fsua.id));
	}

	@Test
	public void failingArticleShowsTheLoadError() {
		ActivityArticle a = openId(TypeServer.exua_ru, "999"); // the stand-in has no such item: 404
		assertEquals("Ошибка при загрузке", text(a.getWindow().getDecorView(), R.id.progress_text));
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
		// A failed load writes no history row.
		assertEquals(0, count("history", "1"));
		// turned while the error shows: no tabs to rebuild, the message stays
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Calls onConfigurationChanged directly with a landscape copy of the current
		// configuration; the error text must survive the turn.
		a.onConfigurationChanged(land);
		assertEquals("Ошибка при загрузке", text(a.getWindow().getDecorView(), R.id.progress_text));
	}

	// --- folders

	@Test
	public void folderRowsGoDownAndLevelUpReturns() {
		// FS.UA: folders fetched by AJAX
		ActivityArticle fsua = open(TypeServer.fsua, "Морской патруль");
		ListView list = list(fsua, "ВИДЕО");
		// The top level holds a single folder.
		assertEquals(1, list.getAdapter().getCount());
		// click() waits until the tab's list has a new adapter, which folder navigation installs.
		click(fsua, list, 0);
		list = list(fsua, "ВИДЕО");
		// Inside a folder, row 0 is the level-up row "НАЗАД" and files follow it.
		assertEquals("НАЗАД", text(row(list, 0), R.id.title));
		assertEquals("Morskoi.patrul.s01e02.mp4", text(row(list, 2), R.id.filename));
		// Level-up restores the single-folder top level.
		click(fsua, list, 0);
		assertEquals(1, list(fsua, "ВИДЕО").getAdapter().getCount());

		// 24KADRA: MediaArticleVK, one folder per vk.com embed opening into its qualities
		ActivityArticle vk = open(TypeServer.kadra24, "Морской патруль");
		list = list(vk, "ВИДЕО");
		// The top count is kept so the level-up below can be checked against it.
		int top = list.getAdapter().getCount();
		// Row 1 is an embed folder opening into its qualities.
		click(vk, list, 1);
		list = list(vk, "ВИДЕО");
		assertEquals("Морской патруль.Серия 2.240.mp4", text(row(list, 1), R.id.filename));
		click(vk, list, 0);
		assertEquals(top, list(vk, "ВИДЕО").getAdapter().getCount());

		// FILMS-ONLINE: MediaArticleFolders, a vk.com folder opened on demand
		ActivityArticle folders = open(TypeServer.filmsonline, "Северный ветер");
		list = list(folders, "ВИДЕО");
		top = list.getAdapter().getCount();
		click(folders, list, 0);
		list = list(folders, "ВИДЕО");
		assertEquals("НАЗАД", text(row(list, 0), R.id.title));
		assertTrue(text(row(list, 1), R.id.filename).endsWith(".mp4"));
		click(folders, list, 0);
		assertEquals(top, list(folders, "ВИДЕО").getAdapter().getCount());
	}

	@Test
	public void leavingWhileAFolderLoadsClosesTheScreen() {
		// Opened without open() so the test holds the controller and can destroy the activity.
		app.OpenArticle(caller(), app.GetMediaStructure().GetServerIndex(TypeServer.fsua), id(TypeServer.fsua, "Морской патруль"));
		ActivityController<ActivityArticle> c = Robolectric.buildActivity(ActivityArticle.class, started()).setup();
		// The message view hides once the article has loaded.
		SiteDriver.idleUntil(() -> c.get().findViewById(R.id.message).getVisibility() == View.GONE);
		ListView list = list(c.get(), "ВИДЕО");
		// Taps the first row, a folder, starting its load; back and destroy follow before it ends.
		list.performItemClick(row(list, 0), 0, 0);
		c.get().onBackPressed();
		c.pause().stop().destroy();
		// the folder's load runs on the serial executor and posts its end before the next task there runs
		final boolean[] loaded = {false};
		AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded[0] = true);
		// This runnable queued behind the load runs only after it finishes, so loaded[0] marks
		// that point.
		SiteDriver.idleUntil(() -> loaded[0]);
		// One more round runs what the load posted to the main looper.
		SiteDriver.idleUntil(() -> true);
		// ActivityArticle.article is static and outlives the screen; its first video row being
		// level_up shows the folder's contents were applied after the screen closed.
		assertEquals(MediaTypes.TypeFile.level_up, ActivityArticle.article.Videos.Files.get(0).typeRecord);
		assertTrue(c.get().isDestroyed());
	}

	// --- play

	@Test
	public void playVideoGoesWhereTheVideoSettingSays() {
		// no MX Player installed: a chooser; ex.ua's default quality plays the light copies, from this file on
		ActivityArticle exua = open(TypeServer.exua_ru, "Морской патруль");
		// btn_operation plays the row's file.
		row(list(exua, "ВИДЕО"), 0).findViewById(R.id.btn_operation).performClick();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.ex.ua/show/1031/Morskoi.patrul.s01e01.flv", view.getDataString());
		assertEquals("video/*", view.getType());
		// Playing marks the file viewed, keyed by server ordinal and URL, and the row's text gets
		// strike-through.
		assertTrue(app.GetDBHelper().IsViewed(TypeServer.exua_ru.ordinal(), "http://ex.ua/get/1031"));
		assertTrue((text(row(list(exua, "ВИДЕО"), 0)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		// the default player chosen in the settings
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("set_video_default", "2").commit();
		// Settings are re-read only by ReadSetting, so each edit is followed by it.
		app.GetSetting().ReadSetting();
		ActivityArticle uakino = open(TypeServer.uakino, "Северный ветер");
		row(list(uakino, "ВИДЕО"), 0).findViewById(R.id.btn_operation).performClick();
		view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// With the default player set, a plain ACTION_VIEW starts instead of a chooser.
		assertEquals("http://uakino.net/m/101.mp4", view.getDataString());

		// MX Player installed: its package, with the rest of the list
		PackageInfo mx = new PackageInfo();
		mx.packageName = "com.mxtech.videoplayer.ad";
		shadowOf(app.getPackageManager()).installPackage(mx);
		// Removing the default player and setting the ex.ua quality to "1" makes the intent carry
		// the get URLs instead of the light copy.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("set_video_default").putString("set_quality_exua", "1").commit();
		app.GetSetting().ReadSetting();
		exua = open(TypeServer.exua_ru, "Морской патруль");
		row(list(exua, "ВИДЕО"), 0).findViewById(R.id.btn_operation).performClick();
		view = started();
		assertEquals("com.mxtech.videoplayer.ad", view.getPackage());
		assertEquals("http://ex.ua/get/1031", view.getDataString());
		Parcelable[] videos = view.getParcelableArrayExtra("video_list");
		// video_list holds this file and the next one, in list order.
		assertArrayEquals(new Object[] {Uri.parse("http://ex.ua/get/1031"), Uri.parse("http://ex.ua/get/1032")}, videos);
	}

	@Test
	public void playMusicRunsThePlaylistServiceAndItsScreen() {
		// Every source reports a 125000 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
		ActivityArticle a = open(TypeServer.exua_ru, "Летние песни");
		// Row 1 of the audio tab, so playback starts at track 1 of 2.
		row(list(a, "АУДИО"), 1).findViewById(R.id.btn_operation).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(AudioPlaylistService.class.getName(), start.getComponent().getClassName());
		// The service is built from the started intent and given command id 1.
		ServiceController<AudioPlaylistService> controller = Robolectric.buildService(AudioPlaylistService.class, start).create().startCommand(0, 1);
		AudioPlaylistService service = controller.get();
		SiteDriver.idleUntil(() -> service.stateAudioPlayer == AudioPlaylistService.StateAudioPlayer.play);
		assertEquals(1, (int) service.currentTrack);
		assertEquals("http://ex.ua/get/2012", service.trackList.get(1));
		assertTrue(service.mediaPlayer.isPlaying());
		// Notification id 1 is posted and is also the foreground notification.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertNotNull(n);
		assertEquals(n, shadowOf(service).getLastForegroundNotification());

		// the notification opens the playlist screen, which binds the service by its action
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		Intent bind = new Intent(MediaConstants.APP_PACKAGE_NAME + ".AudioPlaylistService").setPackage(app.getPackageName());
		// Resolving by action through the manifest proves the action names AudioPlaylistService
		// before the bind is answered with this service's binder.
		String declared = app.getPackageManager().resolveService(bind, 0).serviceInfo.name;
		assertEquals(AudioPlaylistService.class.getName(), declared);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, declared), service.onBind(bind));
		AudioPlaylist screen = Robolectric.buildActivity(AudioPlaylist.class, open).setup().get();
		// The screen binds asynchronously, so the wait lasts until it holds the service reference.
		SiteDriver.idleUntil(() -> screen.audioPlaylistServiceRef != null);
		assertEquals(2, ((ListView) screen.findViewById(R.id.filelist)).getAdapter().getCount());
		// "#2/2" is track index plus one over the count; 125000 ms is 125 s, shown as 02:05.
		assertEquals("#2/2", text(screen.getWindow().getDecorView(), R.id.tracknumber));
		assertEquals("02:05", text(screen.getWindow().getDecorView(), R.id.time));
		// on a device half an hour off GMT the next check shows the same length
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// A length formatted as a clock time in the default zone would move by 30 minutes in this
		// zone; the check expects the same 02:05.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			// Advances the main looper clock by 1.1 s so a timed refresh posted on it can run.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
			assertEquals("02:05", text(screen.getWindow().getDecorView(), R.id.time));
		} finally {
			// Restores the zone so later tests see the original.
			java.util.TimeZone.setDefault(zone);
		}
		// The seek bar's maximum is the track length in milliseconds.
		assertEquals(125000, screen.seekbar.getMax());

		// next wraps to the first track, play/stop pauses it, close stops the service
		screen.findViewById(R.id.btn_next).performClick();
		// Next from the last track wraps to track 0 and keeps playing.
		SiteDriver.idleUntil(() -> service.currentTrack == 0 && service.stateAudioPlayer == AudioPlaylistService.StateAudioPlayer.play);
		screen.findViewById(R.id.btn_play_stop).performClick();
		SiteDriver.idleUntil(() -> service.stateAudioPlayer == AudioPlaylistService.StateAudioPlayer.stop);
		assertFalse(service.mediaPlayer.isPlaying());
		menu(screen, R.id.im_close);
		SiteDriver.idleUntil(() -> true);
		// Close asks the service to stop, which the shadow records as a stopped service.
		assertEquals(AudioPlaylistService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	// --- gallery

	@Test
	public void galleryPagesThroughThePhotosFromTabAndThumb() {
		ActivityArticle a = open(TypeServer.fsua, "Морской патруль");
		GridView grid = (GridView) page(a, "ГАЛЕРЕЯ", ActivityArticle.GalleryFragment.class).getView().findViewById(R.id.gridview);
		// Taps the second thumbnail, position 1.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent intent = started();
		// The intent carries every gallery URL of the static article.
		assertEquals(ActivityArticle.article.getGalleryURLList(), intent.getStringArrayListExtra("urls"));
		GalleryFromWeb gallery = gallery(intent);
		// "2/2": the second of two photos is shown.
		assertEquals("2/2", text(gallery.getWindow().getDecorView(), R.id.info));

		ActivityArticle uakino = open(TypeServer.uakino, "Северный ветер");
		// The cover thumbnail opens a gallery of that one image.
		page(uakino, "ОПИСАНИЕ", ActivityArticle.DescriptionFragment.class).getView().findViewById(R.id.thumb).performClick();
		intent = started();
		assertEquals(Arrays.asList("http://uakino.net/i/cover-306/101.jpg"), intent.getStringArrayListExtra("urls"));
		assertEquals("1/1", text(gallery(intent).getWindow().getDecorView(), R.id.info));
	}

	// --- bookmark, share, browser

	@Test
	public void bookmarkFromTheArticleSwapsTheMenu() {
		ActivityArticle fsua = open(TypeServer.fsua, "Морской патруль");
		menu(fsua, R.id.im_bookmark_off);
		// The bookmark row has type_content 0 and articles 0 for this FS.UA article.
		assertEquals(1, count("bookmarks", "id_item=? AND type_content=0 AND articles=0", fsua.id));
		// Bookmarking swaps the menu so the remove item shows.
		assertTrue(fsua.currentMenu.findItem(R.id.im_bookmark_on).isVisible());
		menu(fsua, R.id.im_bookmark_on);
		assertEquals(0, count("bookmarks", "1"));
		assertTrue(fsua.currentMenu.findItem(R.id.im_bookmark_off).isVisible());

		// ex.ua does not know the content type: the user picks it
		ActivityArticle exua = open(TypeServer.exua_ru, "Летние песни");
		menu(exua, R.id.im_bookmark_off);
		// The content type comes from the dialog's choice.
		SiteDriver.pick("Аудио");
		assertEquals(1, count("bookmarks", "id_item=? AND type_content=1", exua.id));
		assertFalse(exua.currentMenu.findItem(R.id.im_bookmark_off).isVisible());
	}

	@Test
	public void articleSharesAndOpensItsPage() {
		ActivityArticle a = open(TypeServer.uakino, "Северный ветер");
		menu(a, R.id.im_share);
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Северный ветер", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the article's page URL, built from its id.
		assertEquals("http://uakino.net/video/" + a.id, send.getStringExtra(Intent.EXTRA_TEXT));
		menu(a, R.id.im_openurl);
		assertEquals("http://uakino.net/video/" + a.id, started().getDataString());
	}

	@Test
	public void articlesListBookmarksSharesAndOpensItsFirstPage() {
		// a found ex.ua group of two articles, opened as a server search's list opens it
		MediaArticlePreview group = SiteDriver.search(TypeServer.exua_ru, "патруль").items().get(0);
		// Passes the group's id, an unknown content type, its title, thumbnail and article count,
		// as a search list does.
		app.OpenArticlesList(caller(), app.GetMediaStructure().GetServerIndex(TypeServer.exua_ru), group.id,
				TypeContent.unknow.ordinal(), group.title, group.thumb_url, group.articles);
		ActivityArticlesList list = Robolectric.buildActivity(ActivityArticlesList.class, started()).setup().get();
		// Opening the list left a history row with articles 2 for item "103".
		assertEquals(1, count("history", "id_item=? AND articles=2", "103"));

		menu(list, R.id.im_bookmark_off);
		// The content type picked is video, stored as type_content 0.
		SiteDriver.pick("Видео");
		assertEquals(1, count("bookmarks", "id_item=? AND type_content=0 AND articles=2", "103"));
		assertTrue(list.currentMenu.findItem(R.id.im_bookmark_on).isVisible());

		menu(list, R.id.im_share);
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Морской патруль", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared URL opens the list's first page, p=0.
		assertEquals("http://ex.ua/103?&p=0", send.getStringExtra(Intent.EXTRA_TEXT));
		menu(list, R.id.im_openurl);
		assertEquals("http://ex.ua/103?&p=0", started().getDataString());
	}

	// --- Kinopoisk, YouTube

	@Test
	public void kinopoiskRatingShowsAndOpensTheFilm() {
		// Each entry gives server name, title, expected rating and film id.
		for (String[] film : new String[][] {{"fsua", "Морской патруль", "7.1", "103"}, {"uakino", "Северный ветер", "5.7", "101"}}) {
			ActivityArticle a = open(TypeServer.valueOf(film[0]), film[1]);
			final TextView rating = (TextView) page(a, "ОПИСАНИЕ", ActivityArticle.DescriptionFragment.class).getView().findViewById(R.id.kinopoisk);
			// The rating loads in the background and becomes visible once it arrives.
			SiteDriver.idleUntil(() -> rating.getVisibility() == View.VISIBLE);
			assertEquals("КиноПоиск: " + film[2], rating.getText().toString());
			rating.performClick();
			assertEquals("http://www.kinopoisk.ru/film/" + film[3] + "/", started().getDataString());
		}
	}

	@Test
	public void youtubeClipsListAndATapOpensOne() {
		ActivityArticle a = open(TypeServer.filmsonline, "Северный ветер");
		ListView list = list(a, "ВИДЕО");
		// The clip is the list's last row.
		View clip = row(list, list.getAdapter().getCount() - 1);
		// the title the stand-in's gdata JSON gives the clip
		assertTrue(text(clip, R.id.filename).matches("Северный ветер.*трейлер @ YouTube"));
		assertEquals("YouTube", text(clip, R.id.format));
		clip.findViewById(R.id.btn_operation).performClick();
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The watch URL begins with the clip's id from the listing.
		assertTrue(view.getDataString().startsWith("http://www.youtube.com/watch?v=tr101"));
	}

	// --- a file's operations

	@Test
	public void fileOperationsOpenWithAnotherAppAndMarkViewed() {
		ActivityArticle a = open(TypeServer.uakino, "Северный ветер");
		// btn_choise opens the file's operations dialog.
		row(list(a, "ВИДЕО"), 0).findViewById(R.id.btn_choise).performClick();
		operation("Открыть с помощью ...");
		Intent view = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://uakino.net/m/101.mp4", view.getDataString());
		assertEquals("video/mp4", view.getType());

		row(list(a, "ВИДЕО"), 0).findViewById(R.id.btn_choise).performClick();
		operation("Отметить как просмотренное");
		assertTrue(app.GetDBHelper().IsViewed(TypeServer.uakino.ordinal(), "http://uakino.net/m/101.mp4"));
		row(list(a, "ВИДЕО"), 0).findViewById(R.id.btn_choise).performClick();
		operation("Снять отметку о просмотре");
		// Unmarking clears the viewed flag the previous operation set.
		assertFalse(app.GetDBHelper().IsViewed(TypeServer.uakino.ordinal(), "http://uakino.net/m/101.mp4"));
	}

	@Test
	public void downloadBelowSeveralFoldersChecksThatFile() {
		// HD720: the root holds the lazy embed folders first, then the files
		ActivityArticle a = open(TypeServer.hd720, "Северный ветер");
		ListView list = list(a, "ВИДЕО");
		// The last row is a file listed after the folders.
		row(list, list.getAdapter().getCount() - 1).findViewById(R.id.btn_choise).performClick();
		operation("Скачать");
		Intent download = started();
		// pos is the last index of list_urls, so the tapped file is the one chosen; e.g. five URLs
		// give pos 4.
		assertEquals(download.getStringArrayListExtra("list_urls").size() - 1, download.getIntExtra("pos", -1));
	}

	// --- helpers

	/** the screen a list opens articles from */
	static Activity caller() {
		// A plain activity to call OpenArticle from, since the article screen is started from an
		// activity.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** the id the service's first section gives the item with this title */
	static String id(TypeServer type, String title) {
		SiteDriver.Listing l = SiteDriver.section(type, 0, 0);
		// Scans up to three pages via l.next(), matching titles by prefix; throws when none
		// matches.
		for (int page = 0; page < 3; page++, l.next())
			for (MediaArticlePreview p : l.items())
				if (p.title.startsWith(title))
					return p.id;
		throw new AssertionError("no " + title + " on " + type);
	}

	/** opens an article from a list as the list does, and waits until it has loaded or failed */
	ActivityArticle open(TypeServer type, String title) {
		return openId(type, id(type, title));
	}

	ActivityArticle openId(TypeServer type, String id) {
		app.OpenArticle(caller(), app.GetMediaStructure().GetServerIndex(type), id);
		final ActivityArticle a = Robolectric.buildActivity(ActivityArticle.class, started()).setup().get();
		// Loaded when the message view hides, failed when the progress text leaves "Загрузка...".
		SiteDriver.idleUntil(() -> a.findViewById(R.id.message).getVisibility() == View.GONE
				|| !"Загрузка...".equals(text(a.getWindow().getDecorView(), R.id.progress_text)));
		return a;
	}

	Intent started() {
		// Takes the intent off the queue, so each call sees only the next one started.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing was started", i);
		return i;
	}

	static List<String> tabs(ActivityArticle a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getSupportActionBar().getTabCount(); i++)
			out.add(a.getSupportActionBar().getTabAt(i).getText().toString());
		return out;
	}

	/** selects the tab and returns its page */
	static <T extends Fragment> T page(ActivityArticle a, String tab, Class<T> type) {
		int i = tabs(a).indexOf(tab);
		assertTrue(tab, i > -1);
		a.getSupportActionBar().setSelectedNavigationItem(i);
		// Selecting the tab moves the pager asynchronously, so the wait lasts until it shows that
		// page.
		SiteDriver.idleUntil(() -> a.mViewPager.getCurrentItem() == i);
		// Several ListContentFragment pages can exist, so one is taken only when its "type"
		// argument equals the tab's tag; other classes just need a view.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && f.getView() != null && (!(f instanceof ActivityArticle.ListContentFragment)
					|| f.getArguments().getInt("type") == (Integer) a.getSupportActionBar().getTabAt(i).getTag()))
				return type.cast(f);
		throw new AssertionError("no page " + tab);
	}

	static ListView list(ActivityArticle a, String tab) {
		return (ListView) page(a, tab, ActivityArticle.ListContentFragment.class).getView().findViewById(R.id.listview);
	}

	/** a row as the list draws it */
	static View row(ListView list, int position) {
		// getView with no convertView draws a fresh row outside the list; clicks on it still run
		// its listeners.
		return list.getAdapter().getView(position, null, list);
	}

	/** taps a row (folder or level-up) and waits for the list to be rebuilt */
	static void click(ActivityArticle a, ListView list, int position) {
		final android.widget.ListAdapter before = list.getAdapter();
		list.performItemClick(row(list, position), position, position);
		// Re-finds the current tab's list on every round, since navigation may rebuild it, until
		// its adapter differs from the one before.
		SiteDriver.idleUntil(() -> list(a, tabs(a).get(a.mViewPager.getCurrentItem())).getAdapter() != before);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The filename TextView, whose paint flags carry the viewed strike-through.
	 */
	static TextView text(View row) {
		return (TextView) row.findViewById(R.id.filename);
	}

	/** opens the gallery and waits until each page it holds shows its image */
	static GalleryFromWeb gallery(Intent intent) {
		final GalleryFromWeb g = Robolectric.buildActivity(GalleryFromWeb.class, intent).setup().get();
		final ViewPager pager = (ViewPager) g.findViewById(R.id.view_pager);
		assertEquals(intent.getStringArrayListExtra("urls").size(), pager.getAdapter().getCount());
		// Ready when the pager has children, each shows a drawable and the progress view is
		// hidden.
		SiteDriver.idleUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (((ImageView) pager.getChildAt(i)).getDrawable() == null)
					return false;
			return pager.getChildCount() > 0 && g.findViewById(R.id.progress).getVisibility() == View.GONE;
		});
		return g;
	}

	/** taps an item of the activity's options menu */
	static void menu(Activity a, int id) {
		// The assertion fails if the options panel does not handle the id.
		assertTrue(a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
		// One round of pending work, so the item's effects are applied before the caller checks
		// them.
		SiteDriver.idleUntil(() -> true);
	}

	/** picks an entry of a file's operations dialog */
	static void operation(String item) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView list = dialog.getListView();
		// Entries are matched by their label text.
		for (int i = 0; i < list.getCount(); i++)
			if (item.equals(list.getItemAtPosition(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
				SiteDriver.idleUntil(() -> true);
				return;
			}
		throw new AssertionError("no operation " + item);
	}

	int count(String table, String where, String... args) {
		// where goes into the SQL text and args bind its placeholders; "1" as where counts every
		// row.
		Cursor c = app.GetDBHelper().database.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
