/*
 * Lets the user browse external storage, then either copies the app's SQLite database into a
 * backup file in the chosen folder or copies a chosen backup file over that database, depending on
 * the "mode" extra. Browsing state lives in currentDir and selectedPath. SetDirectory updates both
 * and calls RefreshList, which rebuilds the rows of DirectoryList. Each row carries a
 * one-character state that onListItemClick and the context menu switch on. File actions go through
 * numbered dialogs built in onCreateDialog, which read processedFile, set just before each dialog
 * is shown. onPause saves the last folder so the next start opens there.
 */
package com.dordetro.lazymedia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

// Экран выбора каталога для резервного копирования/восстановления 

public class ActivityBackupRestore extends SherlockListActivity {

	/**
	 * Values of the "mode" intent extra read in onCreate; any value other than MODE_BACKUP behaves
	 * as restore, including the 0 that getInt returns when the key is absent.
	 */
	public static final int MODE_BACKUP  = 1;
	public static final int MODE_RESTORE = 2;
	
	/**
	 * Ids passed to showDialog and handled by onCreateDialog; most callers call removeDialog first
	 * so the dialog is rebuilt with the current processedFile instead of being reused from the
	 * activity's dialog cache.
	 */
	static final int DIALOG_CREATEBUCKUP = 200;
	static final int DIALOG_REPLACEBUCKUP = 201;
	static final int DIALOG_EXISTBUCKUP = 202;
	static final int DIALOG_RESTORE = 203;
	static final int DIALOG_RESTOREOK = 204;
	static final int DIALOG_RENAME = 205;
	static final int DIALOG_CREATEDIR = 206;

	
	/**
	 * Rows store these with String.valueOf and read them back with charAt(0), so each state must
	 * stay a single character.
	 */
	static final char STATE_SDCARD_ROOT = '1';
	static final char STATE_SDCARD_PARENT = '2';
	static final char STATE_SDCARD_DIR = '3';
	static final char STATE_SDCARD_FILE = '4';

	/**
	 * Folder whose contents are listed; every relative File built in this class is resolved
	 * against it.
	 */
	File currentDir;
	/**
	 * Target of the next file dialog, set by a row click or a context menu choice right before
	 * showDialog, and read both when the dialog is built and when its OK button runs.
	 */
	File processedFile; 
	
	/**
	 * Backups are named prefix plus a ddMMyy date plus extension, so all backups made on one day
	 * share a name; that is why a second backup on the same day leads to DIALOG_EXISTBUCKUP. Only
	 * files ending in BACKUP_EXT are listed.
	 */
	static final String BACKUP_PREFIX = "LazyMedia";
	static final String BACKUP_EXT = ".lmbackup";

	/**
	 * The adapter holds this same list object, so RefreshList must clear and refill it in place
	 * and then call notifyDataSetChanged. Keys are state, directory (left column) and comment
	 * (right column).
	 */
	List<HashMap<String, String>> DirectoryList;
	SimpleAdapter adapter;
	TextView footer;

	String currentState;
	int    currentMode;

