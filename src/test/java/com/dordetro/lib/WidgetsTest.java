/*
 * Checks custom widgets and adapters through the screens that use them, after each test starts the
 * sites and resets the app so the database is fresh. Tests write rows through db, build activities
 * with Robolectric, let posted work run with idle or poll with waitFor, then inspect laid-out
 * child views' geometry, texts, typefaces and drawables. Private helpers hold the layout checks,
 * and searchAllServices drives the main screen's search for the two tests that need search
 * results.
 */
package com.dordetro.lib;

import static com.dordetro.mediamodel.SiteDriver.clickStartpageTile;
import static com.dordetro.mediamodel.SiteDriver.content;
import static com.dordetro.mediamodel.SiteDriver.idle;
import static com.dordetro.mediamodel.SiteDriver.launchMain;
import static com.dordetro.mediamodel.SiteDriver.resetApp;
import static com.dordetro.mediamodel.SiteDriver.searchFrom;
import static com.dordetro.mediamodel.SiteDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetro.lazymedia.ActivityBookmarks;
import com.dordetro.lazymedia.ActivityHistory;
import com.dordetro.lazymedia.ActivityMain;
import com.dordetro.lazymedia.ActivityProfiles;
import com.dordetro.lazymedia.ActivitySearch;
import com.dordetro.lazymedia.DBHelper;
import com.dordetro.lazymedia.FragmentSearch;
import com.dordetro.lazymedia.FragmentStartpageList;
import com.dordetro.lazymedia.LazyMediaApplication;
import com.dordetro.lazymedia.R;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubSites;

