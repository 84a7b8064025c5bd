package com.dordetro.lazymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes.TypeContent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubSites;

/**
 * Bookmarks, history, profiles, start page items, settings, backup and restore, update check, rate
 * prompt and info (issue 8), each run from the screen that opens it, on data the app wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class DataScreensTest {
	static final int KINOLIVE = 8, BA7 = 6; // indexes in MediaStructure.Servers

	LazyMediaApplication LA;
	MediaStructure ms;

	@Before
	public void fresh() throws Exception {
		// The application keeps its database and settings in static fields, which outlive a test.
		for (String name : new String[] {"dbHelper", "setting"}) {
			Field f = LazyMediaApplication.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		LA = LazyMediaApplication.getInstance();
		ms = LA.GetMediaStructure();
	}

	// --- bookmarks

	@Test
	public void bookmarksShowTabsPerTypeFilterByServerAndOpen() {
		bookmark(KINOLIVE, "101", "Северный ветер", TypeContent.video, 0);
		bookmark(BA7, "201", "Летние песни", TypeContent.audio, 0);
		bookmark(BA7, "103", "Морской патруль", TypeContent.video, 2);
		ActivityBookmarks a = Robolectric.buildActivity(ActivityBookmarks.class).setup().get();
		idle();
		assertEquals("Избранное(Основной)", a.getSupportActionBar().getTitle());
		assertEquals("Все сервисы", a.getSupportActionBar().getSubtitle());
		assertEquals(List.of("Видео", "Аудио"), tabs(a));
		assertEquals(List.of("Морской патруль", "Северный ветер"), titles(bookmarkGrid(a)));

		shadowOf(a).clickMenuItem(a.serverList.indexOf(ms.Servers[BA7].typeServer.ordinal()));
		idle();
		assertEquals(ms.Servers[BA7].name, a.getSupportActionBar().getSubtitle());
		assertEquals(List.of("Морской патруль"), titles(bookmarkGrid(a)));

		GridView grid = bookmarkGrid(a);
		grid.performItemClick(grid.getChildAt(0), 0, 0); // a list of two articles
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityArticlesList.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getIntExtra("num_articles", 0));
		a.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		grid = bookmarkGrid(a);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityArticle.class.getName(), article.getComponent().getClassName());
		assertEquals(BA7, article.getIntExtra("server", -1));
		assertEquals("201", article.getStringExtra("id"));
	}

	@Test
	public void bookmarkDeletedByLongPressAndClearedBySectionServerAndAll() {
		bookmark(KINOLIVE, "101", "Северный ветер", TypeContent.video, 0);
		bookmark(KINOLIVE, "102", "Ночной город", TypeContent.video, 0);
		bookmark(KINOLIVE, "201", "Летние песни", TypeContent.audio, 0);
		bookmark(BA7, "105", "Тайны океана", TypeContent.video, 0);
		bookmark(BA7, "202", "Джаз вечером", TypeContent.audio, 0);
		ActivityBookmarks a = Robolectric.buildActivity(ActivityBookmarks.class).setup().get();
		idle();
		longPress(bookmarkGrid(a), "Северный ветер");
		pick("Удалить из избранного");
		assertEquals(List.of("Ночной город", "Тайны океана"), titles(bookmarkGrid(a)));

		shadowOf(a).clickMenuItem(a.serverList.indexOf(ms.Servers[KINOLIVE].typeServer.ordinal()));
		idle();
		shadowOf(a).clickMenuItem(R.id.im_bookmarks_delete_section); // KINOLIVE's videos
		confirm();
		assertEquals(List.of("Аудио"), tabs(a));
		assertEquals(List.of("Летние песни"), titles(bookmarkGrid(a)));
		shadowOf(a).clickMenuItem(R.id.im_bookmarks_delete_server);
		confirm();
		assertEquals(List.of("Джаз вечером", "Тайны океана"), column("SELECT title FROM bookmarks"));
		shadowOf(a).clickMenuItem(R.id.im_bookmarks_delete_all);
		confirm();
		assertEquals("Нет букмарков", a.getSupportActionBar().getSubtitle());
		assertEquals(View.GONE, a.findViewById(R.id.pager).getVisibility());
	}

	// --- history

	@Test
	public void historyListsVisitsFiltersByServerAndOpensThem() {
		visit(KINOLIVE, "101", "Северный ветер", 0);
		visit(BA7, "103", "Морской патруль", 2);
		visit(BA7, "201", "Летние песни", 0);
		ActivityHistory h = Robolectric.buildActivity(ActivityHistory.class).setup().get();
		idle();
		assertEquals("История(Основной)", h.getSupportActionBar().getTitle());
		assertEquals("Все сервисы", h.getSupportActionBar().getSubtitle());
		assertEquals(List.of("Летние песни", "Морской патруль", "Северный ветер"), titles(h.gridView));

		shadowOf(h).clickMenuItem(h.serverList.indexOf(ms.Servers[BA7].typeServer.ordinal()));
		idle();
		assertEquals(ms.Servers[BA7].name, h.getSupportActionBar().getSubtitle());
		assertEquals(List.of("Летние песни", "Морской патруль"), titles(h.gridView));
		click(h.gridView, "Морской патруль");
		Intent list = shadowOf(h).getNextStartedActivity();
		assertEquals(ActivityArticlesList.class.getName(), list.getComponent().getClassName());
		assertEquals(TypeContent.unknow.ordinal(), list.getIntExtra("type_content", -1));
		click(h.gridView, "Летние песни");
		Intent article = shadowOf(h).getNextStartedActivity();
		assertEquals(ActivityArticle.class.getName(), article.getComponent().getClassName());
		assertEquals("201", article.getStringExtra("id"));
	}

	@Test
	public void historyVisitDeletedAndClearedByServerAndAll() {
		visit(KINOLIVE, "101", "Северный ветер", 0);
		visit(KINOLIVE, "102", "Ночной город", 0);
		visit(BA7, "201", "Летние песни", 0);
		ActivityHistory h = Robolectric.buildActivity(ActivityHistory.class).setup().get();
		idle();
		longPress(h.gridView, "Ночной город");
		pick("Удалить из истории");
		assertEquals(List.of("Летние песни", "Северный ветер"), titles(h.gridView));
		shadowOf(h).clickMenuItem(h.serverList.indexOf(ms.Servers[KINOLIVE].typeServer.ordinal()));
		idle();
		shadowOf(h).clickMenuItem(R.id.im_history_delete_server);
		confirm();
		assertEquals(List.of("Летние песни"), titles(h.gridView));
		shadowOf(h).clickMenuItem(R.id.im_history_delete_all);
		confirm();
		assertEquals("Пустая история", h.getSupportActionBar().getSubtitle());
		assertEquals(0, column("SELECT title FROM history").size());
	}

	// --- profiles

	@Test
	public void profileMadeWithFoldersAndHiddenServiceIsListed() {
		ActivityProfileEdit e = addProfile(Robolectric.buildActivity(ActivityProfiles.class).setup().get());
		name(e, "Дети");
		String[] folders = {"video", "audio", "text", "app"};
		int[] buttons = {R.id.folder_video, R.id.folder_audio, R.id.folder_text, R.id.folder_app};
		for (int i = 0; i < 4; i++) {
			e.findViewById(buttons[i]).performClick();
			ShadowActivity.IntentForResult request = shadowOf(e).getNextStartedActivityForResult();
			shadowOf(e).receiveResult(request.intent, Activity.RESULT_OK, pickFolder(request.intent, folders[i]));
		}
		assertEquals(Profile.DEFAULT_DAWNLOAD_PATH + "/audio", ((TextView) e.findViewById(R.id.folder_audio)).getText().toString());
		checkGroup(e.contentProfileAdapter.fragmentProfileServices, KINOLIVE, false);
		shadowOf(e).clickMenuItem(R.id.im_ok);
		assertTrue(e.isFinishing());

		Cursor c = LA.GetDBHelper().database.rawQuery("SELECT path_video,path_audio,path_text,path_application,hide_services FROM profiles WHERE name='Дети'", null);
		assertTrue(c.moveToFirst());
		for (int i = 0; i < 4; i++)
			assertEquals(Profile.DEFAULT_DAWNLOAD_PATH + "/" + folders[i], c.getString(i));
		assertEquals(hideAll(KINOLIVE), c.getString(4));
		c.close();
		// (Robolectric keeps managed cursors to itself, so the list is not requeried on return: opened anew)
		assertEquals(List.of("Дети", "Основной"), rows(Robolectric.buildActivity(ActivityProfiles.class).setup().get().getListView()));
	}

	@Test
	public void profileWithoutNameIsRefused() {
		ActivityProfileEdit e = addProfile(Robolectric.buildActivity(ActivityProfiles.class).setup().get());
		name(e, "  ");
		shadowOf(e).clickMenuItem(R.id.im_ok);
		assertEquals("Не определено наименование профиля", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		assertEquals(1, column("SELECT name FROM profiles").size());
	}

	@Test
	public void profileDeletedWithItsBookmarksButMainProfileIsNot() {
		long kids = makeProfile("Дети");
		LA.GetSetting().SetProfile(kids); // as the main screen's profile choice
		bookmark(KINOLIVE, "101", "Северный ветер", TypeContent.video, 0);
		LA.GetSetting().SetProfile(0);
		ActivityProfiles p = Robolectric.buildActivity(ActivityProfiles.class).setup().get();
		assertFalse(contextMenu(p.getListView(), "Основной").contains("Удалить профиль"));
		pick("Изменить профиль"); // closes the menu
		shadowOf(p).getNextStartedActivity();
		assertTrue(contextMenu(p.getListView(), "Дети").contains("Удалить профиль"));
		pick("Удалить профиль");
		assertEquals(List.of("Основной"), rows(p.getListView()));
		assertEquals(0, column("SELECT title FROM bookmarks").size());
	}

	@Test
	public void hiddenServiceOfCurrentProfileLeavesDrawer() {
		ActivityController<ActivityMain> c = launchMain();
		ActivityMain main = c.get();
		GridView tiles = (GridView) main.findViewById(R.id.grid);
		tiles.performItemClick(tiles.getChildAt(0), 0, -3); // the profile tile
		ActivityProfileEdit e = editProfile(shadowOf(main).getNextStartedActivityForResult().intent).get();
		assertEquals("Основной", e.getSupportActionBar().getSubtitle());
		checkGroup(e.contentProfileAdapter.fragmentProfileServices, KINOLIVE, false);
		shadowOf(e).clickMenuItem(R.id.im_ok);
		c.pause().resume();
		assertEquals(View.GONE, main.controls[KINOLIVE].getVisibility());
		assertEquals(View.VISIBLE, main.controls[BA7].getVisibility());
	}

	@Test
	public void hiddenSectionsSurviveRecreatingTheProfileScreen() {
		ActivityController<ActivityProfileEdit> c = editProfile(new Intent().putExtra("id", 0L));
		checkGroup(c.get().contentProfileAdapter.fragmentProfileServices, KINOLIVE, false);
		c.recreate();
		idle();
		shadowOf(c.get()).clickMenuItem(R.id.im_ok);
		assertEquals(List.of(hideAll(KINOLIVE)), column("SELECT hide_services FROM profiles WHERE _id=0"));
	}

	// --- start page items

	@Test
	public void startpageItemsOfEditedProfileAddedMovedAndDeleted() {
		long kids = makeProfile("Дети");
		ActivityController<ActivityProfileEdit> ec = editProfile(new Intent().putExtra("id", kids));
		ActivityProfileEdit e = ec.get();
		e.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		FragmentProfileStartpage f = e.contentProfileAdapter.fragmentProfileStartpage;
		shadowOf(e).clickMenuItem(R.id.im_add);
		pick("Раздел");
		pick(ms.Servers[BA7].name);
		pick(ms.Servers[BA7].GetFullListSections(e)[0]);

		shadowOf(e).clickMenuItem(R.id.im_add);
		pick("Список разделов");
		ActivityStartpageItemEdit item = Robolectric.buildActivity(ActivityStartpageItemEdit.class, shadowOf(e).getNextStartedActivity()).setup().get();
		idle();
		checkGroup(item.fragmentProfileServices, KINOLIVE, true);
		shadowOf(item).clickMenuItem(R.id.im_ok);
		assertEquals("Не определено наименование списка", ShadowToast.getTextOfLatestToast());
		((TextView) item.findViewById(R.id.name)).setText("мультики");
		shadowOf(item).clickMenuItem(R.id.im_ok);
		assertTrue(item.isFinishing());
		ec.pause().resume(); // back from the item screen
		idle();
		List<String> shown = rows(f.list);
		assertEquals(2, shown.size());
		assertEquals(List.of(kids, kids), column("SELECT profile FROM startpage WHERE profile<>0").stream().map(Long::valueOf).toList());

		f.list.getChildAt(1).findViewById(R.id.btn_up).performClick();
		idle();
		assertEquals(List.of(shown.get(1), shown.get(0)), rows(f.list));
		contextMenu(f.list, "Мультики");
		pick("Удалить");
		assertEquals(List.of(shown.get(1)), rows(f.list));
	}

	// --- settings

	@Test
	public void themeAndStartPageTilesChangedInSettingsTakeEffectOnMainScreen() {
		ActivityController<ActivityMain> c = launchMain();
		shadowOf(c.get()).clickMenuItem(MediaConstants.MENU_ID_PREFERENCE);
		ShadowActivity.IntentForResult request = shadowOf(c.get()).getNextStartedActivityForResult();
		ActivityPreference p = Robolectric.buildActivity(ActivityPreference.class, request.intent).setup().get();
		((ListPreference) p.findPreference("set_theme")).setValue("3");
		((CheckBoxPreference) p.findPreference("set_mainscreen_history")).setChecked(false);
		p.finish();
		shadowOf(c.get()).receiveResult(request.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		idle();
		assertEquals(R.style.Theme_Dark_Main, (int) shadowOf(c.get()).callGetThemeResId());
		assertEquals(2 + 13, ((GridView) c.get().findViewById(R.id.grid)).getAdapter().getCount()); // profile, bookmarks, stored rows
		assertEquals(R.style.Theme_Dark, (int) shadowOf(Robolectric.buildActivity(ActivityHistory.class).setup().get()).callGetThemeResId());
	}

	@Test
	public void otherSettingsChangedInSettingsAreReadWhereUsed() {
		LA.GetDBHelper().AddSearchKey(0L, "ветер"); // as a search stores its text
		ActivityPreference p = Robolectric.buildActivity(ActivityPreference.class).setup().get();
		String[][] lists = {{"set_animation", "0"}, {"set_method_listview", "1"}, {"set_quality_exua", "1"}, {"set_quality_fsto", "1"},
				{"set_video_default", "2"}, {"set_downloader_connection", "2"}, {"set_downloader_threads", "1"}};
		for (String[] l : lists)
			((ListPreference) p.findPreference(l[0])).setValue(l[1]);
		((CheckBoxPreference) p.findPreference("set_search_addlast")).setChecked(false);
		((CheckBoxPreference) p.findPreference("set_autoupdate")).setChecked(false);
		((CheckBoxPreference) p.findPreference("set_screen")).setChecked(false);
		((EditTextPreference) p.findPreference("set_search_tags")).setText("ветер,город");
		p.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode()); // neither theme nor fixed menu changed

		Setting s = LA.GetSetting();
		assertEquals(List.of(0, 1, 1, 1, 2, 1), List.of(Setting.AnimationDelay, s.MethodListview, s.QualityEXUA, s.QualityFSTO, s.VideoDefault, s.DownloaderThreads));
		assertFalse(s.DownloaderWIFIConnection || s.SearchAddLast || s.Autoupdate || s.ScreenOn);
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class,
				new Intent().putExtra("server", -1).putExtra("group", -1).putExtra("section", -1)).setup().get();
		idle();
		assertEquals("", ((EditText) search.findViewById(R.id.search_text)).getText().toString()); // no last search
		assertTrue(texts(search.findViewById(R.id.pager)).contains("город"));
		Utils.PlayVideo(p, new ArrayList<String>(List.of("http://www.7ba.ru/dl/101/Severnyi.veter.avi")));
		assertEquals(Intent.ACTION_VIEW, shadowOf(p).getNextStartedActivity().getAction()); // the default player, no chooser
	}

	// --- backup and restore

	@Test
	public void backupRestoresBookmarksHistoryAndProfilesAndWrongFileIsRefused() throws Exception {
		bookmark(KINOLIVE, "101", "Северный ветер", TypeContent.video, 0);
		visit(BA7, "201", "Летние песни", 0);
		makeProfile("Дети");
		File dir = new File(Environment.getExternalStorageDirectory(), "backups");
		dir.mkdirs();
		LA.GetSetting().BackupPath = dir.getPath(); // the folder the screen was last left in

		ActivityPreference p = Robolectric.buildActivity(ActivityPreference.class).setup().get();
		click(p, "set_backup");
		ActivityBackupRestore b = Robolectric.buildActivity(ActivityBackupRestore.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertEquals("Резервная копия", b.getSupportActionBar().getTitle());
		shadowOf(b).clickMenuItem(R.id.im_backup);
		confirm();
		assertEquals("Резервная копия создана", ShadowToast.getTextOfLatestToast());
		File[] backups = dir.listFiles();
		assertEquals(1, backups.length);
		assertTrue(backups[0].getName().matches("LazyMedia\\d{6}\\.lmbackup"));
		Files.write(new File(dir, "notes.lmbackup").toPath(), "not a backup".getBytes());

		// a new install: an empty database
		LA.GetDBHelper().close();
		LA.deleteDatabase(DBHelper.DB_NAME);
		Field f = LazyMediaApplication.class.getDeclaredField("dbHelper");
		f.setAccessible(true);
		f.set(null, null);
		assertEquals(0, column("SELECT title FROM bookmarks").size());

		click(p, "set_restore");
		ActivityBackupRestore r = Robolectric.buildActivity(ActivityBackupRestore.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertEquals("Восстановление", r.getSupportActionBar().getTitle());
		clickRow(r.getListView(), "notes.lmbackup");
		assertEquals("Не верный формат файла бэкапа notes.lmbackup", ShadowToast.getTextOfLatestToast());
		clickRow(r.getListView(), backups[0].getName());
		confirm();
		assertEquals("Восстановление из резервной копии прошло успешно", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		assertEquals(List.of("Северный ветер"), titles(bookmarkGrid(Robolectric.buildActivity(ActivityBookmarks.class).setup().get())));
		assertEquals(List.of("Летние песни"), titles(Robolectric.buildActivity(ActivityHistory.class).setup().get().gridView));
		assertEquals(List.of("Дети", "Основной"), rows(Robolectric.buildActivity(ActivityProfiles.class).setup().get().getListView()));
	}

	// --- update check, rate prompt, info

	@Test
	public void updateCheckAtStartOffersDownloadAndFromSettingsSaysNone() throws Exception {
		StubSites.start();
		ActivityMain main = launchMain().get();
		waitFor(() -> shownDialog("LazyMedia Update") != null);
		AlertDialog offer = shownDialog("LazyMedia Update");
		assertEquals("Найдена новая версия LazyMedia 1.1 размером " + Utils.ConvertBytes(1200 * 1024L) + ". Скачать и установить?",
				shadowOf(offer).getMessage().toString());
		press(offer, DialogInterface.BUTTON_POSITIVE);
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request request = shadowOf(dm).getRequest(0);
		assertEquals("http://updates.example/p/LazyMedia-1.1.apk", shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/LazyMedia-ver1.1.apk"));

		// the page's version installed: nothing newer
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.1";
		ActivityPreference p = Robolectric.buildActivity(ActivityPreference.class).setup().get();
		click(p, "set_update");
		waitFor(() -> "Новой версии не обнаружено. У Вас стоит актуальная версия.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ratePromptComesAfterTwoDaysWithLaterNeverAndRate() {
		ActivityMain main = launchMain().get(); // the first start begins the wait
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertNull(shownDialog("Оцените приложение"));

		AlertDialog rate = rateAfterTwoDays(main);
		assertEquals(List.of("Оценить", "Позже", "Нет, спасибо"), List.of(rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString(),
				rate.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString(), rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()));
		assertFalse(shadowOf(rate).isCancelable());
		press(rate, DialogInterface.BUTTON_NEUTRAL);
		Rater.CheckRate(main); // the next start: the wait began again
		assertNull(shownDialog("Оцените приложение"));

		press(rateAfterTwoDays(main), DialogInterface.BUTTON_NEGATIVE);
		assertNull(rateAfterTwoDaysOrNull(main));

		prefs.edit().clear().commit(); // installed anew
		Rater.CheckRate(main);
		press(rateAfterTwoDays(main), DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://market.android.com/details?id=com.dordetro.lazymedia", shadowOf(main).getNextStartedActivity().getDataString());
		assertNull(rateAfterTwoDaysOrNull(main));
	}

	@Test
	public void infoShowsAboutFromSettingsAndWhatsNewPage() {
		ActivityPreference p = Robolectric.buildActivity(ActivityPreference.class).setup().get();
		click(p, "set_about");
		ActivityInfo info = Robolectric.buildActivity(ActivityInfo.class, shadowOf(p).getNextStartedActivity()).setup().get();
		idle();
		assertEquals(ActivityInfo.PAGE_ABOUT, ((ViewPager) info.findViewById(R.id.pager)).getCurrentItem());
		info.findViewById(R.id.pda4).performClick();
		assertEquals("http://4pda.ru/forum/index.php?showtopic=498766", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.email).performClick();
		Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(List.of("developer@mail.example"), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		shadowOf(info).clickMenuItem(R.id.im_close);
		assertTrue(info.isFinishing());

		// as the main screen opens it after an update
		info = Robolectric.buildActivity(ActivityInfo.class, new Intent().putExtra("page", ActivityInfo.PAGE_WHATNEW)).setup().get();
		idle();
		ViewPager pager = (ViewPager) info.findViewById(R.id.pager);
		assertEquals(ActivityInfo.PAGE_WHATNEW, pager.getCurrentItem());
		assertTrue(texts(pager).stream().anyMatch(t -> t.startsWith("Что нового")));
	}

	// --- helpers

	/** as the article screens store a bookmark */
	private void bookmark(int server, String id, String title, TypeContent type, int articles) {
		LA.GetDBHelper().SetBookmark(ms.Servers[server].typeServer.ordinal(), LA.GetSetting().CurrentProfile, id, title,
				"http://www.7ba.ru/img/" + id + ".jpg", type.ordinal(), articles);
	}

	/** as the article screens store a visit */
	private void visit(int server, String id, String title, int articles) {
		LA.GetDBHelper().AddToHistory(ms.Servers[server].typeServer.ordinal(), LA.GetSetting().CurrentProfile, id, title,
				"http://www.7ba.ru/img/" + id + ".jpg", articles);
	}

	/** the first column of a query, sorted */
	private List<String> column(String sql) {
		List<String> values = new ArrayList<String>();
		Cursor c = LA.GetDBHelper().database.rawQuery(sql, null);
		while (c.moveToNext())
			values.add(c.getString(0));
		c.close();
		Collections.sort(values);
		return values;
	}

	/** the type-coded ids of all the server's sections, as the profile's services page writes them */
	private String hideAll(int server) {
		StringBuilder hide = new StringBuilder();
		MediaStructure.Server s = ms.Servers[server];
		for (int g = 0; g < s.GroupSections.length; g++)
			for (int i = 0; i < s.GroupSections[g].Sections.length; i++)
				hide.append(Utils.DecodeIDSection(s.typeServer.ordinal(), s.GroupSections[g].typeContent.ordinal(), i)).append('|');
		return hide.toString();
	}

	private static ActivityController<ActivityMain> launchMain() {
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		idle();
		shadowOf(c.get()).getNextStartedActivity(); // the what's-new page of the first start
		return c;
	}

	private static ActivityProfileEdit addProfile(ActivityProfiles p) {
		shadowOf(p).clickMenuItem(R.id.im_add_profile);
		return editProfile(shadowOf(p).getNextStartedActivity()).get();
	}

	private static ActivityController<ActivityProfileEdit> editProfile(Intent intent) {
		ActivityController<ActivityProfileEdit> c = Robolectric.buildActivity(ActivityProfileEdit.class, intent).setup();
		idle();
		return c;
	}

	private static void name(Activity a, String name) {
		((EditText) a.findViewById(R.id.name)).setText(name);
	}

	/** a profile made on the profile screens; its id */
	private long makeProfile(String name) {
		ActivityProfileEdit e = addProfile(Robolectric.buildActivity(ActivityProfiles.class).setup().get());
		name(e, name);
		shadowOf(e).clickMenuItem(R.id.im_ok);
		return Long.parseLong(column("SELECT _id FROM profiles WHERE name='" + name + "'").get(0));
	}

	/** ticks or unticks a server's whole group on a services page */
	private static void checkGroup(FragmentProfileServices f, int server, boolean on) {
		CheckBox box = (CheckBox) f.adapter.getGroupView(server, false, null, f.expList).findViewById(R.id.active_group);
		if (box.isChecked() != on)
			box.performClick();
	}

	/** the folder picker's answer: a new folder made in its start folder with its own dialog, then chosen */
	private static Intent pickFolder(Intent request, String name) {
		ActivitySelectDir d = Robolectric.buildActivity(ActivitySelectDir.class, request).setup().get();
		shadowOf(d).clickMenuItem(R.id.im_addfolder);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
		confirm();
		ListView list = d.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (("[ " + name + " ]").equals(((Map<?, ?>) list.getItemAtPosition(i)).get("directory")))
				list.performItemClick(null, i, i);
		shadowOf(d).clickMenuItem(R.id.im_ok);
		assertTrue(d.isFinishing());
		return shadowOf(d).getResultIntent();
	}

	private static List<String> tabs(SherlockFragmentActivity a) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < a.getSupportActionBar().getTabCount(); i++)
			t.add(a.getSupportActionBar().getTabAt(i).getText().toString());
		return t;
	}

	/** the grid of the page shown */
	private static GridView bookmarkGrid(ActivityBookmarks a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		FragmentBookmarksServer f = (FragmentBookmarksServer) a.bookmarksAdapter.instantiateItem(pager, pager.getCurrentItem());
		return (GridView) f.getView().findViewById(R.id.list);
	}

	/** the titles shown in a grid's cells, sorted */
	private static List<String> titles(GridView grid) {
		List<String> t = rows(grid);
		Collections.sort(t);
		return t;
	}

	/** the titles shown in a list's rows */
	private static List<String> rows(AdapterView<?> list) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			t.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return t;
	}

	private static View cell(AdapterView<?> grid, String title) {
		int i = rows(grid).indexOf(title);
		assertTrue(title, i >= 0);
		return grid.getChildAt(i);
	}

	private static void click(AdapterView<?> grid, String title) {
		View v = cell(grid, title);
		int pos = grid.getPositionForView(v);
		grid.performItemClick(v, pos, grid.getItemIdAtPosition(pos));
	}

	private static void longPress(AdapterView<?> grid, String title) {
		View v = cell(grid, title);
		int pos = grid.getPositionForView(v);
		grid.getOnItemLongClickListener().onItemLongClick(grid, v, pos, grid.getItemIdAtPosition(pos));
		idle();
	}

	/** opens a row's context menu as a long press does; the menu's items */
	private static List<String> contextMenu(ListView list, String title) {
		assertTrue(list.showContextMenuForChild(cell(list, title)));
		idle();
		return dialogItems();
	}

	private static ListView dialogList() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView list = dialog.getListView();
		return list != null ? list : (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
	}

	private static List<String> dialogItems() {
		List<String> items = new ArrayList<String>();
		ListView list = dialogList();
		for (int i = 0; i < list.getCount(); i++)
			items.add(String.valueOf(list.getItemAtPosition(i)));
		return items;
	}

	/** picks an item of the list dialog shown */
	private static void pick(String item) {
		int i = dialogItems().indexOf(item);
		assertTrue(item + " in " + dialogItems(), i >= 0);
		dialogList().performItemClick(null, i, i);
		idle();
	}

	private static void confirm() {
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** clicks a preference as a tap on it does */
	private static void click(ActivityPreference p, String key) {
		Preference pref = p.findPreference(key);
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	/** clicks a row of a file list by its name */
	private static void clickRow(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("directory"))) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		throw new AssertionError("no row " + name);
	}

	/** the dialog shown with this title, or null */
	private static AlertDialog shownDialog(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
	}

	/** the next start two days after the wait began: the rate dialog, or null */
	private static AlertDialog rateAfterTwoDaysOrNull(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		prefs.edit().putLong("set_rate_lastlaunch", prefs.getLong("set_rate_lastlaunch", 0) - 2 * 24 * 3600 * 1000L - 1000).commit();
		ShadowAlertDialog.reset();
		Rater.CheckRate(ctx);
		return shownDialog("Оцените приложение");
	}

	private static AlertDialog rateAfterTwoDays(Context ctx) {
		AlertDialog d = rateAfterTwoDaysOrNull(ctx);
		assertTrue(d != null);
		return d;
	}

	/** the texts shown under a view */
	private static List<String> texts(View v) {
		List<String> t = new ArrayList<String>();
		if (v instanceof TextView)
			t.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				t.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return t;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** runs the main looper until done, background work going on meanwhile (20 s at most) */
	private static void waitFor(BooleanSupplier done) {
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
}
