/*
 * Drives the bookmark, history, profile and start page screens under Robolectric against rows
 * written through the app's own DBHelper, then checks both what the screens show and what the
 * database holds afterwards. Every test starts from reset(), which rebuilds the application and
 * refreshes the static LA and ms fields that all the static helpers read, so those helpers only
 * work once reset has run. Screens are built with Robolectric activity controllers, menu items are
 * clicked through shadows, and dialogs are answered with pick or confirm. idle lets posted work
 * finish before each assertion, and grid contents are compared sorted so cell order does not
 * matter.
 */
package com.dordetro.lazymedia;

import static com.dordetro.mediamodel.SiteDriver.clickStartpageTile;
import static com.dordetro.mediamodel.SiteDriver.content;
import static com.dordetro.mediamodel.SiteDriver.dialogItems;
import static com.dordetro.mediamodel.SiteDriver.hideAll;
import static com.dordetro.mediamodel.SiteDriver.idle;
import static com.dordetro.mediamodel.SiteDriver.launchMain;
import static com.dordetro.mediamodel.SiteDriver.pick;
import static com.dordetro.mediamodel.SiteDriver.resetApp;
import static com.dordetro.mediamodel.SiteDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.SiteDriver;
import com.dordetro.mediamodel.MediaTypes.TypeContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bookmarks, history, profiles and start page items (issue 8), each run from the screen that opens
 * it, on data the app wrote; the helpers serve DataScreensServiceTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class DataScreensTest {
	/**
	 * The article screen's "server" extra carries this index, while rows in the database and the
	 * screens' server filter use the server's typeServer ordinal instead.
	 */
	static final int KINOLIVE = 8, BA7 = 6; // indexes in MediaStructure.Servers

	/**
	 * Static so that the static helpers, shared with other test classes, can reach the
	 * application; reassigned on each reset, so they must not be kept across resets.
	 */
	static LazyMediaApplication LA;
	static MediaStructure ms;

	/**
	 * Runs before each test, so every test sees a fresh database; profileWithoutNameIsRefused
	 * relies on it holding exactly one profile.
	 */
	@Before
	public void fresh() throws Exception {
		reset();
	}

	/** the application as at a first start */
	static void reset() throws Exception {
		resetApp();
		// Read only after resetApp, so both fields follow the instance it leaves rather than the
		// previous test's one.
		LA = LazyMediaApplication.getInstance();
		ms = LA.GetMediaStructure();
	}

	// --- bookmarks

	@Test
	public void bookmarksShowTabsPerTypeFilterByServerAndOpen() {
		// Two videos and one audio in the current profile; the last video has 2 articles, so it is
		// stored as a list rather than as a single article.
		bookmark(KINOLIVE, "101", "Северный ветер", TypeContent.video, 0);
		bookmark(BA7, "201", "Летние песни", TypeContent.audio, 0);
		bookmark(BA7, "103", "Морской патруль", TypeContent.video, 2);
		// setup runs the activity through create, start and resume; idle then lets its queued
		// loading finish before anything is read.
		ActivityBookmarks a = Robolectric.buildActivity(ActivityBookmarks.class).setup().get();
		idle();
		// The title carries the current profile's name in parentheses, and the subtitle shows no
		// single server while no filter is chosen.
		assertEquals("Избранное(Основной)", a.getSupportActionBar().getTitle());
		assertEquals("Все сервисы", a.getSupportActionBar().getSubtitle());
		// One tab per content type present, so only video and audio appear.
		assertEquals(List.of("Видео", "Аудио"), tabs(a));
		// The video tab shown first lists both servers' videos; titles sorts them, so the
		// expectation is alphabetical.
		assertEquals(List.of("Морской патруль", "Северный ветер"), titles(bookmarkGrid(a)));

		// Menu item ids are positions in serverList, which holds typeServer ordinals, so indexOf
		// of BA7's ordinal gives the id of BA7's filter item.
		shadowOf(a).clickMenuItem(a.serverList.indexOf(ms.Servers[BA7].typeServer.ordinal()));
		idle();
		assertEquals(ms.Servers[BA7].name, a.getSupportActionBar().getSubtitle());
		// Under BA7's filter the video tab keeps only BA7's video; KINOLIVE's video drops out.
		assertEquals(List.of("Морской патруль"), titles(bookmarkGrid(a)));

		// A bookmark with a nonzero article count opens ActivityArticlesList and passes that count
		// on.
		click(bookmarkGrid(a), "Морской патруль"); // a list of two articles
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityArticlesList.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getIntExtra("num_articles", 0));
		// Navigation item 1 is the audio tab, the second type bookmarked.
		a.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		click(bookmarkGrid(a), "Летние песни");
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityArticle.class.getName(), article.getComponent().getClassName());
		// Here the server goes out as the Servers index (6), not as the ordinal stored in the row.
		assertEquals(BA7, article.getIntExtra("server", -1));
		assertEquals("201", article.getStringExtra("id"));
	}

	/**
	 * Covers four kinds of deletion in turn: one cell by long press, the shown tab under a server
	 * filter, the filtered server's remaining rows, and everything.
	 */
	@Test
	public void bookmarkDeletedByLongPressAndClearedBySectionServerAndAll() {
		bookmark(KINOLIVE, "101", "Северный ветер", TypeContent.video, 0);
		bookmark(KINOLIVE, "102", "Ночной город", TypeContent.video, 0);
		bookmark(KINOLIVE, "201", "Летние песни", TypeContent.audio, 0);
		bookmark(BA7, "105", "Тайны океана", TypeContent.video, 0);
		bookmark(BA7, "202", "Джаз вечером", TypeContent.audio, 0);
		ActivityBookmarks a = Robolectric.buildActivity(ActivityBookmarks.class).setup().get();
		idle();
		// longPress also asserts that the press starts no activity, so the context dialog is the
		// only result.
		longPress(a, bookmarkGrid(a), "Северный ветер");
		pick("Удалить из избранного");
		// After Северный ветер is removed, the video tab holds KINOLIVE's Ночной город and BA7's
		// Тайны океана.
		assertEquals(List.of("Ночной город", "Тайны океана"), titles(bookmarkGrid(a)));

		shadowOf(a).clickMenuItem(a.serverList.indexOf(ms.Servers[KINOLIVE].typeServer.ordinal()));
		idle();
		shadowOf(a).clickMenuItem(R.id.im_bookmarks_delete_section); // KINOLIVE's videos
		// Deletion happens only on the dialog's positive button, which confirm presses.
		confirm();
		// KINOLIVE has no videos left, so under its filter the video tab disappears and the audio
		// tab becomes the one shown.
		assertEquals(List.of("Аудио"), tabs(a));
		assertEquals(List.of("Летние песни"), titles(bookmarkGrid(a)));
		// Removes KINOLIVE's last bookmark, its audio; the query below reads the whole table, so
		// BA7's two rows must be untouched.
		shadowOf(a).clickMenuItem(R.id.im_bookmarks_delete_server);
		confirm();
		assertEquals(List.of("Джаз вечером", "Тайны океана"), column("SELECT title FROM bookmarks"));
		shadowOf(a).clickMenuItem(R.id.im_bookmarks_delete_all);
		confirm();
		// With nothing stored, the subtitle switches to the empty message and the pager is hidden.
		assertEquals("Нет букмарков", a.getSupportActionBar().getSubtitle());
		assertEquals(View.GONE, a.findViewById(R.id.pager).getVisibility());
	}

	/**
	 * Checks that a deletion on tab 1 and a recreation keep tab 1 selected, so a later section
	 * delete hits the audio tab and not the video one.
	 */
	@Test
	public void bookmarkOfALaterTabDeletedAndThatTabKeptWhenTheDeviceTurns() {
		bookmark(KINOLIVE, "101", "Северный ветер", TypeContent.video, 0);
		bookmark(KINOLIVE, "201", "Летние песни", TypeContent.audio, 0);
		bookmark(BA7, "202", "Джаз вечером", TypeContent.audio, 0);
		ActivityController<ActivityBookmarks> c = Robolectric.buildActivity(ActivityBookmarks.class).setup();
		idle();
		// Tab 1 is audio, which holds KINOLIVE's and BA7's audio bookmarks.
		c.get().getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		longPress(c.get(), bookmarkGrid(c.get()), "Летние песни");
		pick("Удалить из избранного");
		// Only BA7's audio remains on this tab; the video on tab 0 is not touched.
		assertEquals(List.of("Джаз вечером"), titles(bookmarkGrid(c.get())));

		c.recreate(); // the device turned
		idle();
		ActivityBookmarks a = c.get();
		// The selected navigation index survives recreation, not just the data.
		assertEquals(1, a.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(List.of("Джаз вечером"), titles(bookmarkGrid(a)));
		shadowOf(a).clickMenuItem(R.id.im_bookmarks_delete_section); // the audio shown
		confirm();
		// The section delete removed BA7's audio, leaving only the video bookmark in the whole
		// table.
		assertEquals(List.of("Северный ветер"), column("SELECT title FROM bookmarks"));
	}

	// --- history

	@Test
	public void historyListsVisitsFiltersByServerAndOpensThem() {
		// Visits go into one grid without tabs; Морской патруль has 2 articles, so it opens as a
		// list.
		visit(KINOLIVE, "101", "Северный ветер", 0);
		visit(BA7, "103", "Морской патруль", 2);
		visit(BA7, "201", "Летние песни", 0);
		ActivityHistory h = Robolectric.buildActivity(ActivityHistory.class).setup().get();
		idle();
		assertEquals("История(Основной)", h.getSupportActionBar().getTitle());
		assertEquals("Все сервисы", h.getSupportActionBar().getSubtitle());
		// All three visits of both servers show while no filter is chosen; sorted by titles.
		assertEquals(List.of("Летние песни", "Морской патруль", "Северный ветер"), titles(h.gridView));

		shadowOf(h).clickMenuItem(h.serverList.indexOf(ms.Servers[BA7].typeServer.ordinal()));
		idle();
		assertEquals(ms.Servers[BA7].name, h.getSupportActionBar().getSubtitle());
		assertEquals(List.of("Летние песни", "Морской патруль"), titles(h.gridView));
		click(h.gridView, "Морской патруль");
		Intent list = shadowOf(h).getNextStartedActivity();
		assertEquals(ActivityArticlesList.class.getName(), list.getComponent().getClassName());
		// visit stores no content type, so the list opened from history gets TypeContent.unknow
		// rather than a real type.
		assertEquals(TypeContent.unknow.ordinal(), list.getIntExtra("type_content", -1));
		click(h.gridView, "Летние песни");
		Intent article = shadowOf(h).getNextStartedActivity();
		assertEquals(ActivityArticle.class.getName(), article.getComponent().getClassName());
		// A visit with no articles opens ActivityArticle with the site id.
		assertEquals("201", article.getStringExtra("id"));
	}

	@Test
	public void historyVisitDeletedAndClearedByServerAndAll() {
		visit(KINOLIVE, "101", "Северный ветер", 0);
		visit(KINOLIVE, "102", "Ночной город", 0);
		visit(BA7, "201", "Летние песни", 0);
		ActivityHistory h = Robolectric.buildActivity(ActivityHistory.class).setup().get();
		idle();
		// Ночной город is KINOLIVE's second visit; only that row goes.
		longPress(h, h.gridView, "Ночной город");
		pick("Удалить из истории");
		assertEquals(List.of("Летние песни", "Северный ветер"), titles(h.gridView));
		shadowOf(h).clickMenuItem(h.serverList.indexOf(ms.Servers[KINOLIVE].typeServer.ordinal()));
		idle();
		// With KINOLIVE's filter on, this removes KINOLIVE's remaining visit; the grid then shows
		// only BA7's.
		shadowOf(h).clickMenuItem(R.id.im_history_delete_server);
		confirm();
		assertEquals(List.of("Летние песни"), titles(h.gridView));
		shadowOf(h).clickMenuItem(R.id.im_history_delete_all);
		confirm();
		assertEquals("Пустая история", h.getSupportActionBar().getSubtitle());
		// The table itself is emptied too, not just the grid.
		assertEquals(0, column("SELECT title FROM history").size());
	}

	// --- profiles

	@Test
	public void profileMadeWithFoldersAndHiddenServiceIsListed() {
		// addProfile clicks the add item on the profiles screen and builds the editor from the
		// intent it starts, as a new profile.
		ActivityProfileEdit e = addProfile(Robolectric.buildActivity(ActivityProfiles.class).setup().get());
		name(e, "Дети");
		String[] folders = {"video", "audio", "text", "app"};
		int[] buttons = {R.id.folder_video, R.id.folder_audio, R.id.folder_text, R.id.folder_app};
		// Each folder button starts the folder picker for a result; pickFolder runs the picker on
		// that same request, and receiveResult hands its answer back to the editor as the system
		// would.
		for (int i = 0; i < 4; i++) {
			e.findViewById(buttons[i]).performClick();
			ShadowActivity.IntentForResult request = shadowOf(e).getNextStartedActivityForResult();
			shadowOf(e).receiveResult(request.intent, Activity.RESULT_OK, pickFolder(request.intent, folders[i]));
		}
		// The button shows the chosen folder, a new subfolder made in the default download path.
		assertEquals(Profile.DEFAULT_DAWNLOAD_PATH + "/audio", ((TextView) e.findViewById(R.id.folder_audio)).getText().toString());
		// Unticking KINOLIVE's whole group hides that service in this profile.
		checkGroup(e.contentProfileAdapter.fragmentProfileServices, KINOLIVE, false);
		shadowOf(e).clickMenuItem(R.id.im_ok);
		assertTrue(e.isFinishing());

		// The column order follows the folders array, so column i is checked against folders[i]
		// and column 4 holds the hidden services.
		Cursor c = LA.GetDBHelper().database.rawQuery("SELECT path_video,path_audio,path_text,path_application,hide_services FROM profiles WHERE name='Дети'", null);
		assertTrue(c.moveToFirst());
		for (int i = 0; i < 4; i++)
			assertEquals(Profile.DEFAULT_DAWNLOAD_PATH + "/" + folders[i], c.getString(i));
		// hide_services must hold exactly what hideAll(KINOLIVE) yields for one unticked group.
		assertEquals(hideAll(KINOLIVE), c.getString(4));
		c.close();
		// (Robolectric keeps managed cursors to itself, so the list is not requeried on return: opened anew)
		assertEquals(List.of("Дети", "Основной"), rows(Robolectric.buildActivity(ActivityProfiles.class).setup().get().getListView()));
	}

	@Test
	public void profileWithoutNameIsRefused() {
		// Spaces only count as no name.
		ActivityProfileEdit e = addProfile(Robolectric.buildActivity(ActivityProfiles.class).setup().get());
		name(e, "  ");
		shadowOf(e).clickMenuItem(R.id.im_ok);
		assertEquals("Не определено наименование профиля", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		// The refused profile writes no row, so the table still holds just the main profile.
		assertEquals(1, column("SELECT name FROM profiles").size());
	}

	@Test
	public void profileDeletedWithItsBookmarksButMainProfileIsNot() {
		long kids = makeProfile("Дети");
		// bookmark reads CurrentProfile, so this bookmark is stored under the new profile;
		// switching back to 0 leaves the screens on the main profile.
		LA.GetSetting().SetProfile(kids); // as the main screen's profile choice
		bookmark(KINOLIVE, "101", "Северный ветер", TypeContent.video, 0);
		LA.GetSetting().SetProfile(0);
		ActivityProfiles p = Robolectric.buildActivity(ActivityProfiles.class).setup().get();
		// The main profile, id 0, cannot be deleted: its menu lacks the delete item, and editing
		// it passes id 0.
		assertFalse(contextMenu(p.getListView(), "Основной").contains("Удалить профиль"));
		pick("Изменить профиль");
		assertEquals(0L, shadowOf(p).getNextStartedActivity().getLongExtra("id", -1));
		assertTrue(contextMenu(p.getListView(), "Дети").contains("Удалить профиль"));
		pick("Удалить профиль");
		assertEquals(List.of("Основной"), rows(p.getListView()));
		// The only bookmark belonged to the deleted profile, so an empty table shows its bookmarks
		// went with it.
		assertEquals(0, column("SELECT title FROM bookmarks").size());
	}

	@Test
	public void hiddenServiceOfCurrentProfileLeavesDrawer() {
		ActivityController<ActivityMain> c = launchMain();
		ActivityMain main = c.get();
		GridView tiles = (GridView) main.findViewById(R.id.grid);
		// The first start page tile starts the profile editor for a result; the test builds that
		// editor from the same intent.
		tiles.performItemClick(tiles.getChildAt(0), 0, -3); // the profile tile
		ActivityProfileEdit e = editProfile(shadowOf(main).getNextStartedActivityForResult().intent).get();
		assertEquals("Основной", e.getSupportActionBar().getSubtitle());
		checkGroup(e.contentProfileAdapter.fragmentProfileServices, KINOLIVE, false);
		shadowOf(e).clickMenuItem(R.id.im_ok);
		// Pausing and resuming the main screen stand for returning from the editor; the drawer is
		// checked after it.
		c.pause().resume();
		// controls is indexed by the Servers index, so the hidden KINOLIVE entry is gone while BA7
		// stays.
		assertEquals(View.GONE, main.controls[KINOLIVE].getVisibility());
		assertEquals(View.VISIBLE, main.controls[BA7].getVisibility());
	}

	@Test
	public void hiddenSectionsSurviveRecreatingTheProfileScreen() {
		ActivityController<ActivityProfileEdit> c = editProfile(new Intent().putExtra("id", 0L));
		checkGroup(c.get().contentProfileAdapter.fragmentProfileServices, KINOLIVE, false);
		// The unticked group must survive recreation, since the row saved after it still names
		// KINOLIVE as hidden.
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
		// Navigation item 2 is the start page tab.
		e.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		FragmentProfileStartpage f = e.contentProfileAdapter.fragmentProfileStartpage;
		// Adds one section and one list of sections, named in lower case.
		addStartpageItems(e, "мультики");
		ec.pause().resume(); // back from the item screen
		idle();
		List<String> shown = rows(f.list);
		// Both items are stored under the edited profile; the profile<>0 filter leaves out the
		// main profile's own items.
		assertEquals(2, shown.size());
		assertEquals(List.of(kids, kids), column("SELECT profile FROM startpage WHERE profile<>0").stream().map(Long::valueOf).toList());

		// The second row's up button swaps it with the first.
		f.list.getChildAt(1).findViewById(R.id.btn_up).performClick();
		idle();
		assertEquals(List.of(shown.get(1), shown.get(0)), rows(f.list));
		// The list shows the entered name with a capital first letter.
		contextMenu(f.list, "Мультики");
		pick("Удалить");
		assertEquals(List.of(shown.get(1)), rows(f.list));
		// The fragment's cursor is kept so the test can check the next resume closes it.
		Cursor read = f.cursor;
		ec.pause().resume(); // the rows read anew, the former read let go
		idle();
		// The resume read the rows anew and closed the previous cursor; the deletion stays.
		assertTrue(read.isClosed());
		assertEquals(List.of(shown.get(1)), rows(f.list));
	}

	@Test
	public void startpageItemsOfNewProfileLandInItWhenSaved() {
		ActivityProfileEdit left = addProfile(Robolectric.buildActivity(ActivityProfiles.class).setup().get());
		left.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		addStartpageItems(left, "брошенное");
		// Items added in an editor closed without saving must not end up under any profile, as the
		// query below checks.
		left.finish(); // closed without saving

		ActivityProfileEdit e = addProfile(Robolectric.buildActivity(ActivityProfiles.class).setup().get());
		name(e, "Гость");
		e.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		addStartpageItems(e, "гостевое");
		shadowOf(e).clickMenuItem(R.id.im_ok);
		long guest = Long.parseLong(column("SELECT _id FROM profiles WHERE name='Гость'").get(0));
		// Only the saved profile's two items carry a nonzero profile, so the abandoned ones landed
		// nowhere.
		assertEquals(List.of(guest, guest), column("SELECT profile FROM startpage WHERE profile<>0").stream().map(Long::valueOf).toList());
		// type_rec=1 marks the list of sections; its name is stored with a capital first letter.
		assertEquals(List.of("Гостевое"), column("SELECT name FROM startpage WHERE type_rec=1 AND profile=" + guest));
	}

	@Test
	public void pageOfListsHidesTheGalleryOfEachSectionThatFails() {
		ActivityMain main = launchMain().get(); // the stand-in sites not started: no list loads
		// Galleries are tagged with their server's Servers index; waitFor polls until every
		// gallery tagged 3 or 4 is GONE, and the test fails if that never happens.
		clickStartpageTile(main, "Мультфильмы"); // two sections each of services 3 and 4 among others
		ViewGroup rows = (ViewGroup) content(main, FragmentStartpageList.class).getView().findViewById(R.id.content);
		waitFor(() -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				View g = rows.getChildAt(i).findViewById(R.id.gallery);
				if (((Integer) g.getTag() == 3 || (Integer) g.getTag() == 4) && g.getVisibility() != View.GONE)
					return false;
			}
			return true;
		});
	}

	// --- helpers

	/** adds a section ("Раздел") and a list of sections ("Список разделов") on a profile's start page tab */
	static void addStartpageItems(ActivityProfileEdit e, String listName) {
		// The add item offers the item kinds; a section is chosen by server name, then the first
		// of that server's full section list.
		shadowOf(e).clickMenuItem(R.id.im_add);
		pick("Раздел");
		pick(ms.Servers[BA7].name);
		pick(ms.Servers[BA7].GetFullListSections(e)[0]);

		shadowOf(e).clickMenuItem(R.id.im_add);
		pick("Список разделов");
		// Choosing a list of sections starts ActivityStartpageItemEdit; the test builds it from
		// that started intent.
		ActivityStartpageItemEdit item = Robolectric.buildActivity(ActivityStartpageItemEdit.class, shadowOf(e).getNextStartedActivity()).setup().get();
		idle();
		// Ticks KINOLIVE's group so the list has sections; the first OK is then refused because
		// the name is still empty.
		checkGroup(item.fragmentProfileServices, KINOLIVE, true);
		shadowOf(item).clickMenuItem(R.id.im_ok);
		assertEquals("Не определено наименование списка", ShadowToast.getTextOfLatestToast());
		((TextView) item.findViewById(R.id.name)).setText(listName);
		shadowOf(item).clickMenuItem(R.id.im_ok);
		// With a name given, OK closes the item screen.
		assertTrue(item.isFinishing());
	}

	/** as the article screens store a bookmark */
	static void bookmark(int server, String id, String title, TypeContent type, int articles) {
		// Stored under the settings' CurrentProfile, so whichever profile SetProfile chose gets
		// the bookmark; the server goes in as its typeServer ordinal and the thumbnail address is
		// built from the id.
		LA.GetDBHelper().SetBookmark(ms.Servers[server].typeServer.ordinal(), LA.GetSetting().CurrentProfile, id, title,
				"http://www.7ba.ru/img/" + id + ".jpg", type.ordinal(), articles);
	}

	/** as the article screens store a visit */
	static void visit(int server, String id, String title, int articles) {
		// Same profile and server rules as bookmark; a visit stores no content type.
		LA.GetDBHelper().AddToHistory(ms.Servers[server].typeServer.ordinal(), LA.GetSetting().CurrentProfile, id, title,
				"http://www.7ba.ru/img/" + id + ".jpg", articles);
	}

	/** the first column of a query, sorted */
	static List<String> column(String sql) {
		// Every value is read as a string, so numeric columns come back as text that callers parse
		// with Long.valueOf.
		List<String> values = new ArrayList<String>();
		Cursor c = LA.GetDBHelper().database.rawQuery(sql, null);
		while (c.moveToNext())
			values.add(c.getString(0));
		c.close();
		// Sorting makes the result independent of the order SQL returns rows in.
		Collections.sort(values);
		return values;
	}

	static ActivityProfileEdit addProfile(ActivityProfiles p) {
		shadowOf(p).clickMenuItem(R.id.im_add_profile);
		// Built from the intent the add item started, so the editor opens as a new profile.
		return editProfile(shadowOf(p).getNextStartedActivity()).get();
	}

	static ActivityController<ActivityProfileEdit> editProfile(Intent intent) {
		// The controller is returned so tests can recreate, pause or resume the editor.
		ActivityController<ActivityProfileEdit> c = Robolectric.buildActivity(ActivityProfileEdit.class, intent).setup();
		idle();
		return c;
	}

	static void name(Activity a, String name) {
		((EditText) a.findViewById(R.id.name)).setText(name);
	}

	/** a profile made on the profile screens; its id */
	static long makeProfile(String name) {
		ActivityProfileEdit e = addProfile(Robolectric.buildActivity(ActivityProfiles.class).setup().get());
		name(e, name);
		// OK saves the profile only when the name is not blank.
		shadowOf(e).clickMenuItem(R.id.im_ok);
		// The id is read back by name, so get(0) is this profile only while no other profile
		// shares the name.
		return Long.parseLong(column("SELECT _id FROM profiles WHERE name='" + name + "'").get(0));
	}

	/** ticks or unticks a server's whole group on a services page */
	static void checkGroup(FragmentProfileServices f, int server, boolean on) {
		// The group's row is built by the adapter itself for the group at the server's index;
		// clicking only when its state differs makes the call repeatable.
		CheckBox box = (CheckBox) f.adapter.getGroupView(server, false, null, f.expList).findViewById(R.id.active_group);
		if (box.isChecked() != on)
			box.performClick();
	}

	/** the folder picker's answer: a new folder made in its start folder with its own dialog, then chosen */
	static Intent pickFolder(Intent request, String name) {
		// Built from the editor's request, so the picker opens in the folder that request names.
		ActivitySelectDir d = Robolectric.buildActivity(ActivitySelectDir.class, request).setup().get();
		shadowOf(d).clickMenuItem(R.id.im_addfolder);
		// The new-folder dialog's custom view holds the name field as its first child.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
		// Confirming creates the folder, which then appears in the listing.
		confirm();
		ListView list = d.getListView();
		// Folders are listed in brackets under the "directory" key; the row matching the new
		// folder is clicked to choose it.
		for (int i = 0; i < list.getCount(); i++)
			if (("[ " + name + " ]").equals(((Map<?, ?>) list.getItemAtPosition(i)).get("directory")))
				list.performItemClick(null, i, i);
		shadowOf(d).clickMenuItem(R.id.im_ok);
		assertTrue(d.isFinishing());
		// The result intent is what the editor receives through receiveResult.
		return shadowOf(d).getResultIntent();
	}

	static List<String> tabs(SherlockFragmentActivity a) {
		List<String> t = new ArrayList<String>();
		// Tab texts in the action bar's order.
		for (int i = 0; i < a.getSupportActionBar().getTabCount(); i++)
			t.add(a.getSupportActionBar().getTabAt(i).getText().toString());
		return t;
	}

	/** the grid of the page shown */
	static GridView bookmarkGrid(ActivityBookmarks a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Asks the bookmarks adapter for the fragment at the pager's current position, so the grid
		// read is the one shown.
		FragmentBookmarksServer f = (FragmentBookmarksServer) a.bookmarksAdapter.instantiateItem(pager, pager.getCurrentItem());
		return (GridView) f.getView().findViewById(R.id.list);
	}

	/** the titles shown in a grid's cells, sorted */
	static List<String> titles(GridView grid) {
		// rows returns a fresh list, so sorting it leaves the grid alone.
		List<String> t = rows(grid);
		Collections.sort(t);
		return t;
	}

	/** the titles shown in a list's rows */
	static List<String> rows(AdapterView<?> list) {
		List<String> t = new ArrayList<String>();
		// Only laid-out children are read, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++)
			t.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return t;
	}

	static View cell(AdapterView<?> grid, String title) {
		// The title is the assertion message, so a missing cell names itself.
		int i = rows(grid).indexOf(title);
		assertTrue(title, i >= 0);
		return grid.getChildAt(i);
	}

	static void click(AdapterView<?> grid, String title) {
		View v = cell(grid, title);
		// The click passes the cell's adapter position and item id, as a touch would.
		int pos = grid.getPositionForView(v);
		grid.performItemClick(v, pos, grid.getItemIdAtPosition(pos));
	}

	/** a long press by touch on a cell; lifting the finger opens nothing */
	static void longPress(Activity a, AdapterView<?> grid, String title) {
		// The press goes through SiteDriver's own long press on the cell view.
		SiteDriver.longPress(grid, cell(grid, title));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** opens a row's context menu as a long press does; the menu's items */
	static List<String> contextMenu(ListView list, String title) {
		// showContextMenuForChild returns true only when a menu opened; dialogItems then reads its
		// entries.
		assertTrue(list.showContextMenuForChild(cell(list, title)));
		idle();
		return dialogItems();
	}

	static void confirm() {
		// Presses the positive button of the most recent dialog.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets the work posted by the click finish before the caller asserts.
		idle();
	}
}
