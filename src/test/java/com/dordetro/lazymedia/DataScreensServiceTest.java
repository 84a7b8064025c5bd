/*
 * Robolectric tests open the settings, backup and restore, update check, rate prompt and info
 * screens the way a user reaches them, then check the stored data, the other screens or the
 * intents that were started. Each test starts from reset(), and statically imported helpers seed
 * and read that state. A settings change reaches the main screen through back(), which hands the
 * settings screen's result to the main screen. Dialog checks read the latest ShadowAlertDialog, so
 * each check must run right after the step that opens its dialog.
 */
package com.dordetro.lazymedia;

import static com.dordetro.lazymedia.DataScreensTest.*;
import static com.dordetro.mediamodel.SiteDriver.idle;
import static com.dordetro.mediamodel.SiteDriver.launchMain;
import static com.dordetro.mediamodel.SiteDriver.pick;
import static com.dordetro.mediamodel.SiteDriver.texts;
import static com.dordetro.mediamodel.SiteDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaTypes.TypeContent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubSites;

/**
 * Settings, backup and restore, update check, rate prompt and info (issue 8), each run from the
 * screen that opens it, on data the app wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class DataScreensServiceTest {
	@Before
	public void fresh() throws Exception {
		// Runs before every test, so no database rows or settings carry over from one test to the
		// next.
		reset();
	}

	// --- settings

	@Test
	public void themeAndStartPageTilesChangedInSettingsTakeEffectOnMainScreen() {
		// The controller is kept rather than the activity, so every c.get() below refers to the
		// same main screen that later receives the settings results.
		ActivityController<ActivityMain> c = launchMain();
		// Opening settings through the main screen's menu leaves a pending for-result intent,
		// which back() needs in order to deliver the result.
		ActivityPreference p = openSettings(c.get());
		((CheckBoxPreference) p.findPreference("set_mainscreen_history")).setChecked(false);
		((CheckBoxPreference) p.findPreference("set_mainscreen_profile")).setChecked(false);
		((CheckBoxPreference) p.findPreference("set_screen")).setChecked(false);
		// The settings result is handed to the main screen, and idle() lets it apply the change
		// before the checks below.
		back(c.get(), p);
		// Unchecking set_screen must clear the keep-screen-on window flag, and masking the flags
		// with FLAG_KEEP_SCREEN_ON gives 0 only when that flag is off.
		assertEquals(0, c.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 14 tiles are 1 bookmarks tile plus 13 stored rows; the history and profile tiles are
		// gone because both of their boxes were unchecked.
		assertEquals(1 + 13, ((GridView) c.get().findViewById(R.id.grid)).getAdapter().getCount()); // bookmarks, stored rows

		// A second round trip checks the theme on its own, apart from the tile changes.
		p = openSettings(c.get());
		((ListPreference) p.findPreference("set_theme")).setValue("3");
		back(c.get(), p);
		// The one theme value gives each screen its own style: the main screen gets
		// Theme_Dark_Main.
		assertEquals(R.style.Theme_Dark_Main, (int) shadowOf(c.get()).callGetThemeResId());
		// A history screen built only now gets Theme_Dark, so screens other than the main one read
		// the theme when they are created.
		assertEquals(R.style.Theme_Dark, (int) shadowOf(Robolectric.buildActivity(ActivityHistory.class).setup().get()).callGetThemeResId());
	}

	@Test
	public void otherSettingsChangedInSettingsAreReadWhereUsed() {
		// With a stored search for profile 0, an empty search field below can only come from
		// set_search_addlast being off.
		LA.GetDBHelper().AddSearchKey(0L, "ветер"); // as a search stores its text
		ActivityPreference p = Robolectric.buildActivity(ActivityPreference.class).setup().get();
		// Each pair is a key and the value set through its ListPreference; the connection value is
		// checked below through DownloaderWIFIConnection.
		String[][] lists = {{"set_animation", "0"}, {"set_method_listview", "1"}, {"set_quality_exua", "1"}, {"set_quality_fsto", "1"},
				{"set_video_default", "2"}, {"set_downloader_connection", "2"}, {"set_downloader_threads", "1"}};
		for (String[] l : lists)
			((ListPreference) p.findPreference(l[0])).setValue(l[1]);
		((CheckBoxPreference) p.findPreference("set_search_addlast")).setChecked(false);
		((CheckBoxPreference) p.findPreference("set_autoupdate")).setChecked(false);
		((EditTextPreference) p.findPreference("set_search_tags")).setText("ветер,город");
		// Closing the settings screen directly, with no main screen waiting for its result.
		p.finish();
		// The canceled code shows that these keys alone do not make the settings screen report a
		// change.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode()); // neither theme nor fixed menu changed

		Setting s = LA.GetSetting();
		// AnimationDelay is read as a static field of Setting, and the other five values from the
		// instance; they line up with the list above, minus the connection entry.
		assertEquals(List.of(0, 1, 1, 1, 2, 1), List.of(Setting.AnimationDelay, s.MethodListview, s.QualityEXUA, s.QualityFSTO, s.VideoDefault, s.DownloaderThreads));
		assertFalse(s.DownloaderWIFIConnection || s.SearchAddLast || s.Autoupdate);
		// The extras -1 for server, group and section open the search over all services, as the
		// search() helper does.
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class,
				new Intent().putExtra("server", -1).putExtra("group", -1).putExtra("section", -1)).setup().get();
		// idle() lets the screen fill its field and pager before they are read.
		idle();
		assertEquals("", ((EditText) search.findViewById(R.id.search_text)).getText().toString()); // no last search
		// The second of the two tags entered above appears among the pager's texts.
		assertTrue(texts(search.findViewById(R.id.pager), false).contains("город"));
		// The settings activity serves only as the context that starts the player.
		Utils.PlayVideo(p, new ArrayList<String>(List.of("http://www.7ba.ru/dl/101/Severnyi.veter.avi")));
		// ACTION_VIEW as the started intent shows the set_video_default value led to a direct view
		// intent, not a chooser.
		assertEquals(Intent.ACTION_VIEW, shadowOf(p).getNextStartedActivity().getAction()); // the default player, no chooser
	}

	@Test
	public void searchScreenOffersTheCurrentProfilesLastSearch() throws Exception {
		// The search() helper types the text and presses the search button, which stores it under
		// the current profile.
		search("ветер");
		// The later search is stored under the new profile returned by makeProfile.
		LA.GetSetting().SetProfile(makeProfile("Дети")); // as the main screen's profile choice
		Thread.sleep(5); // searches are ordered by their store time in ms: apart, not tied
		search("город");
		// Back on profile 0, the field shows "ветер", not the later "город", so the last search
		// offered belongs to the current profile.
		LA.GetSetting().SetProfile(0);
		assertEquals("ветер", ((EditText) search(null).findViewById(R.id.search_text)).getText().toString());
	}

	// --- backup and restore

	@Test
	public void backupRestoresBookmarksHistoryAndProfilesAndWrongFileIsRefused() throws Exception {
		// Seeds one bookmark, one history visit and one extra profile, so each part of the restore
		// can be checked.
		bookmark(KINOLIVE, "101", "Северный ветер", TypeContent.video, 0);
		visit(BA7, "201", "Летние песни", 0);
		makeProfile("Дети");
		File dir = new File(Environment.getExternalStorageDirectory(), "backups");
		dir.mkdirs();
		LA.GetSetting().BackupPath = dir.getPath(); // the folder the screen was last left in

		ActivityPreference p = Robolectric.buildActivity(ActivityPreference.class).setup().get();
		// tap() calls the click listener directly, as a touch on the preference would.
		tap(p, "set_backup");
		// The backup screen is built from the intent the settings tap started; its controller is
		// kept so the screen can be paused below.
		ActivityController<ActivityBackupRestore> bc = Robolectric.buildActivity(ActivityBackupRestore.class, shadowOf(p).getNextStartedActivity()).setup();
		ActivityBackupRestore b = bc.get();
		assertEquals("Резервная копия", b.getSupportActionBar().getTitle());
		shadowOf(b).clickMenuItem(R.id.im_backup);
		confirm();
		assertEquals("Резервная копия создана", ShadowToast.getTextOfLatestToast());
		File[] backups = dir.listFiles();
		assertEquals(1, backups.length);
		// The name is LazyMedia, six digits and the extension; the second backup test relies on
		// one day giving the same name.
		assertTrue(backups[0].getName().matches("LazyMedia\\d{6}\\.lmbackup"));
		assertTrue(backups[0].length() > 0);
		// This file has the right extension but the wrong content, so the restore below must
		// refuse it by its content.
		Files.write(new File(dir, "notes.lmbackup").toPath(), "not a backup".getBytes());

		bc.pause(); // leaving the screen keeps its folder

		// the database lost: a new empty one
		LA.GetDBHelper().close();
		LA.deleteDatabase(DBHelper.DB_NAME);
		reset();
		assertEquals(0, column("SELECT title FROM bookmarks").size());

		// The same settings screen opens the restore mode of the backup screen.
		tap(p, "set_restore");
		ActivityBackupRestore r = Robolectric.buildActivity(ActivityBackupRestore.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertEquals("Восстановление", r.getSupportActionBar().getTitle());
		clickRow(r.getListView(), "notes.lmbackup");
		assertEquals("Не верный формат файла бэкапа notes.lmbackup", ShadowToast.getTextOfLatestToast());
		clickRow(r.getListView(), backups[0].getName());
		confirm();
		// Success is reported in a dialog, not a toast.
		assertEquals("Восстановление из резервной копии прошло успешно", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		assertEquals(List.of("Северный ветер"), titles(bookmarkGrid(Robolectric.buildActivity(ActivityBookmarks.class).setup().get())));
		assertEquals(List.of("Летние песни"), titles(Robolectric.buildActivity(ActivityHistory.class).setup().get().gridView));
		// The restored profile is listed along with "Основной", the one the empty database already
		// had.
		assertEquals(List.of("Дети", "Основной"), rows(Robolectric.buildActivity(ActivityProfiles.class).setup().get().getListView()));
	}

	@Test
	public void backupDialogsTakeTheFolderAndFileChosenLastAndAFailedBackupSaysSo() throws Exception {
		bookmark(KINOLIVE, "101", "Северный ветер", TypeContent.video, 0);
		// A subfolder under the backup folder lets the test move between folders in the list.
		File dir = new File(Environment.getExternalStorageDirectory(), "backups"), old = new File(dir, "old");
		old.mkdirs();
		LA.GetSetting().BackupPath = dir.getPath();
		ActivityPreference p = Robolectric.buildActivity(ActivityPreference.class).setup().get();
		tap(p, "set_backup");
		ActivityBackupRestore b = Robolectric.buildActivity(ActivityBackupRestore.class, shadowOf(p).getNextStartedActivity()).setup().get();
		shadowOf(b).clickMenuItem(R.id.im_backup);
		confirm();
		// The filter keeps only backups and drops the "old" folder, leaving the single backup made
		// so far.
		String today = dir.list((d, n) -> n.endsWith(".lmbackup"))[0];
		// Folder rows are shown in brackets, and clicking one opens that folder in the list.
		clickRow(b.getListView(), "[ old ]");
		shadowOf(b).clickMenuItem(R.id.im_backup); // the same day's name, in the folder shown now
		confirm();
		assertEquals("Резервная копия создана", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(old, today).exists());

		// Renaming frees today's name, so the next backup into "old" writes a new file instead of
		// asking to overwrite.
		rename(b.getListView(), today, "first");
		shadowOf(b).clickMenuItem(R.id.im_backup);
		confirm();
		rename(b.getListView(), today, "second");
		// After both renames, "old" holds just the two renamed files.
		assertEquals(List.of("first.lmbackup", "second.lmbackup"), List.of(old.list()).stream().sorted().toList());
		clickRow(b.getListView(), "second.lmbackup");
		// Clicking a file in backup mode opens a dialog, and the negative button closes it without
		// writing.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// "[ .. ]" goes up to the parent folder, where today's first backup still lies.
		clickRow(b.getListView(), "[ .. ]");
		clickRow(b.getListView(), today);
		// Picking an existing backup asks before overwriting it, with the file name in the
		// message.
		assertEquals("Перезаписать резервную копию " + today, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

		tap(p, "set_restore");
		ActivityBackupRestore r = Robolectric.buildActivity(ActivityBackupRestore.class, shadowOf(p).getNextStartedActivity()).setup().get();
		// The restore list starts where an "[ old ]" row is shown, and the folders are walked as
		// in backup mode.
		clickRow(r.getListView(), "[ old ]");
		clickRow(r.getListView(), "second.lmbackup");
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		clickRow(r.getListView(), "[ .. ]");
		clickRow(r.getListView(), today);
		// The restore prompt names the file and is declined, so nothing is restored here.
		assertEquals("Восстановить из резервной копии " + today + "?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

		// the folder shown is gone (its card taken out): the backup fails, and the screen says so
		clickRow(b.getListView(), "[ old ]");
		// The files go first because File.delete removes only an empty folder.
		new File(old, "first.lmbackup").delete();
		new File(old, "second.lmbackup").delete();
		old.delete();
		shadowOf(b).clickMenuItem(R.id.im_backup);
		confirm();
		assertEquals("Ошибка при создании резервной копии", ShadowToast.getTextOfLatestToast());
	}

	// --- update check, rate prompt, info

	@Test
	public void updateCheckAtStartOffersDownloadAndFromSettingsSaysNone() throws Exception {
		// The stub sites start before the main screen, since the update check runs at start.
		StubSites.start();
		ActivityMain main = launchMain().get();
		// The check runs off the main thread, so the test polls until the offer dialog is showing.
		waitFor(() -> shownDialog("LazyMedia Update") != null);
		AlertDialog offer = shownDialog("LazyMedia Update");
		// The size text is built with Utils.ConvertBytes from 1200 * 1024 bytes, so the test
		// follows the app's own formatting.
		assertEquals("Найдена новая версия LazyMedia 1.10 размером " + Utils.ConvertBytes(1200 * 1024L) + ". Скачать и установить?",
				shadowOf(offer).getMessage().toString());
		// Accepting the offer queues a single DownloadManager request for the page's file, saved
		// under the Download folder.
		press(offer, DialogInterface.BUTTON_POSITIVE);
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request request = shadowOf(dm).getRequest(0);
		assertEquals("http://updates.example/p/LazyMedia-1.10.apk", shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/LazyMedia-ver1.10.apk"));

		// the page's version installed: nothing newer
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.10";
		ActivityPreference p = Robolectric.buildActivity(ActivityPreference.class).setup().get();
		tap(p, "set_update");
		waitFor(() -> "Новой версии не обнаружено. У Вас стоит актуальная версия.".equals(ShadowToast.getTextOfLatestToast()));

		// an installed 1.9 is older than the page's 1.10
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.9";
		tap(p, "set_update");
		waitFor(() -> shownDialog("LazyMedia Update") != null);
	}

	@Test
	public void ratePromptComesAfterTwoDaysWithLaterNeverAndRate() {
		ActivityMain main = launchMain().get(); // the first start begins the wait
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// No prompt yet: the first start only records when the wait began.
		assertNull(shownDialog("Оцените приложение"));

		// The helper ages the stored start time by just over two days and runs the check.
		AlertDialog rate = rateAfterTwoDays(main);
		assertEquals(List.of("Оценить", "Позже", "Нет, спасибо"), List.of(rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString(),
				rate.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString(), rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()));
		// Not cancelable, so only one of the three buttons closes the prompt.
		assertFalse(shadowOf(rate).isCancelable());
		press(rate, DialogInterface.BUTTON_NEUTRAL);
		// After "Позже", a check right away shows nothing, because the wait started over.
		Rater.CheckRate(main); // the next start: the wait began again
		assertNull(shownDialog("Оцените приложение"));

		// "Нет, спасибо" stops the prompt for good, even after two more days.
		press(rateAfterTwoDays(main), DialogInterface.BUTTON_NEGATIVE);
		assertNull(rateAfterTwoDaysOrNull(main));

		// Clearing the preferences, as a new install would, lets the whole cycle start again.
		prefs.edit().clear().commit(); // installed anew
		Rater.CheckRate(main);
		// "Оценить" opens the app's store page and, like "Нет, спасибо", ends the prompts.
		press(rateAfterTwoDays(main), DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://market.android.com/details?id=com.dordetro.lazymedia", shadowOf(main).getNextStartedActivity().getDataString());
		assertNull(rateAfterTwoDaysOrNull(main));
	}

	@Test
	public void infoShowsAboutFromSettingsAndWhatsNewPage() {
		ActivityPreference p = Robolectric.buildActivity(ActivityPreference.class).setup().get();
		tap(p, "set_about");
		ActivityInfo info = Robolectric.buildActivity(ActivityInfo.class, shadowOf(p).getNextStartedActivity()).setup().get();
		idle();
		// Opened from settings, the info screen shows its about page.
		assertEquals(ActivityInfo.PAGE_ABOUT, ((ViewPager) info.findViewById(R.id.pager)).getCurrentItem());
		// Clicking the link view starts an intent whose data is the forum page.
		info.findViewById(R.id.pda4).performClick();
		assertEquals("http://4pda.ru/forum/index.php?showtopic=498766", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.email).performClick();
		// The email click starts a chooser, and the mail intent itself sits in its EXTRA_INTENT.
		Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(List.of("developer@mail.example"), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		shadowOf(info).clickMenuItem(R.id.im_close);
		assertTrue(info.isFinishing());

		// as the main screen opens it after an update
		info = Robolectric.buildActivity(ActivityInfo.class, new Intent().putExtra("page", ActivityInfo.PAGE_WHATNEW)).setup().get();
		idle();
		ViewPager pager = (ViewPager) info.findViewById(R.id.pager);
		assertEquals(ActivityInfo.PAGE_WHATNEW, pager.getCurrentItem());
		assertTrue(texts(pager, false).stream().anyMatch(t -> t.startsWith("Что нового")));
	}

	// --- helpers

	/** the settings as the main screen's menu opens them */
	private static ActivityPreference openSettings(ActivityMain main) {
		shadowOf(main).clickMenuItem(MediaConstants.MENU_ID_PREFERENCE);
		// peek leaves the for-result intent in the queue, so back() can later take it with getNext
		// and answer it.
		return Robolectric.buildActivity(ActivityPreference.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** back from the settings to the main screen */
	private static void back(ActivityMain main, ActivityPreference p) {
		p.finish();
		// The finished settings screen's code and intent are delivered for the intent that opened
		// it.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		idle();
	}

	/** clicks a preference as a tap on it does */
	private static void tap(ActivityPreference p, String key) {
		Preference pref = p.findPreference(key);
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	/** clicks a row of a file list by its name */
	private static void clickRow(ListView list, String name) {
		// Rows are maps whose "directory" value is the shown name, with folders in brackets; a
		// missing name fails the test.
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("directory"))) {
				// A null view is enough, because the list's click handler works from the position.
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		throw new AssertionError("no row " + name);
	}

	/** the search screen of all services as the main screen's menu opens it; with a text, that text searched */
	private static ActivitySearch search(String text) {
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class,
				new Intent().putExtra("server", -1).putExtra("group", -1).putExtra("section", -1)).setup().get();
		// With null text the screen only opens, so its field shows whatever the screen offers on
		// its own.
		if (text != null) {
			((EditText) search.findViewById(R.id.search_text)).setText(text);
			search.findViewById(R.id.search).performClick();
		}
		return search;
	}

	/** renames a file of a file list through its row's menu, whose field offers the name without the extension */
	private static void rename(ListView list, String name, String to) {
		// The row's context menu is opened from its view in the list; pick() then chooses the
		// rename item.
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("directory")))
				assertTrue(list.showContextMenuForChild(list.getChildAt(i)));
		idle();
		pick("Переименовать");
		// The rename dialog's custom view holds the text field as its first child.
		EditText field = (EditText) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0);
		// The field offers the name without ".lmbackup", and the new name is typed the same way,
		// giving "first.lmbackup".
		assertEquals(name.replace(".lmbackup", ""), field.getText().toString());
		field.setText(to);
		confirm();
	}

	/** the dialog shown with this title, or null */
	private static AlertDialog shownDialog(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf copes with a null title, and a dismissed dialog counts as no dialog.
		return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
	}

	/** the next start two days after the wait began: the rate dialog, or null */
	private static AlertDialog rateAfterTwoDaysOrNull(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// 2 * 24 * 3600 * 1000 is 172,800,000 ms; with 1,000 more, the stored start moves back
		// just over two days.
		prefs.edit().putLong("set_rate_lastlaunch", prefs.getLong("set_rate_lastlaunch", 0) - 2 * 24 * 3600 * 1000L - 1000).commit();
		// Clearing the shadow's record keeps an earlier rate dialog from being taken for this
		// check's result.
		ShadowAlertDialog.reset();
		Rater.CheckRate(ctx);
		return shownDialog("Оцените приложение");
	}

	/**
	 * The same as rateAfterTwoDaysOrNull, but the test fails when no prompt appears.
	 */
	private static AlertDialog rateAfterTwoDays(Context ctx) {
		AlertDialog d = rateAfterTwoDaysOrNull(ctx);
		assertTrue(d != null);
		return d;
	}
}
