/*
 * Stores profiles, per-profile bookmarks, history and search keys, viewed files and start-page
 * records in one SQLite database. The constructor opens a writable connection at once, which makes
 * SQLiteOpenHelper run onCreate or onUpgrade first. The connection is kept in the shared database
 * field, and every query method uses it. Most write methods follow one pattern: look a row up by
 * its natural key, insert it with the current time if it is absent, and otherwise only refresh its
 * date (and, for search keys, a use counter). Deleting a profile row removes its bookmarks,
 * history and search rows through triggers.
 */
package com.dordetro.lazymedia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Implements BaseColumns, whose _ID is "_id", the primary key column every table here declares.
 */
public class DBHelper extends SQLiteOpenHelper implements BaseColumns {
    /**
     * Set in the constructor and closed in close(); every query method reads it without a null
     * check.
     */
    public SQLiteDatabase database = null;
    public static final String DB_NAME = "lazyMedia.db";
    /**
     * When this is above the version stored on the device, SQLiteOpenHelper calls onUpgrade on the
     * next open.
     */
    public static final int DB_VERSION = 2;
    public Context ctx;

    // TABLES
    public static final String TABLE_BOOKMARKS = "bookmarks";
    public static final String TABLE_HISTORY = "history";
    public static final String TABLE_SEARCH = "search";
    public static final String TABLE_VIEWED = "viewed";
    public static final String TABLE_PROFILES = "profiles";
    public static final String TABLE_STARTPAGE = "startpage";

    // index creation template
    public static final String CREATE_INDEX = "CREATE INDEX %s ON %s (%s)";

    // fields SEARCH
    public static final String SEARCH_PROFILE = "profile";
    public static final String SEARCH_KEY = "key";
    public static final String SEARCH_USED = "used";
    public static final String SEARCH_DATE = "date";

    // fields bookmarks
    public static final String BOOKMARKS_DATE = "date";
    public static final String BOOKMARKS_PROFILE = "profile";
    public static final String BOOKMARKS_SERVER = "server";
    public static final String BOOKMARKS_ID_ITEM = "id_item";
    public static final String BOOKMARKS_TITLE = "title";
    public static final String BOOKMARKS_THUMB = "thumb";
    public static final String BOOKMARKS_TYPE_CONTENT = "type_content";
    public static final String BOOKMARKS_ARTICLES = "articles";

    // fields history
    public static final String HISTORY_DATE = "date";
    public static final String HISTORY_PROFILE = "profile";
    public static final String HISTORY_SERVER = "server";
    public static final String HISTORY_ID_ITEM = "id_item";
    public static final String HISTORY_TITLE = "title";
    public static final String HISTORY_THUMB = "thumb";
    public static final String HISTORY_ARTICLES = "articles";

    // fields viewed
    public static final String VIEWED_SERVICE = "service";
    public static final String VIEWED_FILE = "file";
    public static final String VIEWED_DATE = "date";

    // fields profile
    public static final String PROFILES_NAME = "name";
    public static final String PROFILES_PATH_VIDEO = "path_video";
    public static final String PROFILES_PATH_AUDIO = "path_audio";
    public static final String PROFILES_PATH_TEXT = "path_text";
    public static final String PROFILES_PATH_APPLICATION = "path_application";
    public static final String PROFILES_HIDE_SERVICES = "hide_services";
    public static final String PROFILES_ONMAIN_SERVICES = "onmain_services";
    public static final String PROFILES_EXUA_HD = "play_exua_hd";
    public static final String PROFILES_FSUA_HD = "play_fsua_hd";

