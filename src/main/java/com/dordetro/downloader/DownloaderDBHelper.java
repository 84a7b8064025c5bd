/*
 * Opens a SQLite database with one table of download records (location, source, progress, size,
 * state and insertion time) and an index on the state column. The constructor opens a writable
 * handle once and keeps it in the public database field. The static helpers, like the other
 * downloader classes, reach that handle through the application's shared helper instead of opening
 * their own. close releases the kept handle before the parent's close.
 */
package com.dordetro.downloader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.dordetro.lazymedia.LazyMediaApplication;

public class DownloaderDBHelper extends SQLiteOpenHelper implements BaseColumns {

	public static final String DB_NAME = "downloader.db";
	public static final int DB_VERSION = 1;

	public Context ctx;
	public SQLiteDatabase database = null;

	public static final String TABLE_DOWNLOADS = "downloads";

	public static final String DOWNLOADS_PATH="path";
	public static final String DOWNLOADS_URL="url";	
	public static final String DOWNLOADS_FILENAME="filename";
	public static final String DOWNLOADS_EXTENSION="extension";	
	public static final String DOWNLOADS_STATE="state";
	public static final String DOWNLOADS_DATE="date";
	public static final String DOWNLOADS_POS_DOWNLOAD="pos_download";
	public static final String DOWNLOADS_LENGTH="length";
	public static final String DOWNLOADS_REFERER = "referer";

	public DownloaderDBHelper(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
		this.ctx = ctx;
		// getWritableDatabase runs onCreate on the first open of a new file, so the table and
		// index exist before any query reaches the database field.
		database = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDB(db);
	}

	/**
	 * The placeholders pair by position with the arguments in createDB: path, url, filename and
	 * extension are TEXT; state, date, pos_download and length are INTEGER; referer is TEXT.
	 * Reordering either side alone gives columns the wrong type or default.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT DEFAULT '')";

	/**
	 * Unlike the table statement, this has no IF NOT EXISTS, so createDB can only run on a
	 * database that does not yet have the index, as it does from onCreate.
	 */
	public static final String CREATE_INDEX = "CREATE INDEX %s ON %s (%s)";

	public void createDB(SQLiteDatabase db) {
		db.execSQL(String.format(CREATE_TABLE,TABLE_DOWNLOADS,DOWNLOADS_PATH, DOWNLOADS_URL,DOWNLOADS_FILENAME,DOWNLOADS_EXTENSION, DOWNLOADS_STATE, DOWNLOADS_DATE, DOWNLOADS_POS_DOWNLOAD, DOWNLOADS_LENGTH, DOWNLOADS_REFERER));

		// создаем индексы
		db.execSQL(String.format(CREATE_INDEX,"idx_download_state",TABLE_DOWNLOADS,DOWNLOADS_STATE));
	}
	
	/**
	 * Закрывает БД
	 */
	@Override
	public synchronized void close() {
		if(database != null) {
			database.close();
		}
		super.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}


	static public int countByState(int state) {
		DownloaderDBHelper DDBHelper=LazyMediaApplication.getInstance().GetDownloaderDBHelper();
		int ret=0;
		// count(*) yields exactly one row, so a state with no rows returns 0 rather than leaving
		// ret unset.
		Cursor c=DDBHelper.database.rawQuery("SELECT count(*) FROM "+DownloaderDBHelper.TABLE_DOWNLOADS+" WHERE state="+state, null);
		if (c.moveToFirst()) ret=c.getInt(0);
		c.close();
		return ret;
	}

	static public void setState(long ID, int state) {
		DownloaderDBHelper DDBHelper=LazyMediaApplication.getInstance().GetDownloaderDBHelper();
		// Only the state column changes, and an id with no row matches nothing, so the call has no
		// effect.
		String sql="UPDATE "+DownloaderDBHelper.TABLE_DOWNLOADS+" SET state="+state+" WHERE _id="+ID;
		DDBHelper.database.execSQL(sql);
	}

	public class DownloaderPart {
		int posStart;
		int posEnd;
		int posCurrent;
		int num;
	}
}