/**
 * The widgets and adapters of issue 3 as the app's screens show them: word clouds, icon menus,
 * start page fonts, bookmark and history cells, the profile list and galleries that start at the left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WidgetsTest {
	/**
	 * Rows store this server's typeServer ordinal, not the index.
	 */
	static final int KINOLIVE = 8; // index in MediaStructure.Servers
	LazyMediaApplication LA;
	DBHelper db;

	@Before
	public void freshApp() throws Exception {
		// Started before resetApp, so the sites are up before the rebuilt app and its screens are
		// made.
		StubSites.start();
		resetApp();
		LA = LazyMediaApplication.getInstance();
		db = LA.GetDBHelper();
	}

	// --- Clouds

	@Test
	public void searchHistoryAndTagCloudsWrapWordsIntoRows() {
		// Stored under profile 0, the main profile.
		db.AddSearchKey(0L, "северный ветер"); // as a search from ActivitySearch stores it
		Intent intent = new Intent(LA, ActivitySearch.class).putExtra("server", -1).putExtra("group", -1).putExtra("section", -1);
		Activity search = Robolectric.buildActivity(ActivitySearch.class, intent).setup().get();
		idle();
		// the pager holds its three pages: by use, by date (shown) and the tag dictionary
		ViewGroup pager = (ViewGroup) search.findViewById(R.id.pager);
		List<String> first = new ArrayList<String>();
		// Only pager children that hold a cloud are counted, and three are expected.
		for (int i = 0; i < pager.getChildCount(); i++) {
			Clouds cloud = (Clouds) pager.getChildAt(i).findViewById(R.id.cloud);
			if (cloud != null) {
				// The first word of each cloud: the stored key must head one of them and the first
				// tag the dictionary.
				first.add(((TextView) cloud.getChildAt(0)).getText().toString());
				assertWrapsIntoRows(cloud);
			}
		}
		assertEquals(3, first.size());
		// SearchTags is comma separated; its first entry must head the tag cloud.
		String tag = LA.GetSetting().SearchTags.split(",")[0];
		assertTrue(first.toString(), first.contains("северный ветер") && first.contains(tag));
	}

	/** each word follows the one before on its row or starts a new row below it, at the left */
	private static void assertWrapsIntoRows(Clouds cloud) {
		// rows counts rows seen; rowBottom is the lowest bottom on the current row, so a word
		// starting a new row must begin below it. Example: words at tops 0,0 with bottoms 20,24
		// give rowBottom 24; a word at top 30 starts row 2, and 30 > 24 passes.
		int rows = 1, rowBottom = 0;
		View prev = null;
		for (int i = 0; i < cloud.getChildCount(); i++) {
			View w = cloud.getChildAt(i);
			// Each word has a width and ends inside the cloud's right padding.
			assertTrue(w.getWidth() > 0 && w.getRight() <= cloud.getWidth() - cloud.getPaddingRight());
			if (prev == null)
				assertEquals(cloud.getPaddingLeft(), w.getLeft());
			else if (w.getTop() == prev.getTop())
				assertTrue(w.getLeft() > prev.getRight());
			else {
				assertEquals(cloud.getPaddingLeft(), w.getLeft());
				assertTrue(w.getTop() > rowBottom);
				rows++;
			}
			// On a new row the maximum restarts from 0, so only that row's words count.
			rowBottom = Math.max(prev == null || w.getTop() != prev.getTop() ? 0 : rowBottom, w.getBottom());
			prev = w;
		}
		// At least two rows, so wrapping actually happened.
		assertTrue("rows: " + rows, rows > 1);
		// The cloud's height covers the last row's bottom.
		assertTrue(cloud.getHeight() >= rowBottom); // all rows are inside the cloud, so they scroll into view
	}

	// --- ArrayIconAdapter

	@Test
	public void searchInServiceDialogShowsIconsBesideTexts() {
		ActivityMain main = launchMain().get();
		FragmentSearch result = searchAllServices(main, "ветер");
		MediaStructure.Server s = null;
		ViewGroup rows = (ViewGroup) result.getView().findViewById(R.id.content);
		// Stops at the first result row whose server can search its sections; the gallery's tag is
		// the Servers index.
		for (int i = 0; i < rows.getChildCount() && s == null; i++) {
			View row = rows.getChildAt(i);
			MediaStructure.Server server = LA.GetMediaStructure().Servers[(Integer) row.findViewById(R.id.gallery).getTag()];
			if (server.RuleSearchSection != null) {
				s = server;
				// Clicking the section name opens the choice of search scope.
				row.findViewById(R.id.nameSection).performClick();
			}
		}
		assertNotNull("no service searches its sections", s);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView list = dialog.getListView();
		// Two choices: the whole service, or the section.
		assertEquals(2, list.getChildCount());
		assertIconBeside((TextView) list.getChildAt(0), "Поиск по " + s.name, R.drawable.icon_server);
		assertIconBeside((TextView) list.getChildAt(1), "Поиск по разделу " + s.name, R.drawable.icon_server_dir);
	}

	private static void assertIconBeside(TextView row, String text, int icon) {
		assertEquals(text, row.getText().toString());
		// Index 0 of the compound drawables is the left one.
		Drawable left = row.getCompoundDrawables()[0];
		assertNotNull(left);
		// getCreatedFromResId tells which drawable resource the icon came from.
		assertEquals(icon, shadowOf(left).getCreatedFromResId());
		// The left compound padding must cover the icon's width.
		assertTrue(row.getCompoundPaddingLeft() >= left.getBounds().width()); // the text starts after the icon
	}

	// --- FontsHelper

	@Test
	public void startPageTilesUseTheTwoFonts() {
		GridView grid = (GridView) launchMain().get().findViewById(R.id.grid);
		assertTrue(grid.getChildCount() > 1);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each tile uses the regular font for the title and the bold one for the description.
			assertEquals("fonts/title.ttf", fontOf(grid.getChildAt(i).findViewById(R.id.title)));
			assertEquals("fonts/title_bold.ttf", fontOf(grid.getChildAt(i).findViewById(R.id.desc)));
		}
	}

	/** the asset a text's typeface was made from (Robolectric's legacy graphics keep it) */
	private static String fontOf(View text) {
		return shadowOf(((TextView) text).getTypeface()).getFontDescription().getFamilyName();
	}

	// --- BookmarksSqlCursorAdapter

	@Test
	public void historyAndBookmarksShowCellsOfStoredRows() throws InterruptedException {
		// Rows store the ordinal, not the Servers index.
		int server = LA.GetMediaStructure().Servers[KINOLIVE].typeServer.ordinal();
		// as ActivityArticle and ActivityArticlesList store an opened article and a list
		db.AddToHistory(server, 0, "101", "Северный ветер", "", 0);
		Thread.sleep(5); // rows are ordered by their store time in ms: apart, not tied
		db.AddToHistory(server, 0, "g1", "Сборник", "", 3);
		// History's grid carries the id R.id.list, like the bookmarks grid.
		GridView history = (GridView) Robolectric.buildActivity(ActivityHistory.class).setup().get().findViewById(R.id.list);
		idle();
		assertCells(history);

		db.SetBookmark(server, 0, "101", "Северный ветер", "", MediaTypes.TypeContent.video.ordinal(), 0);
		Thread.sleep(5); // rows are ordered by their store time in ms: apart, not tied
		db.SetBookmark(server, 0, "g1", "Сборник", "", MediaTypes.TypeContent.video.ordinal(), 3);
		Activity bookmarks = Robolectric.buildActivity(ActivityBookmarks.class).setup().get();
		idle();
		assertCells((GridView) bookmarks.findViewById(R.id.list));
	}

	/** newest first: the list cell with its article count, then the article without one */
	private static void assertCells(GridView grid) {
		// Сборник was stored last, so it leads as newest; it shows its count of 3 while the
		// article hides its count.
		assertEquals(2, grid.getChildCount());
		View list = grid.getChildAt(0), article = grid.getChildAt(1);
		assertEquals("Сборник", ((TextView) list.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.articles).getVisibility());
		assertEquals("Статей: 3", ((TextView) list.findViewById(R.id.articles)).getText().toString());
		assertEquals("Северный ветер", ((TextView) article.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, article.findViewById(R.id.articles).getVisibility());
		for (View cell : new View[] {list, article}) {
			View thumb = cell.findViewById(R.id.thumb);
			// Each thumbnail is laid out with a size and lies inside its cell.
			assertTrue(thumb.getWidth() > 0 && thumb.getHeight() > 0 && thumb.getRight() <= cell.getWidth());
		}
	}

	// --- ProfilesSqlCursorAdapter

	@Test
	public void profilesScreenMarksTheCurrentProfile() {
		ContentValues cv = new ContentValues();
		cv.put("name", "Дети");
		// Inserted straight into the table; insert returns the new row's id.
		long kids = db.database.insert("profiles", null, cv);
		// Makes the new profile current, so its row is the one marked.
		LA.GetSetting().SetProfile(kids);
		ListView list = (ListView) Robolectric.buildActivity(ActivityProfiles.class).setup().get().findViewById(android.R.id.list);
		idle();
		assertEquals(2, list.getChildCount());
		assertProfileRow(list, 0, "Дети", kids, View.VISIBLE);
		// The current profile's row shows its icon and the main profile's hides it; each row's
		// item id is the profile id.
		assertProfileRow(list, 1, "Основной", 0, View.GONE);
	}

	private static void assertProfileRow(ListView list, int position, String name, long id, int mark) {
		View row = list.getChildAt(position);
		assertEquals(name, ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(mark, row.findViewById(R.id.icon).getVisibility());
		assertEquals(id, list.getItemIdAtPosition(position));
	}

	// --- ExtendedGallery

	@Test
	public void pageOfListsGalleriesStartAtTheLeft() {
		ActivityMain main = launchMain().get();
		// The tile's page has a gallery row per section.
		clickStartpageTile(main, "Музыка");
		assertGalleriesStartAtTheLeft(content(main, FragmentStartpageList.class));
	}

	@Test
	public void allServicesSearchGalleriesStartAtTheLeft() {
		ActivityMain main = launchMain().get();
		assertGalleriesStartAtTheLeft(searchAllServices(main, "ветер"));
	}

	/** the thumb of each loaded gallery's first item begins widgetMargin from the left of its row */
	private void assertGalleriesStartAtTheLeft(Fragment page) {
		ViewGroup rows = (ViewGroup) page.getView().findViewById(R.id.content);
		List<ExtendedGallery> loaded = new ArrayList<ExtendedGallery>();
		// The list is rebuilt on each poll; a gallery counts as loaded once its first child has a
		// thumb.
		waitFor(() -> {
			loaded.clear();
			for (int i = 0; i < rows.getChildCount(); i++) {
				ExtendedGallery g = (ExtendedGallery) rows.getChildAt(i).findViewById(R.id.gallery);
				if (g.getChildCount() > 0 && g.getChildAt(0).findViewById(R.id.thumb) != null)
					loaded.add(g);
			}
			return !loaded.isEmpty();
		});
		idle(); // setMargin's params apply on the next pass
		// waitFor may return without any gallery loaded, so this assertion names that case.
		assertFalse("no gallery loaded", loaded.isEmpty());
		// The margin in pixels on this screen.
		int margin = LA.getResources().getDimensionPixelSize(R.dimen.widgetMargin);
		for (ExtendedGallery g : loaded) {
			View first = g.getChildAt(0);
			// The first child is position 0, so the gallery has not scrolled.
			assertEquals(0, g.getPositionForView(first));
			// The thumb's left relative to the row: gallery left plus child left plus thumb left,
			// allowed 1 px of rounding.
			int left = g.getLeft() + first.getLeft() + first.findViewById(R.id.thumb).getLeft();
			assertTrue("gallery " + g.getTag() + ": first thumb at " + left, Math.abs(left - margin) <= 1);
		}
	}

	// --- driving the main screen

	/** searches all services through ActivitySearch, as the main screen's search item does */
	private FragmentSearch searchAllServices(ActivityMain main, String text) {
		// The main screen's search item; searchFrom enters the text and runs the search.
		shadowOf(main).clickMenuItem(MediaConstants.MENU_ID_SEARCH);
		searchFrom(main, text);
		// content returns the fragment of that class shown on the main screen.
		return (FragmentSearch) content(main, FragmentSearch.class);
	}
}