    // fields startpage profile
    public static final String STARTPAGE_PROFILE = "profile";
    public static final String STARTPAGE_TYPE_REC = "type_rec";
    public static final String STARTPAGE_NAME = "name";
    public static final String STARTPAGE_COMMENT = "comment";
    public static final String STARTPAGE_ORDER_REC = "order_rec";
    public static final String STARTPAGE_DATA = "data";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        ctx = context;
        // ctx must be assigned before this call, because getWritableDatabase can run onCreate,
        // which shows a toast through ctx.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase dbL) {
        Utils.ShowToast("Создание пользовательской БД...",ctx);
        createDB(dbL);
    }

    public void dropDB(){
    }

    /**
     * Builds every table, index, trigger and seed row. The tables use IF NOT EXISTS but the
     * indexes do not, so running this on a database that already has them throws at the first
     * index.
     */
    public void createDB(SQLiteDatabase dbL) {
        // The four path columns default to Profile.DEFAULT_DAWNLOAD_PATH, which is spliced into
        // the SQL inside single quotes. play_exua_hd defaults to 1 and play_fsua_hd defaults to 0.
        dbL.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT DEFAULT '',%s TEXT DEFAULT '" + Profile.DEFAULT_DAWNLOAD_PATH + "',%s TEXT DEFAULT '" + Profile.DEFAULT_DAWNLOAD_PATH + "',%s TEXT DEFAULT '" + Profile.DEFAULT_DAWNLOAD_PATH + "',%s TEXT DEFAULT '" + Profile.DEFAULT_DAWNLOAD_PATH + "',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 1,%s INTEGER DEFAULT 0)", TABLE_PROFILES, PROFILES_NAME, PROFILES_PATH_VIDEO, PROFILES_PATH_AUDIO, PROFILES_PATH_TEXT, PROFILES_PATH_APPLICATION, PROFILES_HIDE_SERVICES, PROFILES_ONMAIN_SERVICES, PROFILES_EXUA_HD, PROFILES_FSUA_HD));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_profiles_" + PROFILES_NAME, TABLE_PROFILES, PROFILES_NAME));
        // Seeds the profile with _id 0. This matches the DEFAULT 0 of the profile column in
        // bookmarks, history and search, so rows written without a profile belong to it.
        dbL.execSQL("INSERT INTO profiles (_id,name) VALUES (0,'Основной')");
        // Each trigger deletes the profile's rows before the profile row itself goes. The viewed
        // and startpage tables have no such trigger and keep their rows.
        dbL.execSQL("CREATE TRIGGER delete_profile_bookmarks BEFORE DELETE ON profiles FOR EACH ROW BEGIN DELETE FROM bookmarks WHERE profile=OLD._id; END");
        dbL.execSQL("CREATE TRIGGER delete_profile_history BEFORE DELETE ON profiles FOR EACH ROW BEGIN DELETE FROM history WHERE profile=OLD._id; END");
        dbL.execSQL("CREATE TRIGGER delete_profile_search BEFORE DELETE ON profiles FOR EACH ROW BEGIN DELETE FROM search WHERE profile=OLD._id; END");
        // date holds System.currentTimeMillis() values written by SetBookmark. type_content is the
        // only integer column here without a default, and articles defaults to 0.
        dbL.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER default 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT,%s INTEGER,%s TEXT,%s TEXT,%s INTEGER DEFAULT 0)", TABLE_BOOKMARKS, BOOKMARKS_DATE, BOOKMARKS_PROFILE, BOOKMARKS_SERVER, BOOKMARKS_ID_ITEM, BOOKMARKS_TYPE_CONTENT, BOOKMARKS_TITLE, BOOKMARKS_THUMB, BOOKMARKS_ARTICLES));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_bookmarks_" + BOOKMARKS_DATE, TABLE_BOOKMARKS, BOOKMARKS_DATE));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_bookmarks_" + BOOKMARKS_PROFILE, TABLE_BOOKMARKS, BOOKMARKS_PROFILE));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_bookmarks_" + BOOKMARKS_SERVER, TABLE_BOOKMARKS, BOOKMARKS_SERVER));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_bookmarks_" + BOOKMARKS_TYPE_CONTENT, TABLE_BOOKMARKS, BOOKMARKS_TYPE_CONTENT));
        dbL.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER default 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT,%s TEXT,%s TEXT,%s INTEGER DEFAULT 0)", TABLE_HISTORY, HISTORY_DATE, HISTORY_PROFILE, HISTORY_SERVER, HISTORY_ID_ITEM, HISTORY_TITLE, HISTORY_THUMB, HISTORY_ARTICLES));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_history_" + HISTORY_DATE, TABLE_HISTORY, HISTORY_DATE));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_history_" + HISTORY_PROFILE, TABLE_HISTORY, HISTORY_PROFILE));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_history_" + HISTORY_SERVER, TABLE_HISTORY, HISTORY_SERVER));
        // used defaults to 1, so a key's first insert counts as one use and AddSearchKey
        // increments it from there.
        dbL.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER DEFAULT 0,%s TEXT,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 1)", TABLE_SEARCH, SEARCH_PROFILE, SEARCH_KEY, SEARCH_DATE,
                SEARCH_USED));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_search_prifile", TABLE_SEARCH, SEARCH_PROFILE));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_search_date", TABLE_SEARCH, SEARCH_DATE));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_search_used", TABLE_SEARCH, SEARCH_USED));
        dbL.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER DEFAULT 0,%s TEXT,%s INTEGER DEFAULT 0)", TABLE_VIEWED, VIEWED_SERVICE, VIEWED_FILE, VIEWED_DATE));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_viewed_article", TABLE_SEARCH, SEARCH_PROFILE));
        SQL_Startpage(dbL);
    }

    /**
     * Creates and seeds the start-page table. It is called both from createDB and from onUpgrade.
     */
    public void SQL_Startpage(SQLiteDatabase dbL) {
        dbL.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT,%s TEXT DEFAULT '',%s TEXT,%s INTEGER DEFAULT 0)", TABLE_STARTPAGE, STARTPAGE_PROFILE, STARTPAGE_TYPE_REC, STARTPAGE_NAME, STARTPAGE_COMMENT, STARTPAGE_DATA, STARTPAGE_ORDER_REC));
        dbL.execSQL(String.format(CREATE_INDEX, "idx_startpate_" + STARTPAGE_TYPE_REC, TABLE_STARTPAGE, STARTPAGE_TYPE_REC));
        // type=1 id name  data=id|id|id
        String SQLInsert = "INSERT INTO startpage (type_rec,name,data) VALUES (%s,'%s','%s')";
        // Each data list ends with a '|' after its last id. The profile and order_rec columns are
        // left at their default of 0.
        dbL.execSQL(String.format(SQLInsert, "1", "Новинки видео", "120000|170000|60000|140000|40000|30000|150000|160000|180000|10000|20000|70000|190000|50000|80000|130000|210000|220000|230000|"));
        dbL.execSQL(String.format(SQLInsert, "1", "Фильмы наши", "10001|160001|170012|50005|40000|20001|50006|"));
        dbL.execSQL(String.format(SQLInsert, "1", "Фильмы зарубежные", "120000|60000|140001|40000|30000|150001|160001|10000|50004|20000|70000|180001|80000|130000|"));
        dbL.execSQL(String.format(SQLInsert, "1", "Сериалы наши", "190018|130003|50009|10003|40001|"));
        dbL.execSQL(String.format(SQLInsert, "1", "Сериалы зарубежные", "10002|150002|160002|120001|140002|190019|70018|40001|130004|60019|80001|50010|"));
        dbL.execSQL(String.format(SQLInsert, "1", "Мультфильмы", "120013|40002|40003|140003|170013|60009|20003|70014|150003|130006|10004|50013|160003|190012|80018|50011|"));
        dbL.execSQL(String.format(SQLInsert, "1", "Музыка", "90100|130100|30100|20100|40100|10100|"));
        dbL.execSQL(String.format(SQLInsert, "1", "Аудиокниги", "130201|30102|10102|20103|100100|20102|"));
        dbL.execSQL(String.format(SQLInsert, "1", "Худ. литература", "10200|130200|110200|40200|100100|"));
        dbL.execSQL(String.format(SQLInsert, "1", "Игры", "10301|30300|20301|130300|40300|"));
        // type=2, data=id
        dbL.execSQL(String.format(SQLInsert, "2", "", "160000"));
        dbL.execSQL(String.format(SQLInsert, "2", "", "90100"));
        dbL.execSQL(String.format(SQLInsert, "2", "", "100100"));
    }

    @Override
    public synchronized void close() {
        // Closes the connection opened in the constructor before the helper's own close.
        if (database != null)
            database.close();

        super.close();
    }


    @Override
    public void onUpgrade(SQLiteDatabase dbL, int oldVersion, int newVersion) {
        // With DB_VERSION 2, every upgrade passes this test. Exceptions are swallowed, so if the
        // startpage index already exists, CREATE INDEX throws and the seed inserts after it are
        // skipped without failing the open.
        if (newVersion> 1) {
            try {
                SQL_Startpage(dbL);
            } catch (Exception e){
            }
        }
    }

    /**
     * Returns true when at least one bookmark matches the item id, server and profile. The id is
     * bound as a parameter, while the two numbers are written into the SQL text.
     */
    public boolean IsBookmark(long profile, int serverID, String id) {
        Cursor c = database.rawQuery("SELECT _id FROM bookmarks WHERE id_item=? AND server=" + serverID + " AND profile=" + profile, new String[]{String.valueOf(id)});
        boolean r = c.moveToFirst();
        c.close();
        return r;
    }

    /**
     * Keyed by (id_item, profile, server). A new item gets every field plus the current time,
     * while an existing one only has its date refreshed, so a changed title, thumb, type or
     * article flag is not saved here.
     */
    public void SetBookmark(int serverID, long profile, String id, String title, String thumb, int typeContent, int is_article) {
        Cursor c = database.rawQuery("SELECT _id FROM bookmarks WHERE id_item=? AND profile=" + profile + " AND server=" + serverID, new String[]{String.valueOf(id)});
        if (!c.moveToFirst()) {
            // insert
            ContentValues cv = new ContentValues();
            cv.put(BOOKMARKS_DATE, System.currentTimeMillis());
            cv.put(BOOKMARKS_SERVER, serverID);
            cv.put(BOOKMARKS_PROFILE, profile);
            cv.put(BOOKMARKS_ID_ITEM, id);
            cv.put(BOOKMARKS_TITLE, title);
            cv.put(BOOKMARKS_THUMB, thumb);
            cv.put(BOOKMARKS_TYPE_CONTENT, typeContent);
            cv.put(BOOKMARKS_ARTICLES, is_article);
            database.insert(TABLE_BOOKMARKS, null, cv);
        } else {
            // update
            database.execSQL("UPDATE bookmarks SET date=" + System.currentTimeMillis() + " WHERE _id=" + c.getLong(0));
        }
        // The cursor is closed only after the update, because the else branch reads the row's _id
        // from it.
        c.close();
    }

    /**
     * Removes every row matching the three keys, and does nothing if none match.
     */
    public void DeleteBookmark(int serverID, long profile, String id) {
        database.execSQL("DELETE FROM bookmarks WHERE id_item=? AND server=" + serverID + " AND profile=" + profile, new Object[]{String.valueOf(id)});
    }

    /**
     * Targets the row by its table _id, not by its item id.
     */
    public void SetTypecontentBookmark(int _id, int typeContent) {
        database.execSQL("UPDATE bookmarks SET type_content=" + typeContent + " WHERE _id=" + _id);
    }

    /**
     * Returns true if any row matches the service and the file; the file is bound as a parameter.
     */
    public boolean IsViewed(Integer service, String file) {
        Cursor c = database.rawQuery("SELECT _id FROM viewed WHERE service=" + service + " AND file=?", new String[]{String.valueOf(file)});
        boolean res = c.moveToFirst();
        c.close();
        return res;
    }

    /**
     * Inserts a row only when IsViewed finds none. Otherwise it refreshes the date on every
     * matching row, so calls through this method add at most one row per service and file.
     */
    public void AddViewed(Integer service, String file) {
        if (!IsViewed(service, file)) {
            // add
            ContentValues cv = new ContentValues();
            cv.put(VIEWED_SERVICE, service);
            cv.put(VIEWED_FILE, file);
            cv.put(VIEWED_DATE, System.currentTimeMillis());
            database.insert(TABLE_VIEWED, null, cv);
        } else {
            //upd
            database.execSQL("UPDATE viewed SET date=" + System.currentTimeMillis() + " WHERE service=" + service + " AND file=?", new Object[]{String.valueOf(file)});
        }
    }

    public void RemoveViewed(Integer service, String file) {
        database.execSQL("DELETE FROM viewed WHERE service=" + service + " AND file=?", new Object[]{String.valueOf(file)});
    }

    /**
     * Apostrophes are removed from the key for both the lookup and the insert, so "it's" and "its"
     * count as the same key. sqlEscapeString quotes the stripped key for the SQL text.
     */
    public void AddSearchKey(Long profile, String key) {
        Cursor c = database.rawQuery("SELECT _id,used FROM search WHERE key=" + DatabaseUtils.sqlEscapeString(key.replace("'", "")) + " AND profile=" + profile, null);
        if (!c.moveToFirst()) {
            // insert
            ContentValues cv = new ContentValues();
            cv.put(SEARCH_DATE, System.currentTimeMillis());
            cv.put(SEARCH_PROFILE, profile);
            cv.put(SEARCH_KEY, key.replace("'", ""));
            database.insert(TABLE_SEARCH, null, cv);
        } else {
            // update
            database.execSQL("UPDATE search SET date=" + System.currentTimeMillis() + ",used=" + (c.getInt(1) + 1) + " WHERE _id=" + c.getLong(0));
        }
        c.close();
    }

    /**
     * Returns an empty string when the profile has no saved search.
     */
    public String GetLastSearch(Long profile) {
        String res = "";
        // AddSearchKey refreshes date on every repeat, so a key searched again becomes the latest
        // even if it was first stored long ago.
        Cursor c = database.rawQuery("SELECT key FROM search WHERE profile=? ORDER BY date DESC LIMIT 1", new String[]{String.valueOf(profile)});
        if (c.moveToFirst()) {
            res = c.getString(0);
        }
        c.close();
        return res;
    }

    /**
     * Follows the SetBookmark pattern: a new (id_item, profile, server) is inserted with the
     * current time, and an existing one only has its date refreshed.
     */
    public void AddToHistory(int serverID, long profile, String id, String title, String thumb, int articles) {
        Cursor c = database.rawQuery("SELECT _id FROM history WHERE id_item=? AND profile=" + profile + " AND server=" + serverID, new String[]{String.valueOf(id)});
        if (!c.moveToFirst()) {
            // insert
            ContentValues cv = new ContentValues();
            cv.put(HISTORY_DATE, System.currentTimeMillis());
            cv.put(HISTORY_SERVER, serverID);
            cv.put(HISTORY_PROFILE, profile);
            cv.put(HISTORY_ID_ITEM, id);
            cv.put(HISTORY_TITLE, title);
            cv.put(HISTORY_THUMB, thumb);
            cv.put(HISTORY_ARTICLES, articles);
            database.insert(TABLE_HISTORY, null, cv);
        } else {
            // update
            database.execSQL("UPDATE history SET date=" + System.currentTimeMillis() + " WHERE _id=" + c.getLong(0));
        }
        c.close();
    }

    /**
     * Deletes all history rows for that item, server and profile.
     */
    public void DeleteHistory(int serverID, long profile, String id) {
        database.execSQL("DELETE FROM history WHERE id_item=? AND server=" + serverID + " AND profile=" + profile, new Object[]{String.valueOf(id)});
    }

    /**
     * Keeps the 50 newest history rows of each profile by date. For example, a profile with 70
     * rows loses its 20 oldest, and one with 30 rows loses nothing.
     */
    public void ClearHistory() {
        Cursor c = database.rawQuery("SELECT profile FROM history GROUP BY profile", null);
        c.moveToFirst();
        // On an empty history table, moveToFirst fails and isAfterLast is true, so the loop body
        // never runs.
        if (!c.isAfterLast()) {
            do {
                int profile = c.getInt(0);
                // The subquery picks the profile's 50 latest _id values, and every other row of
                // that profile is deleted.
                database.execSQL("DELETE FROM history WHERE profile =" + profile + " AND _id NOT IN (SELECT _id FROM history WHERE profile =" + profile + " ORDER BY date DESC LIMIT 50)");
            } while (c.moveToNext());
        }
        c.close();
    }

}
