package com.dordetro.lazymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetro.lib.ExtendedGallery;
import com.dordetro.mediamodel.MediaArticlePreview;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaListAdapter;
import com.dordetro.mediamodel.MediaStructure;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubSites;

/**
 * The main screen's jobs, with ActivityMain launched as the manifest launches it and the lists
 * read from the stand-in sites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActivityMainTest {
	static final int KINOLIVE = 8; // index in MediaStructure.Servers
	static final int BA7 = 6;

	ActivityController<? extends Activity> controller;
	ActivityMain main;
	MediaStructure ms;

	@Before
	public void launch() throws Exception {
		StubSites.start();
		// The application keeps its database and settings in static fields, which outlive a
		// Robolectric test; each test starts from a fresh database.
		for (String name : new String[] {"dbHelper", "setting"}) {
			Field f = LazyMediaApplication.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		main = (ActivityMain) controller.get();
		ms = LazyMediaApplication.getInstance().GetMediaStructure();
		idle();
		// the what's-new page opened at the first start
		assertEquals(ActivityInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// --- start page and drawer

	@Test
	public void startPageShowsShortcutAndStoredTiles() {
		GridView grid = (GridView) main.findViewById(R.id.grid);
		assertEquals(3 + 13, grid.getAdapter().getCount()); // profile, history, bookmarks + seeded rows
		List<String> shown = shownTexts();
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Основной", "История", "Избранное", "Аудиокниги")));
		assertEquals("LazyMedia", main.getSupportActionBar().getTitle());
	}

	@Test
	public void drawerSectionListsItsItemsFromTheSite() {
		main.controls[KINOLIVE].performClick();
		main.findViewById(Utils.DecodeIDSection(KINOLIVE, 0, 0)).performClick();
		FragmentList list = (FragmentList) waitForContent(FragmentList.class);
		List<String> titles = waitForTitles((MediaListAdapter) ((GridView) list.getView().findViewById(R.id.list)).getAdapter());
		assertTrue(titles.toString(), titles.get(0).startsWith("Северный ветер"));
		assertEquals("KINO-LIVE", main.getSupportActionBar().getTitle());
	}

	@Test
	public void pageOfListsShowsAGalleryPerSection() {
		clickStartpageTile("Музыка"); // 90100|130100|30100|20100|40100|10100|
		FragmentStartpageList page = (FragmentStartpageList) waitForContent(FragmentStartpageList.class);
		ViewGroup rows = (ViewGroup) page.getView().findViewById(R.id.content);
		assertEquals(6, rows.getChildCount());
		MediaListAdapter ba7 = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			ExtendedGallery g = (ExtendedGallery) rows.getChildAt(i).findViewById(R.id.gallery);
			if ((Integer) g.getTag() == BA7)
				ba7 = (MediaListAdapter) g.getAdapter();
		}
		List<String> titles = waitForTitles(ba7);
		assertTrue(titles.toString(), titles.get(0).startsWith("Летние песни"));
	}

	// --- search

	@Test
	public void searchResultOpensAllServicesServerOrSectionResults() {
		shadowOf(main).clickMenuItem(MediaConstants.MENU_ID_SEARCH);
		search("ветер");
		assertTrue(waitForContent(FragmentSearch.class) instanceof FragmentSearch);
		assertEquals("поиск: ветер", main.getSupportActionBar().getSubtitle());

		startSearch(KINOLIVE, -1, -1);
		search("ветер");
		FragmentList server = (FragmentList) waitForContent(FragmentList.class);
		assertEquals(KINOLIVE, server.ServerIndex);
		assertEquals(-1, server.SectionIndex);
		assertEquals("ветер", server.searchText);

		int sectionServer = firstServerWithSectionSearch();
		startSearch(sectionServer, 0, 1);
		search("ночной");
		FragmentList section = (FragmentList) waitForContent(FragmentList.class);
		assertEquals(sectionServer, section.ServerIndex);
		assertEquals(1, section.SectionIndex);
		assertEquals("поиск: ночной", main.getSupportActionBar().getSubtitle());
	}

	@Test
	public void emptySearchTextIsRefused() {
		shadowOf(main).clickMenuItem(MediaConstants.MENU_ID_SEARCH);
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.search_text)).setText("   ");
		search.findViewById(R.id.search).performClick();
		assertEquals("Не определена поисковая фраза", ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());
	}

	@Test
	public void allServicesSearchHidesServicesThatFindNothing() {
		shadowOf(main).clickMenuItem(MediaConstants.MENU_ID_SEARCH);
		search("Старый дом"); // a book: the video sites find nothing
		FragmentSearch result = (FragmentSearch) waitForContent(FragmentSearch.class);
		final ExtendedGallery kinolive = galleryOf(result, KINOLIVE);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return kinolive.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, kinolive.getVisibility());
	}

	// --- profiles

	@Test
	public void hiddenServiceLeavesDrawerAndAllServicesSearch() {
		// as ActivityProfileEdit saves the current profile
		ContentValues cv = new ContentValues();
		cv.put("hide_services", hideAll(KINOLIVE));
		LazyMediaApplication.getInstance().GetDBHelper().database.update("profiles", cv, "_id=0", null);
		LazyMediaApplication.getInstance().SetProfileReload();
		controller.pause().resume();

		assertEquals(View.GONE, main.controls[KINOLIVE].getVisibility());
		assertFalse(main.ServerIsVisible(KINOLIVE));
		assertTrue(main.ServerIsVisible(BA7));
		shadowOf(main).clickMenuItem(MediaConstants.MENU_ID_SEARCH);
		search("ветер");
		FragmentSearch result = (FragmentSearch) waitForContent(FragmentSearch.class);
		assertNull(galleryOf(result, KINOLIVE));
		assertEquals(ms.Servers.length - 1, ((ViewGroup) result.getView().findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void switchingProfileChangesDrawerAndStartPage() {
		ContentValues cv = new ContentValues();
		cv.put("name", "Дети");
		cv.put("hide_services", hideAll(KINOLIVE));
		long id = LazyMediaApplication.getInstance().GetDBHelper().database.insert("profiles", null, cv);
		cv = new ContentValues();
		cv.put("profile", id);
		cv.put("type_rec", 2);
		cv.put("data", "130100");
		LazyMediaApplication.getInstance().GetDBHelper().database.insert("startpage", null, cv);

		shadowOf(main).clickMenuItem(MediaConstants.SUBMENU_ID_PROFILES);
		pickInLatestDialog("Дети");

		assertEquals(id, LazyMediaApplication.getInstance().GetSetting().CurrentProfile);
		assertFalse(main.ServerIsVisible(KINOLIVE));
		assertEquals(3 + 1, ((GridView) main.findViewById(R.id.grid)).getAdapter().getCount());
		assertTrue(shownTexts().contains("Дети"));
	}

	// --- options

	@Test
	public void optionsOpenSearchSettingsProfilesHistoryAndBookmarks() {
		assertOpens(MediaConstants.MENU_ID_SEARCH, ActivitySearch.class);
		assertOpens(MediaConstants.MENU_ID_PREFERENCE, ActivityPreference.class);
		assertOpens(MediaConstants.SUBMENU_ID_HISTORY, ActivityHistory.class);
		assertOpens(MediaConstants.SUBMENU_ID_BOOKMARKS, ActivityBookmarks.class);
		shadowOf(main).clickMenuItem(MediaConstants.SUBMENU_ID_PROFILES);
		pickInLatestDialog("Управление профилями");
		assertEquals(ActivityProfiles.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// --- helpers

	private void assertOpens(int menuId, Class<?> activity) {
		shadowOf(main).clickMenuItem(menuId);
		assertEquals(activity.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** the search dialog as a fragment of the main screen starts it */
	private void startSearch(int server, int group, int section) {
		Intent intent = new Intent(main, ActivitySearch.class);
		intent.putExtra("server", server);
		intent.putExtra("group", group);
		intent.putExtra("section", section);
		main.startActivityForResult(intent, 100);
	}

	/** runs the ActivitySearch the main screen started, searches text and returns its result */
	private void search(String text) {
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, request).setup().get();
		((EditText) search.findViewById(R.id.search_text)).setText(text);
		search.findViewById(R.id.search).performClick();
		shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		idle();
	}

	private int firstServerWithSectionSearch() {
		for (int i = 0; i < ms.Servers.length; i++)
			if (ms.Servers[i].RuleSearchSection != null && ms.Servers[i].GroupSections[0].Sections.length > 1)
				return i;
		throw new AssertionError("no server searches sections");
	}

	/** the type-coded ids of all the server's sections, as ProfileServicesAdapter writes them */
	private String hideAll(int server) {
		StringBuilder hide = new StringBuilder();
		MediaStructure.Server s = ms.Servers[server];
		for (int g = 0; g < s.GroupSections.length; g++)
			for (int i = 0; i < s.GroupSections[g].Sections.length; i++)
				hide.append(Utils.DecodeIDSection(s.typeServer.ordinal(), s.GroupSections[g].typeContent.ordinal(), i)).append('|');
		return hide.toString();
	}

	private void clickStartpageTile(String name) {
		GridView grid = (GridView) main.findViewById(R.id.grid);
		Cursor c = ((android.widget.CursorAdapter) grid.getAdapter()).getCursor();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			if (name.equals(c.getString(c.getColumnIndex("name")))) {
				grid.performItemClick(null, i, c.getLong(c.getColumnIndex("_id")));
				idle();
				return;
			}
		}
		throw new AssertionError("no tile " + name);
	}

	private void pickInLatestDialog(String item) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		for (int i = 0; i < list.getCount(); i++)
			if (item.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		throw new AssertionError("no item " + item);
	}

	private ExtendedGallery galleryOf(FragmentSearch result, int server) {
		ViewGroup rows = (ViewGroup) result.getView().findViewById(R.id.content);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ExtendedGallery g = (ExtendedGallery) rows.getChildAt(i).findViewById(R.id.gallery);
			if ((Integer) g.getTag() == server)
				return g;
		}
		return null;
	}

	private Fragment waitForContent(final Class<?> type) {
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frameContainer));
			}
		});
		return main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
	}

	private List<String> waitForTitles(final MediaListAdapter adapter) {
		final List<String> titles = new ArrayList<String>();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				titles.clear();
				for (MediaArticlePreview p : new ArrayList<MediaArticlePreview>(adapter.GetAdapterList()))
					if (p != null)
						titles.add(p.title);
				return !titles.isEmpty();
			}
		});
		return titles;
	}

	private List<String> shownTexts() {
		List<String> texts = new ArrayList<String>();
		collectTexts(main.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View v, List<String> texts) {
		if (!v.isShown())
			return;
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** runs the main looper until done, the sites answering on their own threads (20 s at most) */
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
	}
}
