/*
 * Drives the download screens and DownloaderService under Robolectric. Files are queued through
 * ActivityDownload or Utils.Download, the service is bound by hand and fed each started command
 * through onStartCommand, and results are read back from the downloads table and the files on
 * disk. setUp empties that table, makes a temporary folder and brings WiFi up before building the
 * service, so each test starts with no rows. runCommand hands over one pending start intent, while
 * runService keeps draining them, including those the tasks start themselves, until a condition
 * holds. Downloaded bytes are compared with what Catalogue produces for the same file name.
 */
package com.dordetro.downloader;

import static com.dordetro.mediamodel.SiteDriver.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.actionbarsherlock.view.ActionMode;
import com.dordetro.lazymedia.ActivityDownload;
import com.dordetro.lazymedia.ActivityDownloader;
import com.dordetro.lazymedia.ActivitySelectDir;
import com.dordetro.lazymedia.LazyMediaApplication;
import com.dordetro.lazymedia.Profile;
import com.dordetro.lazymedia.R;
import com.dordetro.lazymedia.Utils;

import stubs.Catalogue;
import stubs.StubSites;

/** Downloads (issue 7): the stand-in file host is www.7ba.ru/dl/<id>/<file>; the service is driven as the system would. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * DL is the download base, followed by the item id and the file name; REF is the referer base,
	 * followed by the item id alone.
	 */
	static final String DL = "http://www.7ba.ru/dl/", REF = "http://www.7ba.ru/ex/file/";
	static final String A = "Severnyi.veter.avi", B = "Nochnoi.gorod.mp4"; // items 101 and 102

	LazyMediaApplication app;
	DownloaderService service;
	String dir;
	/**
	 * Pre-incremented before every onStartCommand call, so the first command gets id 1 and each
	 * later one a new id, as the system gives them.
	 */
	int startId;

	@BeforeClass
	public static void stubs() throws Exception {
		// Started once for the class, since every test reads from the same sites.
		StubSites.start();
	}

	@Before
	public void setUp() {
		app = LazyMediaApplication.getInstance();
		// Without this, states() would also return earlier tests' rows, and comparisons such as
		// asList(3L, 3L) would fail.
		app.GetDownloaderDBHelper().database.delete("downloads", null, null); // its helper outlives a test
		dir = RuntimeEnvironment.getTempDirectory().create("downloads").toString();
		// The default setting downloads over WiFi only, so the network is up before the service
		// exists; a test that needs it down turns it off itself.
		network(true);
		service = Robolectric.buildService(DownloaderService.class).create().get();
		// Bind requests for DownloaderService are answered with this instance's binder, so
		// activities that bind reach the same service the test drives.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class), service.onBind(null));
	}

	@Test
	public void downloadsCheckedFilesAtOnceIntoFolderPickedInSelectDir() throws Exception {
		ActivityDownload a = openDownload();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Row sizes arrive after a background load, so this waits for the second row's size before
		// the summary is read; the summary then reports one file already checked.
		idleUntil(() -> text(list.getChildAt(1), R.id.size).equals("Размер: " + Utils.ConvertBytes((long) Catalogue.FILE_SIZE)));
		assertEquals("1 ( " + Utils.ConvertBytes((long) Catalogue.FILE_SIZE) + ")", text(a.getWindow().getDecorView(), R.id.summary_selected));

		// folder button -> ActivitySelectDir: make a folder, enter it, pick it
		a.findViewById(R.id.folder).performClick();
		// The folder button starts ActivitySelectDir for a result; its intent is kept so the
		// picker's answer can be delivered back against the same request.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		ActivitySelectDir sd = Robolectric.buildActivity(ActivitySelectDir.class, pick.intent).setup().get();
		shadowOf(sd).clickMenuItem(R.id.im_addfolder);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dlg).getView()).setText("Films");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		shadowOf(sd.getListView()).performItemClick(2); // [ . ], [ .. ], [ Films ]
		shadowOf(sd).clickMenuItem(R.id.im_ok);
		String folder = Profile.DEFAULT_DAWNLOAD_PATH + "/Films"; // in the profile's folder, made by the application
		// Gives the folder free-space figures: 10 available blocks times the shadow's block size
		// is what the summary must show below.
		ShadowStatFs.registerStats(folder, 100, 10, 10);
		// Delivers the picker's result code and intent to ActivityDownload as if the picker had
		// just finished.
		shadowOf(a).receiveResult(pick.intent, shadowOf(sd).getResultCode(), shadowOf(sd).getResultIntent());
		assertEquals(folder, text(a.getWindow().getDecorView(), R.id.folder));
		assertEquals(Utils.ConvertBytes(10L * ShadowStatFs.BLOCK_SIZE), text(a.getWindow().getDecorView(), R.id.summary_all));

		// Checking the second row makes both files checked.
		list.getChildAt(1).findViewById(R.id.check).performClick();
		a.findViewById(R.id.download).performClick();
		assertEquals(ActivityDownloader.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// One runCommand per file; only after both commands does the service hold two task threads
		// at the same time.
		runCommand();
		runCommand();
		assertEquals("both files download at once", 2, service.tasks.size());
		// Both rows must reach state 3, the state the downloader screen shows as "ГОТОВО", before
		// the files are compared.
		runService(() -> states().equals(Arrays.asList(3L, 3L)));
		assertServed(new File(folder, A));
		assertServed(new File(folder, B));
	}

	@Test
	public void nothingCheckedQueuesNothing() {
		ActivityDownload a = openDownload();
		ListView list = (ListView) a.findViewById(R.id.list);
		// The first file opens checked, so this click leaves nothing checked and the download
		// button must start no service.
		list.getChildAt(0).findViewById(R.id.check).performClick();
		a.findViewById(R.id.download).performClick();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pausedDownloadResumesWhereItStopped() throws Exception {
		ActivityDownloader d = Robolectric.buildActivity(ActivityDownloader.class).setup().get();
		runService(() -> true); // its bind
		// the test holds the database so that the task is paused before it has the whole file
		app.GetDownloaderDBHelper().database.beginTransaction();
		Utils.Download(app, DL + "101/" + A, dir, A, REF + "101");
		runCommand();
		Thread task = service.tasks.get(0);
		// The open transaction blocks the task at its next database write; waiting for the blocked
		// state means it has started but cannot yet record the whole file.
		idleUntil(() -> task.getState() == Thread.State.WAITING || task.getState() == Thread.State.TIMED_WAITING);
		// Lets the downloader screen load the new row before it is tapped.
		idle();
		row(d, 0).findViewById(R.id.infoSpace).performClick(); // running -> pause
		// The tap queues a pause command, handed to the service while the task is still blocked.
		runCommand();
		// Committing releases the blocked task, which then sees the pause and stops.
		app.GetDownloaderDBHelper().database.setTransactionSuccessful();
		app.GetDownloaderDBHelper().database.endTransaction();
		// Done when the only row is in state 2, the state shown as "ПАУЗА", and no task thread
		// remains.
		runService(() -> states().equals(Arrays.asList(2L)) && service.tasks.isEmpty());
		File f = new File(dir, A);
		int pos = column("pos_download").get(0).intValue();
		// pos_download records how far the download got; the file must be exactly that long and
		// shorter than the full file, e.g. a pause after 4096 bytes leaves a 4096-byte file with
		// pos 4096.
		assertTrue(pos > 0 && pos < Catalogue.FILE_SIZE && f.length() == pos);
		assertEquals("ПАУЗА", text(row(d, 0), R.id.state));
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.write(new byte[pos]); // marks the part that a resume must keep
		}
		row(d, 0).findViewById(R.id.infoSpace).performClick(); // paused -> resume
		runService(() -> states().equals(Arrays.asList(3L)));
		byte[] got = Files.readAllBytes(f.toPath()), want = Catalogue.fileBytes(A, Catalogue.FILE_SIZE);
		// The zeroed prefix survives and everything from byte pos on matches the served file, so
		// the resume fetched only the missing range instead of starting over.
		assertArrayEquals(new byte[pos], Arrays.copyOf(got, pos));
		assertArrayEquals(Arrays.copyOfRange(want, pos, want.length), Arrays.copyOfRange(got, pos, got.length));
		assertEquals("ГОТОВО", text(row(d, 0), R.id.state));
	}

	@Test
	public void deleteRemovesRowAndFileWhenAsked() throws Exception {
		Utils.Download(app, DL + "101/" + A, dir, A, REF + "101");
		Utils.Download(app, DL + "102/" + B, dir, B, REF + "102");
		// Both downloads finish before the downloader screen opens.
		runService(() -> states().equals(Arrays.asList(3L, 3L)));
		ActivityDownloader d = Robolectric.buildActivity(ActivityDownloader.class).setup().get();
		idle();
		deleteRow(d, B, AlertDialog.BUTTON_NEUTRAL); // "Удалить с файлом"
		assertEquals(Arrays.asList(3L), states());
		// The neutral button deletes the file along with the row.
		assertFalse(new File(dir, B).exists());
		deleteRow(d, A, AlertDialog.BUTTON_POSITIVE); // "Удалить"
		assertEquals(0, states().size());
		// The positive button removes only the row; A's file stays whole on disk.
		assertServed(new File(dir, A));
	}

	@Test
	public void bootBroadcastStartsQueuedDownload() throws Exception {
		// With WiFi down the queued row stays in state 0 and no task starts.
		network(false);
		Utils.Download(app, DL + "101/" + A, dir, A, REF + "101");
		runCommand();
		assertEquals(Arrays.asList(0L), states());
		network(true);
		// The boot broadcast reaches the app's receiver, which has to restart the queued row now
		// that WiFi is back.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runService(() -> states().equals(Arrays.asList(3L)));
		assertServed(new File(dir, A));
	}

	@Test
	public void missingFileEndsAsErrorAndOneStartedPausedWaits() throws Exception {
		Utils.Download(app, DL + "101/" + B, dir, B, REF + "101"); // item 101 has no such file: 404
		runCommand();
		// The task ends on its own after the failed request.
		runService(() -> service.tasks.isEmpty());
		assertEquals(Arrays.asList(4L), states());
		// Queuing with DOWNLOADER_STATE_PAUSED adds a row in state 2 and starts no task thread.
		DownloaderService.StartDownload(app, DownloaderService.DOWNLOADER_STATE_PAUSED, DL + "101/" + A, dir, A, REF + "101");
		runCommand();
		assertEquals(Arrays.asList(4L, 2L), states());
		assertTrue(service.tasks.isEmpty());
	}

	@Test
	public void reopenedRunningDownloadLoadsAgainFromTheStart() throws Exception {
		ActivityDownloader d = Robolectric.buildActivity(ActivityDownloader.class).setup().get();
		runService(() -> true); // its bind
		app.GetDownloaderDBHelper().database.beginTransaction(); // holds the task, as in the pause above
		Utils.Download(app, DL + "101/" + A, dir, A, REF + "101");
		runCommand();
		Thread task = service.tasks.get(0);
		idleUntil(() -> task.getState() == Thread.State.WAITING || task.getState() == Thread.State.TIMED_WAITING);
		// Checking a row starts the action mode whose menu holds reopen; the test reads that mode
		// from the activity's field by reflection.
		row(d, 0).findViewById(R.id.check).performClick();
		((ActionMode) ReflectionHelpers.getField(d, "actionMode")).getMenu().performIdentifierAction(R.id.im_am_select_reopen, 0);
		// The reopen command reaches the service while the first task is still blocked.
		runCommand();
		app.GetDownloaderDBHelper().database.setTransactionSuccessful();
		app.GetDownloaderDBHelper().database.endTransaction();
		// After the commit the old task ends; a full byte comparison then shows the reopened
		// download wrote the file from the start rather than appending.
		runService(() -> service.tasks.isEmpty());
		assertEquals(Arrays.asList(3L), states());
		assertServed(new File(dir, A));
	}

	@Test
	public void deleteAsksAboutAsManyAsAreChecked() throws Exception {
		// WiFi down keeps the three rows queued, so none changes state while they are checked and
		// deleted.
		network(false);
		// Three rows from the same URL, saved under three different names.
		for (String f : List.of(A, B, "Tretii.avi"))
			Utils.Download(app, DL + "101/" + A, dir, f, REF + "101");
		runService(() -> states().size() == 3);
		ActivityDownloader d = Robolectric.buildActivity(ActivityDownloader.class).setup().get();
		row(d, 0).findViewById(R.id.check).performClick();
		ActionMode mode = ReflectionHelpers.getField(d, "actionMode");
		mode.getMenu().performIdentifierAction(R.id.im_am_delete, 0);
		// The question counts the checked rows: one at this point.
		assertEquals("Удалить 1 отмеченных закачек?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Cancelling keeps the first check, so the next check makes two.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		row(d, 1).findViewById(R.id.check).performClick();
		mode.getMenu().performIdentifierAction(R.id.im_am_delete, 0);
		assertEquals("Удалить 2 отмеченных закачек?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runService(() -> true);
		// Confirming deleted both checked rows, leaving one of three.
		assertEquals(1, states().size());
	}

	@Test
	public void folderPickerGoesUpPastTheTopToTheCards() {
		ActivityDownload a = openDownload();
		a.findViewById(R.id.folder).performClick(); // the profile's folder, outside the cards' root /mnt
		ActivitySelectDir sd = Robolectric.buildActivity(ActivitySelectDir.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		// Taps [ .. ] until the subtitle shows the root "/"; the bound of 30 keeps the loop finite
		// if it never does.
		for (int i = 0; i < 30 && !"/".equals(sd.getSupportActionBar().getSubtitle()); i++)
			shadowOf(sd.getListView()).performItemClick(1); // [ .. ]
		// One more [ .. ] from the root leads to the cards list, where nothing is selected, so OK
		// shows a toast instead of returning.
		shadowOf(sd.getListView()).performItemClick(1);
		shadowOf(sd).clickMenuItem(R.id.im_ok);
		assertEquals("Не выбрана директория", ShadowToast.getTextOfLatestToast()); // at the cards none is chosen
	}

	ActivityDownload openDownload() {
		ArrayList<String> urls = new ArrayList<>(List.of(DL + "101/" + A, DL + "102/" + B));
		// Extras as a list screen sends them: two URLs with their file names, pos 0, a content
		// type, the referer and a description.
		Intent i = new Intent(app, ActivityDownload.class).putStringArrayListExtra("list_urls", urls)
				.putStringArrayListExtra("list_files", new ArrayList<>(List.of(A, B))).putExtra("pos", 0)
				.putExtra("type_content", 0).putExtra("ref", REF + "101").putExtra("desc", "7ba/Северный ветер");
		ActivityDownload a = Robolectric.buildActivity(ActivityDownload.class, i).setup().get();
		// Runs posted main-looper work so the list rows exist before a test reads them.
		idle();
		return a;
	}

	void deleteRow(ActivityDownloader d, String file, int button) throws Exception {
		// The loop has no bound: if the name is not listed, getChildAt returns null past the last
		// row and text() throws.
		for (int i = 0; ; i++)
			if (text(row(d, i), R.id.filename).equals(file)) {
				row(d, i).findViewById(R.id.check).performClick();
				break;
			}
		ActionMode mode = ReflectionHelpers.getField(d, "actionMode"); // started by the check
		mode.getMenu().performIdentifierAction(R.id.im_am_delete, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Hands the delete command to the service and idles once.
		runService(() -> true);
	}

	View row(ActivityDownloader d, int i) {
		// Idles first so posted updates from the latest database change are drawn before the row
		// is read.
		idle();
		return d.getListView().getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** the states of the download rows, oldest first */
	List<Long> states() {
		return column("state");
	}

	List<Long> column(String name) {
		List<Long> s = new ArrayList<>();
		// Ordering by _id returns rows in insertion order, oldest first; the column name goes into
		// the SQL text, so only fixed names are passed.
		try (Cursor c = app.GetDownloaderDBHelper().database.rawQuery("SELECT " + name + " FROM downloads ORDER BY _id", null)) {
			while (c.moveToNext()) s.add(c.getLong(0));
		}
		return s;
	}

	static void assertServed(File f) throws Exception {
		// The whole file must equal Catalogue's bytes for that name and FILE_SIZE; the name is the
		// failure message.
		assertArrayEquals(f.getName(), Catalogue.fileBytes(f.getName(), Catalogue.FILE_SIZE), Files.readAllBytes(f.toPath()));
	}

	/** the device's WiFi (the default download setting is WiFi only) */
	void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net(ConnectivityManager.TYPE_WIFI, "WIFI", up));
		// Mobile data is always down, so only the WiFi flag decides whether downloads may run.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, net(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
	}

	static NetworkInfo net(int type, String name, boolean up) {
		// Arguments are detailed state null, the type, subtype 0, available, and connected as
		// given.
		NetworkInfo n = ShadowNetworkInfo.newInstance(null, type, 0, true, up);
		// newInstance takes no type name, so it is set on the field directly.
		ReflectionHelpers.setField(n, "mTypeName", name);
		return n;
	}

	static void idle() {
		// Runs only what is queued on the main looper; task threads keep running on their own.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** hands the next started command to the service, as the system does */
	void runCommand() {
		idle();
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, ++startId);
		idle();
	}

	/** runs the service's commands (the tasks' own included) until done holds (SiteDriver.idleUntil) */
	void runService(BooleanSupplier done) throws InterruptedException {
		idleUntil(() -> {
			// Each round hands over every pending start intent, idles the main looper, then checks
			// done; idleUntil repeats rounds until it is true.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) service.onStartCommand(i, 0, ++startId);
			idle();
			return done.getAsBoolean();
		});
	}
}