	/**
	 * Absolute path of currentDir, kept in sync by SetDirectory; IsRoot and the action bar
	 * subtitle read it.
	 */
	String selectedPath = "";

	Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LazyMediaApplication LM = LazyMediaApplication.getInstance();
		// The theme is applied before setContentView so the layout is inflated with it.
		LM.GetSetting().SetCurrentTheme(this);
		setContentView(R.layout.activity_selectdir);
		ctx = this;
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final ActionBar bar = getSupportActionBar();
		// The starting intent must carry extras; getExtras() returns null otherwise and this call
		// would throw.
		currentMode = getIntent().getExtras().getInt("mode");
		if (currentMode == MODE_BACKUP){
			bar.setTitle(R.string.setting_backup);			
		}else{
			bar.setTitle(R.string.setting_restore);
		}
		File startPath = new File(LM.GetSetting().BackupPath);
		// A saved folder that no longer exists, such as a removed card, falls back to the storage
		// root.
		if (!startPath.exists()){
			startPath = getRoot();
		}
		DirectoryList = new ArrayList<HashMap<String, String>>();
		adapter = new SimpleAdapter(ActivityBackupRestore.this, DirectoryList,
				R.layout.item_2field, new String[] { "directory", "comment" },
				new int[] { R.id.items2_left, R.id.items2_right });
		setListAdapter(adapter);
		// Called only after the adapter is attached, because RefreshList notifies it.
		SetDirectory(startPath);
        // Registers the list for long-press menus handled by onCreateContextMenu.
        registerForContextMenu(findViewById(android.R.id.list));
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		// Only backup mode gets an options menu; returning false in restore mode shows none.
		if (currentMode == MODE_BACKUP){
			getSupportMenuInflater().inflate(R.menu.backup, menu);
		}else{
			result = false;
		}
		return result;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();	    	       
			break;
		case R.id.im_backup:
			// The root listing shows storage mount points, so it is refused as a backup target.
			if (IsRoot()){
				Utils.ShowToast("Не выбрана директория", ActivityBackupRestore.this);
			}else{
				removeDialog(DIALOG_CREATEBUCKUP);
				showDialog(DIALOG_CREATEBUCKUP);
			}	
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, String> item = (HashMap<String, String>) l.getAdapter()
				.getItem(position);
		// States are single characters, so the first character of the stored string identifies the
		// row type.
		char curState = item.get("state").charAt(0);
		switch (curState) {
		case STATE_SDCARD_ROOT:
			SetDirectory(getRoot());
			break;
		case STATE_SDCARD_PARENT:
			SetDirectory(new File(currentDir.getParent()));
			break;
		case STATE_SDCARD_FILE:
			// Rows of this type are backup files in currentDir; in backup mode a click offers to
			// overwrite that file, and in restore mode the file must first open as a database.
			processedFile = new File(currentDir,item.get("directory"));
			if (currentMode == MODE_RESTORE){
				if (isValidFile(processedFile)){
					removeDialog(DIALOG_RESTORE);
					showDialog(DIALOG_RESTORE); 			
				}else{
					Utils.ShowToast("Не верный формат файла бэкапа " + processedFile.getName(), this);
				}	
			}else{
				removeDialog(DIALOG_REPLACEBUCKUP);
				showDialog(DIALOG_REPLACEBUCKUP); 			
			}	
			break;
		case STATE_SDCARD_DIR:
			String fn = item.get("directory");
			// Folder rows are labelled "[ name ]". The substring drops the brackets and trim drops
			// the padding spaces, so "[ Music ]" becomes " Music " and then "Music".
			SetDirectory(new File(currentDir, fn.substring(1, fn.length()-1).trim()));
			break;
		}
	}

	/**
	 * Установка текущей директории
	 */
	private void SetDirectory(File dir) {
		currentDir = dir;
		selectedPath = currentDir.getAbsolutePath();
		RefreshList();
	}

	/**
	 * Показать текущую директорию в подзаголовке
	 */
	private void ShowCurrentDir() {
		getSupportActionBar().setSubtitle(selectedPath);
	}

    /**
     * Текущий каталог корневой
     */
    private boolean IsRoot(){
    	// Compares path strings, so it reports root only when selectedPath matches the root's
    	// absolute path exactly.
    	return selectedPath.equals(getRoot().getAbsoluteFile().toString());
    }    	
    
	/**
	 * Каталог из которого будет составлен список
	 */
	private File getRoot() {
		File result = null;
		// When /mnt/ exists, it is listed so that every mounted storage shows up; otherwise the
		// primary external storage directory is the root.
		File ext = new File("/mnt/");
		if (ext.exists()) {
			result = ext;
		} else {
			result = Environment.getExternalStorageDirectory();
		}
		return result;
	}

	/**
	 * Создание нового итемы для списка каталогов
	 */
	private HashMap<String, String> newFileItem(String state, String dir,
			String coment) {
		HashMap<String, String> Result = new HashMap<String, String>();
		Result.put("state", state);
		Result.put("directory", dir);
		Result.put("comment", coment);
		return Result;
	}

	/**
	 * Обновление списка файлов и каталогов
	 */
	private void RefreshList() {
		DirectoryList.clear();
		// The "[ . ]" and "[ .. ]" navigation rows appear only below the root.
		if (!currentDir.getAbsolutePath().equals(getRoot().getAbsolutePath())) {
			DirectoryList.add(newFileItem(String.valueOf(STATE_SDCARD_ROOT),
					"[ . ]", "Список карт"));
			DirectoryList.add(newFileItem(String.valueOf(STATE_SDCARD_PARENT),
					"[ .. ]", "На уровень выше"));
		}

		// True when listing a root that is not the primary external storage itself (the /mnt/
		// case); folder rows then get an empty comment instead of the folder label.
		boolean flagRoot = (IsRoot() && !currentDir.getAbsoluteFile().toString().equals(Environment.getExternalStorageDirectory().getAbsolutePath())); 
		
		// listFiles returns null when the folder cannot be read or is not a directory; the empty
		// array lets both loops run without a check.
		File[] files = currentDir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		//сортировка
		Arrays.sort(files);
		// список папок
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// Unreadable folders are left out so a click cannot enter a folder whose listing would
			// fail.
			if (file.isDirectory() && file.canRead()) {
				if (flagRoot){
					DirectoryList.add(newFileItem(
							String.valueOf(STATE_SDCARD_DIR), "[ "
									+ file.getName() + " ]", ""));			
				}else{
					DirectoryList.add(newFileItem(
							String.valueOf(STATE_SDCARD_DIR), "[ "
									+ file.getName() + " ]", "папка"));			
				}
			}
		}
		
		//список бэкапов
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// Size is shown in whole kilobytes by integer division, so 2560 bytes shows as "2 Kb"
			// and 1000 bytes as "0 Kb", followed by the modification time.
			if (!file.isDirectory() && file.getName().endsWith(BACKUP_EXT)) {
				DirectoryList
						.add(newFileItem(
								String.valueOf(STATE_SDCARD_FILE),
								file.getName(),
								file.length() / 1024
										+ " Kb"
										+ ", "
										+ (new SimpleDateFormat(
												"dd.MM.yyyy HH:mm"))
												.format(new Date(file
														.lastModified()))));
			}
		}
		adapter.notifyDataSetChanged();
		ShowCurrentDir();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == android.R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// State of the long-pressed row; the navigation rows get no menu.
			char state = ((HashMap<String, String>) adapter.getItem(info.position)).get("state").charAt(0);
			if ((state == STATE_SDCARD_DIR) || (state == STATE_SDCARD_FILE)){
				// Compares only folder names, so no menu is offered in the root listing or in any
				// folder whose name equals the root's name.
				if (!(currentDir.getName().equals(getRoot().getName()))){
					menu.setHeaderTitle("Операции"); 
					
					if (state == STATE_SDCARD_FILE){
						// Item ids 0, 1 and 2 are the cases matched in onContextItemSelected.
						menu.add(0, 0, 0, "Переименовать");					
						menu.add(0, 1, 1, "Удалить");
					}	
					
					// "Create folder" appears for folder rows too, and it always creates inside
					// currentDir, not inside the pressed folder.
					menu.add(0, 2, 2, "Создать папку");
				}
			}
		}
	} 
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		HashMap<String, String> lineItem = (HashMap<String, String>) adapter.getItem(info.position);	
		// Built from the row label; rename and delete are offered only on file rows, where the
		// label is the plain file name.
		processedFile = new File(currentDir, lineItem.get("directory"));
		switch (item.getItemId()) {
			case 0:
				removeDialog(DIALOG_RENAME);
				showDialog(DIALOG_RENAME);
				break;
			case 1:
				// The list is refreshed after the delete so the row disappears.
				if (processedFile.exists()){
					processedFile.delete();
					RefreshList();
				}	
				break;
			case 2:
				showDialog(DIALOG_CREATEDIR);
				break;
		}
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Default name for a new backup, recomputed from today's date each time a dialog is built.
		final File f = new File(currentDir, BACKUP_PREFIX + (new SimpleDateFormat("ddMMyy")).format(new Date()) + BACKUP_EXT);
		final EditText input;
		final EditText inputdir;
		AlertDialog alertDialog = null;
		switch (id) {
		case DIALOG_CREATEDIR:
			inputdir = new EditText(this);
			inputdir.setPadding(10, 10, 10, 10);
			alertDialog = new AlertDialog.Builder(this)
			.setTitle("Создать папку")
			.setView(inputdir)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = inputdir.getText().toString().trim();
					if (!value.equals("")){
						// Without the UNICODE_CHARACTER_CLASS flag, [^\w] matches everything
						// except ASCII letters, digits and underscore. So "My Backups!" becomes
						// "MyBackups", and Cyrillic letters are removed as well.
						File f = new File(currentDir, value.replaceAll("[^\\w]", ""));
						f.mkdir();
					}
					RefreshList();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();		
			break;
		case DIALOG_CREATEBUCKUP:
			alertDialog = new AlertDialog.Builder(this)
				.setTitle("Создание резервной копии")
				.setMessage("Создать резервную копию ".concat(f.getName()) + "?")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
	 					// An existing file with today's name leads to the overwrite prompt instead
	 					// of being written directly.
	 					if (f.exists()) {
							removeDialog(DIALOG_EXISTBUCKUP);
							showDialog(DIALOG_EXISTBUCKUP);
						} else {
							boolean done = BackupDb(f);
							RefreshList();
							if (done) Utils.ShowToast("Резервная копия создана", ctx);
						}
						// Closes this prompt on both branches, including when the overwrite prompt
						// has just been opened.
						dialog.cancel();
					}
				})
				.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})
				.create();
			break;
		case DIALOG_REPLACEBUCKUP:
			alertDialog = new AlertDialog.Builder(this)
				.setTitle("Создание резервной копии")
				.setMessage("Перезаписать резервную копию ".concat(processedFile.getName()))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						boolean done = BackupDb(processedFile);
						RefreshList();
						if (done) Utils.ShowToast("Резервная копия перезаписана", ctx);
						dialog.cancel();
					}
				})				
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})
				.create();
			break;
		case DIALOG_EXISTBUCKUP:
			// Recomputes the same dated name as f, so the overwrite targets the file that was
			// found to exist.
			final File fe = new File(currentDir, BACKUP_PREFIX + (new SimpleDateFormat("ddMMyy")).format(new Date()) + BACKUP_EXT);
			alertDialog = new AlertDialog.Builder(this)
				.setTitle("Создание резервной копии")
				.setMessage("Резервная копия с именем " + fe.getName() +" уже существует. Перезаписать?")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						boolean done = BackupDb(fe);
						RefreshList();
						if (done) Utils.ShowToast("Резервная копия перезаписана", ctx);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})
				.create();
			break;
		case DIALOG_RESTORE:
				alertDialog = new AlertDialog.Builder(this)
				.setTitle("Восстановление из резервной копии")
				.setMessage("Восстановить из резервной копии ".concat(processedFile.getName()) + "?")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Copies processedFile over the live database file; the confirmation
						// dialog opens only when the copy did not throw.
						boolean done = RestoreDb();
						RefreshList();
						if (done) showDialog(DIALOG_RESTOREOK);							
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();
				break;
		case DIALOG_RESTOREOK:
			alertDialog = new AlertDialog.Builder(this)
			.setTitle("Восстановление из резервной копии")
			.setMessage("Восстановление из резервной копии прошло успешно")
			.setPositiveButton(R.string.ok, null)
			.create();
			break;
		case DIALOG_RENAME:
			input = new EditText(this);
			input.setPadding(10, 10, 10, 10);
			String renameFile = processedFile.getName();
			// Pre-fills the name without the extension, so "old.lmbackup" shows as "old".
			if (renameFile.indexOf(BACKUP_EXT) > -1){
				input.setText(renameFile.substring(0, renameFile.indexOf(BACKUP_EXT)));
			}else{
				input.setText(renameFile);
			}	
			alertDialog = new AlertDialog.Builder(this)
			.setTitle("Переименовать файл")
			.setView(input)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString().trim();
					// The new name is stripped of non-word characters and the extension is
					// appended again, so "new name" becomes "newname.lmbackup".
					processedFile.renameTo(new File(currentDir, value.replaceAll("[^\\w]", "").concat(BACKUP_EXT)));
					RefreshList();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();				
			break;
		}
		return alertDialog;
	}

	/**
	 * Проверка файла на валидность 
	 */
	public boolean isValidFile(File f){
		boolean isValid = false; 
		SQLiteDatabase dbCheck = null;
		try {
			// A file counts as a backup only if it opens read-only as SQLite and a "bookmarks"
			// table can be queried; any SQLiteException returns false, and an opened handle is
			// closed first.
			dbCheck = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = dbCheck.query(true, "bookmarks", null, null, null, null, null, null, null);
			cursor.close();
			dbCheck.close();
			isValid = true;
		} catch (SQLiteException e) {
			if (dbCheck != null) dbCheck.close();
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * Получить файл БД
	 */
	public File getDBFile(){
		// getDatabasePath resolves the name to the app's private database location.
		return getDatabasePath(DBHelper.DB_NAME);
	}

	/**
	 * Резервное кАпирование БД приложения (в формате sqlite)
	 */
	private boolean BackupDb(File file){
		boolean result = false;
		try {
			// Any exception in this step or in the copy shows an error toast and returns false, so
			// callers skip their success message.
			file.createNewFile();
			Utils.copyFile(getDBFile(), file);
			result = true;
		} catch (Exception e) {
			Utils.ShowToast("Ошибка при создании резервной копии", ActivityBackupRestore.this);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Восстановление БД приложения из файла резервной копии
	 */
	protected boolean RestoreDb() {
		boolean result = false;
		File exportFile = getDBFile();
		try { 
			// Mirrors BackupDb in reverse: the selected backup is copied onto the app's database
			// file.
			exportFile.createNewFile();
			Utils.copyFile(processedFile, exportFile);
			result = true;
		} catch (Exception e) {
			Utils.ShowToast("Ошибка при восстановлении БД", ActivityBackupRestore.this);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * При выходе из экрана сохранение выбранной папки с резерной копией 
	 */
	@Override
	public void onPause() {
		super.onPause();	
		// The folder is stored both in default shared preferences under set_backup_path and in the
		// in-memory settings. onCreate reads the in-memory BackupPath on the next start.
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("set_backup_path", currentDir.getPath());
		LazyMediaApplication.getInstance().GetSetting().BackupPath = currentDir.getPath();
		editor.commit();	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
