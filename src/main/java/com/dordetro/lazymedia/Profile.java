/*
 * Holds one user profile, made of download folders and a services string, which is loaded from and
 * saved to the "profiles" table of the app's database. An id of -1 marks a profile that is not yet
 * stored: the empty constructor sets it, and Save inserts such a profile and adopts the new row
 * id, while any other id updates the existing row. GetPath maps a content type code to its folder
 * and falls back to the default folder.
 */
package com.dordetro.lazymedia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

public class Profile {
	Context ctx;
	
	long id;
	
	public String name;
	String path_video = "";
	String path_audio = "";
	String path_text = "";
	String path_app = "";
	String active_services;
	
	/**
	 * The default folder is a LazyMedia directory at the root of external storage; a new profile
	 * uses it for every path, and GetPath uses it as the fallback.
	 */
	public static final String DEFAULT_DAWNLOAD_PATH = (Environment.getExternalStorageDirectory().toString())+"/LazyMedia";
	
	/**
	 * Конструктор пустого профиля
	 */
	public Profile(Context _ctx) {
		ctx = _ctx;
		
		id = -1;
		name = "";
		path_video = DEFAULT_DAWNLOAD_PATH;
		path_audio = DEFAULT_DAWNLOAD_PATH;
		path_text = DEFAULT_DAWNLOAD_PATH;
		path_app = DEFAULT_DAWNLOAD_PATH;
		active_services = "";
	}
	
	public Profile(Context _ctx, long _id) {
		ctx = _ctx;
		Read(_id);
	}

	/**
	 * Returns false and leaves every field as it was when no row has this id.
	 */
	public boolean Read(long _id) {
		boolean result = false;
		DBHelper dbHelper = LazyMediaApplication.getInstance().GetDBHelper();
		
		Cursor c = dbHelper.database.rawQuery("SELECT * FROM profiles WHERE _id="+_id , null);
		if (c.moveToFirst()) {
			id = _id;
			name = c.getString(c.getColumnIndex("name"));
			path_video = c.getString(c.getColumnIndex("path_video"));
			path_audio = c.getString(c.getColumnIndex("path_audio"));
			path_text = c.getString(c.getColumnIndex("path_text"));
			path_app = c.getString(c.getColumnIndex("path_application"));
			// The active_services field is read from, and written to, the hide_services column.
			active_services = c.getString(c.getColumnIndex("hide_services"));
			
			result = true;
		}
		c.close();
		return result;
	}
	
	public long Save() {
		// Save casts ctx, so the profile must have been built with the application object as its
		// Context.
		DBHelper dbHelper = ((LazyMediaApplication)ctx).GetDBHelper();

        ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("path_video", path_video);
		cv.put("path_audio", path_audio);
		cv.put("path_text", path_text);
		cv.put("path_application", path_app);
		cv.put("hide_services", active_services);

		if (id == -1) {
			// insert returns the new row id, so a second Save of the same profile updates that row
			// instead of inserting again.
			id = dbHelper.database.insert("profiles", null, cv);
		}
		else {
			dbHelper.database.update("profiles", cv,  
					"_id="+ id, null);
		}
		return id;
	}
	
	public String GetPath(int type_content) {
		String path=""; 
		// Codes 0 to 3 select the video, audio, text and application folders; any other code
		// leaves the path empty, which then falls back to the default folder.
		switch (type_content) {
			case 0:
				path = path_video;
				break;
			case 1:
				path = path_audio;
				break;
			case 2:
				path = path_text;	
				break;
			case 3:
				path = path_app;
				break;
		}
		if (path.equals("")) {
			path = DEFAULT_DAWNLOAD_PATH; 
		} 
		return  path;
	}
}
