/*
 * Exercises ActivityMain through its start page grid, drawer sections, search, profiles and
 * options menu, with lists loaded from the sites StubSites serves. Each test runs StubSites.start,
 * resetApp and launchMain in that order, so the database holds only its seeded rows and main,
 * controller and the media structure ms are fresh. Results are read from views, the fragment in
 * the content frame, the action bar, started intents and dialog items. waitFor and waitForTitles
 * poll until a background load has filled an adapter or changed a view.
 */
package com.dordetro.lazymedia;

import static com.dordetro.mediamodel.SiteDriver.clickStartpageTile;
import static com.dordetro.mediamodel.SiteDriver.content;
import static com.dordetro.mediamodel.SiteDriver.dialogItems;
import static com.dordetro.mediamodel.SiteDriver.hideAll;
import static com.dordetro.mediamodel.SiteDriver.launchMain;
import static com.dordetro.mediamodel.SiteDriver.longPress;
import static com.dordetro.mediamodel.SiteDriver.pick;
import static com.dordetro.mediamodel.SiteDriver.resetApp;
import static com.dordetro.mediamodel.SiteDriver.searchFrom;
import static com.dordetro.mediamodel.SiteDriver.texts;
import static com.dordetro.mediamodel.SiteDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dordetro.lib.ExtendedGallery;
import com.dordetro.mediamodel.MediaArticlePreview;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaListAdapter;
import com.dordetro.mediamodel.MediaStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.StubSites;

