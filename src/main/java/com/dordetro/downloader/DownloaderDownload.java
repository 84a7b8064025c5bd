/*
 * Holds one row of the downloads table in memory and moves it to and from the database through the
 * application's shared helper. An instance is either loaded by id, with the id constructor calling
 * read, or built from new values and given an id by save. save inserts when there is no id or the
 * id has no row, and otherwise writes nothing. setState and savePos write back only the state, or
 * the length, position and state columns. getProgress and isComplete derive status from length and
 * pos_download.
 */
package com.dordetro.downloader;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordetro.lazymedia.LazyMediaApplication;
import com.dordetro.lazymedia.Utils;

import java.io.File;

public class DownloaderDownload {
    public String path;
	public String filename;
	String url;
	String extension;
	public int state;	
	long length;
	long pos_download;
	public long IDDownload;
	String referer;
	
	
	public DownloaderDownload(long _IDDownload) {
		IDDownload=_IDDownload;
		read();
	}

	/**
	 * A new download starts with id 0, length 0 and position 0, so its first save inserts it.
	 */
	public DownloaderDownload(int _state, String _path, String _url, String _filename,String _ref) {
		Init(0, _state, _path, _url, _filename, 0, 0, _ref);
	}

	public void Init(long _IDDownload,int _state,String _path, String _url, String _filename, long _length,long _pos_download,String _ref) {
		IDDownload=_IDDownload;
		state=_state;
		path=_path;
		url=_url;
		filename=_filename;
		// The extension is derived here and in read and stored by insert; later changes to
		// filename do not update it.
		extension=Utils.getExtension(filename);
		length=_length;
		pos_download=_pos_download;
		referer = _ref;
	}	
	
	public void read() {
		DownloaderDBHelper DDBHelper=LazyMediaApplication.getInstance().GetDownloaderDBHelper();
		Cursor c = DDBHelper.database.rawQuery("SELECT * FROM "+DownloaderDBHelper.TABLE_DOWNLOADS+" WHERE _id="+IDDownload, null);
		if(c.moveToFirst()){
			path = c.getString(c.getColumnIndex(DownloaderDBHelper.DOWNLOADS_PATH));
			url = c.getString(c.getColumnIndex(DownloaderDBHelper.DOWNLOADS_URL));
			filename = c.getString(c.getColumnIndex(DownloaderDBHelper.DOWNLOADS_FILENAME));
			extension=Utils.getExtension(filename);
			state = c.getInt(c.getColumnIndex(DownloaderDBHelper.DOWNLOADS_STATE));
			length = c.getLong(c.getColumnIndex(DownloaderDBHelper.DOWNLOADS_LENGTH));	
			pos_download = c.getLong(c.getColumnIndex(DownloaderDBHelper.DOWNLOADS_POS_DOWNLOAD));	
			referer = c.getString(c.getColumnIndex(DownloaderDBHelper.DOWNLOADS_REFERER));
		} else IDDownload=0;
		c.close();
	}
	
	public void save() {
		// Example: id 7 with a row writes nothing; id 7 with its row deleted inserts a new row
		// whose id comes from the database, not 7.
		if (IDDownload>0) {
			DownloaderDBHelper DDBHelper=LazyMediaApplication.getInstance().GetDownloaderDBHelper();
			Cursor c=DDBHelper.database.rawQuery("SELECT _id FROM "+DownloaderDBHelper.TABLE_DOWNLOADS+" WHERE _id="+IDDownload, null);
			if (!c.moveToFirst()) {
				insert();
			} 
			c.close();
		} else {
			insert();
		}
	}	
	
	private void insert() {
		DownloaderDBHelper DDBHelper=LazyMediaApplication.getInstance().GetDownloaderDBHelper();
		ContentValues cv=new ContentValues();
		// Insertion time in milliseconds; the service starts waiting downloads newest first by
		// this column.
		cv.put(DownloaderDBHelper.DOWNLOADS_DATE, System.currentTimeMillis());
		cv.put(DownloaderDBHelper.DOWNLOADS_URL, url);
		cv.put(DownloaderDBHelper.DOWNLOADS_PATH, path);
		cv.put(DownloaderDBHelper.DOWNLOADS_FILENAME, filename);
		cv.put(DownloaderDBHelper.DOWNLOADS_EXTENSION, extension);
		cv.put(DownloaderDBHelper.DOWNLOADS_LENGTH, length);
		cv.put(DownloaderDBHelper.DOWNLOADS_POS_DOWNLOAD, pos_download);	
		cv.put(DownloaderDBHelper.DOWNLOADS_REFERER, referer);	
		cv.put(DownloaderDBHelper.DOWNLOADS_STATE, state);
		// insert returns the new row id, or -1 on failure.
		IDDownload=DDBHelper.database.insert(DownloaderDBHelper.TABLE_DOWNLOADS, null, cv);		
	}
	
	public void delete(boolean withFile) {
		DownloaderDBHelper DDBHelper=LazyMediaApplication.getInstance().GetDownloaderDBHelper();
		String sql="DELETE FROM "+DownloaderDBHelper.TABLE_DOWNLOADS+" WHERE _id="+IDDownload;
		DDBHelper.database.execSQL(sql);
		if (withFile) {
			// The row is already deleted at this point; a failure to remove the file is only
			// printed and does not restore the row.
			File file=new File(path,filename);
			try {                                		
				if (file.exists()) file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	public void setState(int _state) {
		state=_state;
		// Updates both the field and the row; the row is matched by IDDownload.
		DownloaderDBHelper.setState(IDDownload, _state);
	}
	
	public void savePos() {
		ContentValues cv=new ContentValues();
		cv.put(DownloaderDBHelper.DOWNLOADS_LENGTH, length);
		cv.put(DownloaderDBHelper.DOWNLOADS_POS_DOWNLOAD, pos_download);
		cv.put(DownloaderDBHelper.DOWNLOADS_STATE, state);
		DownloaderDBHelper DDBHelper=LazyMediaApplication.getInstance().GetDownloaderDBHelper();
		// Matches the row by _id, so with IDDownload 0 no row is updated.
		DDBHelper.database.update(DownloaderDBHelper.TABLE_DOWNLOADS, cv, "_id="+IDDownload, null);		
	}
	
	public int getProgress() {
		int ret=0;
		// Float division before truncation: position 250 of length 1000 gives 0.25*100 = 25. A
		// length of 0 gives 0.
		if (length>0) ret=(int)(pos_download/(float)length*100);
		return ret;
	}
	
	public boolean isComplete() {
		// Both conditions must hold, so a paused row whose position already reached its length is
		// not complete.
		return pos_download>=length && state==DownloaderService.DOWNLOADER_STATE_COMPLETE;
	}
}