/**
 * The main screen's jobs, with ActivityMain launched as the manifest launches it and the lists
 * read from the stand-in sites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActivityMainTest {
	/**
	 * The same index selects a drawer button in main.controls and matches the tag of a gallery
	 * row.
	 */
	static final int KINOLIVE = 8; // index in MediaStructure.Servers
	static final int BA7 = 6;

	ActivityController<ActivityMain> controller;
	ActivityMain main;
	MediaStructure ms;

	@Before
	public void launch() throws Exception {
		StubSites.start();
		resetApp(); // each test starts from a fresh database
		controller = launchMain(); // as the manifest launches it; the what's-new page opened at the first start
		main = controller.get();
		ms = LazyMediaApplication.getInstance().GetMediaStructure();
	}

	// --- start page and drawer

	@Test
	public void startPageShowsShortcutAndStoredTiles() {
		GridView grid = (GridView) main.findViewById(R.id.grid);
		assertEquals(3 + 13, grid.getAdapter().getCount()); // profile, history, bookmarks + seeded rows
		List<String> shown = texts(main.getWindow().getDecorView(), true);
		// The shown texts hold the profile name, the two shortcuts and a stored tile's title.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Основной", "История", "Избранное", "Аудиокниги")));
		assertEquals("LazyMedia", main.getSupportActionBar().getTitle());
	}

	@Test
	public void longPressOnTileShowsItsMenuAndOpensNothing() {
		GridView grid = (GridView) main.findViewById(R.id.grid);
		longPress(grid, grid.getChildAt(3)); // "Новинки видео", the first stored tile: a page of lists
		assertEquals(List.of("Новый", "Изменить", "Удалить"), dialogItems());
		// The content frame still holds the start page, so the long press opened nothing.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentStartpage);
	}

	@Test
	public void drawerSectionListsItsItemsFromTheSite() {
		// Opens the server's drawer group, then clicks the view whose id EncodeIDSection builds
		// for group 0, section 0.
		main.controls[KINOLIVE].performClick();
		main.findViewById(Utils.EncodeIDSection(KINOLIVE, 0, 0)).performClick();
		FragmentList list = (FragmentList) content(main, FragmentList.class);
		GridView grid = (GridView) list.getView().findViewById(R.id.list);
		// Titles come from a background load, so this polls until the adapter has some.
		List<String> titles = waitForTitles((MediaListAdapter) grid.getAdapter());
		assertTrue(titles.toString(), titles.get(0).startsWith("Северный ветер"));
		assertEquals("KINO-LIVE", main.getSupportActionBar().getTitle());
		// a long press offers the title's phrases to search for, and opens no article
		longPress(grid, grid.getChildAt(0));
		assertEquals("Северный ветер", dialogItems().get(0));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void pageOfListsShowsAGalleryPerSection() {
		clickStartpageTile(main, "Музыка"); // 90100|130100|30100|20100|40100|10100|
		FragmentStartpageList page = (FragmentStartpageList) content(main, FragmentStartpageList.class);
		ViewGroup rows = (ViewGroup) page.getView().findViewById(R.id.content);
		// Six rows, as many as the entries the tile lists.
		assertEquals(6, rows.getChildCount());
		MediaListAdapter ba7 = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each row's gallery carries the server index as its tag, which is how the BA7 row is
			// found.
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
		// Searching with no server given lands in FragmentSearch, the all-services result.
		shadowOf(main).clickMenuItem(MediaConstants.MENU_ID_SEARCH);
		searchFrom(main, "ветер");
		assertTrue(content(main, FragmentSearch.class) instanceof FragmentSearch);
		assertEquals("поиск: ветер", main.getSupportActionBar().getSubtitle());

		// A server with group and section -1 gives a FragmentList for that server with no section.
		startSearch(KINOLIVE, -1, -1);
		searchFrom(main, "ветер");
		FragmentList server = (FragmentList) content(main, FragmentList.class);
		assertEquals(KINOLIVE, server.ServerIndex);
		assertEquals(-1, server.SectionIndex);
		assertEquals("ветер", server.searchText);

		// Needs a server whose search can target a section and whose first group has more than
		// one, so that section 1 exists.
		int sectionServer = firstServerWithSectionSearch();
		startSearch(sectionServer, 0, 1);
		searchFrom(main, "ночной");
		FragmentList section = (FragmentList) content(main, FragmentList.class);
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
		// Video galleries must hide themselves once their search returns nothing; the check waits
		// for that.
		searchFrom(main, "Старый дом"); // a book: the video sites find nothing
		FragmentSearch result = (FragmentSearch) content(main, FragmentSearch.class);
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
		// Stores the value hideAll returns for KINOLIVE.
		cv.put("hide_services", hideAll(KINOLIVE));
		// Row _id 0 is the profile the main screen uses after the reset.
		LazyMediaApplication.getInstance().GetDBHelper().database.update("profiles", cv, "_id=0", null);
		// SetProfileReload marks the profile for reload, and pause then resume makes the activity
		// apply it.
		LazyMediaApplication.getInstance().SetProfileReload();
		controller.pause().resume();

		assertEquals(View.GONE, main.controls[KINOLIVE].getVisibility());
		assertFalse(main.ServerIsVisible(KINOLIVE));
		assertTrue(main.ServerIsVisible(BA7));
		shadowOf(main).clickMenuItem(MediaConstants.MENU_ID_SEARCH);
		searchFrom(main, "ветер");
		FragmentSearch result = (FragmentSearch) content(main, FragmentSearch.class);
		assertNull(galleryOf(result, KINOLIVE));
		// One search row for each visible server: all but the hidden one.
		assertEquals(ms.Servers.length - 1, ((ViewGroup) result.getView().findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void switchingProfileChangesDrawerAndStartPage() {
		ContentValues cv = new ContentValues();
		cv.put("name", "Дети");
		cv.put("hide_services", hideAll(KINOLIVE));
		// The new profile's id is the inserted row id.
		long id = LazyMediaApplication.getInstance().GetDBHelper().database.insert("profiles", null, cv);
		cv = new ContentValues();
		// One stored tile for the new profile, so its start page has the three shortcuts plus one.
		cv.put("profile", id);
		cv.put("type_rec", 2);
		cv.put("data", "130100");
		LazyMediaApplication.getInstance().GetDBHelper().database.insert("startpage", null, cv);

		shadowOf(main).clickMenuItem(MediaConstants.SUBMENU_ID_PROFILES);
		// Chooses the new profile by its label in the profiles dialog.
		pick("Дети");

		assertEquals(id, LazyMediaApplication.getInstance().GetSetting().CurrentProfile);
		assertFalse(main.ServerIsVisible(KINOLIVE));
		// Three shortcuts plus the profile's single tile.
		assertEquals(3 + 1, ((GridView) main.findViewById(R.id.grid)).getAdapter().getCount());
		assertTrue(texts(main.getWindow().getDecorView(), true).contains("Дети"));
	}

	// --- options

	@Test
	public void optionsOpenSearchSettingsProfilesHistoryAndBookmarks() {
		assertOpens(MediaConstants.MENU_ID_SEARCH, ActivitySearch.class);
		assertOpens(MediaConstants.MENU_ID_PREFERENCE, ActivityPreference.class);
		assertOpens(MediaConstants.SUBMENU_ID_HISTORY, ActivityHistory.class);
		assertOpens(MediaConstants.SUBMENU_ID_BOOKMARKS, ActivityBookmarks.class);
		shadowOf(main).clickMenuItem(MediaConstants.SUBMENU_ID_PROFILES);
		pick("Управление профилями");
		assertEquals(ActivityProfiles.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// --- helpers

	private void assertOpens(int menuId, Class<?> activity) {
		shadowOf(main).clickMenuItem(menuId);
		// getNextStartedActivity takes the intent off the queue, so each call checks only the item
		// just clicked.
		assertEquals(activity.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** the search dialog as a fragment of the main screen starts it */
	private void startSearch(int server, int group, int section) {
		Intent intent = new Intent(main, ActivitySearch.class);
		intent.putExtra("server", server);
		intent.putExtra("group", group);
		intent.putExtra("section", section);
		// Started for a result on main, so the search screen's answer comes back to the main
		// screen.
		main.startActivityForResult(intent, 100);
	}

	private int firstServerWithSectionSearch() {
		// Returns the first matching index and throws when no server qualifies.
		for (int i = 0; i < ms.Servers.length; i++)
			if (ms.Servers[i].RuleSearchSection != null && ms.Servers[i].GroupSections[0].Sections.length > 1)
				return i;
		throw new AssertionError("no server searches sections");
	}

	private ExtendedGallery galleryOf(FragmentSearch result, int server) {
		ViewGroup rows = (ViewGroup) result.getView().findViewById(R.id.content);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ExtendedGallery g = (ExtendedGallery) rows.getChildAt(i).findViewById(R.id.gallery);
			if ((Integer) g.getTag() == server)
				return g;
		}
		// Null when no row carries the server's tag, as for a hidden server.
		return null;
	}

	private List<String> waitForTitles(final MediaListAdapter adapter) {
		final List<String> titles = new ArrayList<String>();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				titles.clear();
				// Copies the adapter's list before reading it, since a background load may change
				// it meanwhile; null entries are skipped.
				for (MediaArticlePreview p : new ArrayList<MediaArticlePreview>(adapter.GetAdapterList()))
					if (p != null)
						titles.add(p.title);
				// waitFor keeps polling until at least one title is found.
				return !titles.isEmpty();
			}
		});
		return titles;
	}
}
