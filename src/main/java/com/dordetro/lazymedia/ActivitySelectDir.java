/*
 * Lets the user browse folders and pick one, returning its absolute path to the caller. The start
 * folder comes from the "path" extra if it exists, otherwise the root. The root is /mnt/ when
 * present, else external storage. SetDirectory records the folder and calls RefreshList, which
 * rebuilds the row maps in place, notifies the adapter and updates the subtitle and add-folder
 * item. Row clicks navigate by the row's state character. OK returns the path unless the current
 * folder is the root, and the create-folder dialog makes a subfolder and relists.
 */
package com.dordetro.lazymedia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ActivitySelectDir extends SherlockListActivity   {
	/**
	 * Always the absolute path of currentDir once SetDirectory has run; IsRoot compares against it
	 * and OK returns it.
	 */
	String selectedPath="";
	File currentDir;
	TextView footer;
	SimpleAdapter adapter;
	ListView listcontent;
	List<HashMap<String,String>> DirectoryList;
	static final int DIALOG_CREATEDIR=200;
	/**
	 * The state characters are stored as one-character strings under the "state" key of each row,
	 * and onListItemClick reads them back with charAt(0).
	 */
	static final char STATE_SDCARD_ROOT='1';
	static final char STATE_SDCARD_PARENT='2';
	static final char STATE_SDCARD_DIR='3';
	String currentState;
	/**
	 * Stays null until onCreateOptionsMenu runs, so ShowCurrentDir must tolerate calls made before
	 * that, such as the one from onCreate.
	 */
	Menu abMenu;
	

	 @Override  
	 protected void onCreate(Bundle savedInstanceState) {
		 setTheme(R.style.Theme_Green);
		 super.onCreate(savedInstanceState);  

		 setContentView(R.layout.activity_selectdir);
		 
		 getSupportActionBar().setHomeButtonEnabled(true);
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 ActionBar bar=getSupportActionBar();
		
		 
		 LazyMediaApplication LA=(LazyMediaApplication) this.getApplicationContext();
		 LA.GetMediaStructure();
		 bar.setTitle("Выбор директории");

		 
		 File startPath=getRoot();
		 
		 Bundle  extras=getIntent().getExtras();
		 // getExtras() returns null when the intent carries no extras; the resulting exception is
		 // caught and also falls back to the root.
		 try {
			 if (extras.getString("path")!=null) 
			 {
				 startPath=new File(extras.getString("path"));
			 	if (!startPath.exists()) 
			 	{
			 		startPath=getRoot();
			 	}
			 }
			 else
			 	startPath=getRoot();
		 } catch (Exception e) {
			 startPath=getRoot();
		 }
			 
		 	// The adapter keeps a reference to this list, so RefreshList clears and refills it
		 	// rather than replacing it, then calls notifyDataSetChanged.
		 	DirectoryList=new ArrayList<HashMap<String,String>>();
			adapter=new SimpleAdapter(this, DirectoryList, 
									  R.layout.item_2field,
									  new String[]{"directory","comment"},
									  new int[]{R.id.items2_left,R.id.items2_right});
			setListAdapter(adapter);

			SetDirectory(startPath);

			
	 }
		 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 getSupportMenuInflater().inflate(R.menu.selectdir, menu);
		 
		 this.abMenu=menu;
		 return true;
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 boolean result=false;
		 switch (item.getItemId()) {
		 case R.id.im_ok:
			 result=true;
			 if (IsRoot())
			 	Utils.ShowToast("Не выбрана директория", ActivitySelectDir.this);
			 else
			 {
				 Intent intent=new Intent();
				 intent.putExtra("path", selectedPath);
				 setResult(RESULT_OK,intent);
				 finish();
			 }
			 break;
			 
		 case R.id.im_addfolder:
			result=true;
			showDialog(DIALOG_CREATEDIR);
			break;
			 
		 default:
			result=super.onOptionsItemSelected(item);
			break;
		 }
		return result;
	 }
	

	 @Override  
	 protected void onListItemClick(ListView l, View view, int position, long id) {  
		 HashMap <String,String> map=(HashMap<String, String>) l.getAdapter().getItem(position);
		 char curState=map.get("state").charAt(0);
		 switch (curState) {
		 case STATE_SDCARD_ROOT:
			SetDirectory(getRoot());
			break;

		 case STATE_SDCARD_PARENT:
			// The ".." row exists only outside the root, so this is not reached from the root
			// listing. Above the filesystem top, it leads to the root.
			SetDirectory(currentDir.getParent()==null ? getRoot() : new File(currentDir.getParent()));
			break;
			
		 case STATE_SDCARD_DIR:
			String fn=map.get("directory");
			// Row text is "[ name ]": the substring drops the brackets and trim drops the padding,
			// so "[ Music ]" becomes "Music".
			fn=fn.substring(1,fn.length()-1).trim();
			SetDirectory(new File(currentDir,fn));
			break;
		 }
	}
	
	private void ShowCurrentDir()
	{
		
		String subtitle;
		if (IsRoot()) {
			if (DirectoryList.size()>0)
				subtitle="Выберите SD карту";
			else
				subtitle="SD карт не найдено";
		}
		else
			subtitle=selectedPath;
		getSupportActionBar().setSubtitle(subtitle);
		
		if (abMenu!=null) {
			abMenu.findItem(R.id.im_addfolder).setVisible(!IsRoot());
		}
	}
	
	private void SetDirectory(File fd)
	{
		currentDir=fd;
		selectedPath=currentDir.getAbsolutePath();
		RefreshList();
		
	}
	
	private boolean IsRoot(){
		// Compares path strings, relying on File dropping the trailing slash, so a root of "/mnt/"
		// and a selectedPath of "/mnt" match.
		return selectedPath.equals(getRoot().getAbsoluteFile().toString());
	}
	
	private File getRoot()
	{
		File rdir=new File("/mnt/");
		if (rdir.exists()) 
			return rdir;
		else
			{
				return Environment.getExternalStorageDirectory();
			}
	}
	
	private HashMap<String,String> newFileItem(String state,String dir,String coment)
	{
		HashMap<String, String> Result=new HashMap<String, String>();
		Result.put("state", state);
		Result.put("directory", dir);
		Result.put("comment", coment);
		return Result;
	}
	
	private void RefreshList(){
		boolean limitedDir;

		DirectoryList.clear();
		// The "." and ".." navigation rows are added only below the root, which is why the parent
		// case in onListItemClick never runs from the root listing.
		if (!currentDir.getAbsolutePath().equals(getRoot().getAbsolutePath())) {
			DirectoryList.add(newFileItem(String.valueOf(STATE_SDCARD_ROOT), "[ . ]", "к списку карт"));
			DirectoryList.add(newFileItem(String.valueOf(STATE_SDCARD_PARENT), "[ .. ]", "на уровень выше"));
		}
	
		
		// At a root other than external storage, for example /mnt, the entries are treated as
		// cards and get an empty comment instead of the folder label.
		if (IsRoot() && !currentDir.getAbsoluteFile().toString().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) 
			 limitedDir=true;
		 else 
			 limitedDir=false;
		 // listFiles returns null when the folder can't be listed, leaving only the navigation
		 // rows.
		 File[] files=currentDir.listFiles();
		 if (files!=null) {
			 // File.compareTo orders by path string, so the listing is lexicographic by name.
			 Arrays.sort(files);
			 for (int i=0;i<files.length;i++) {
				 File file=files[i];
				 if (!file.isDirectory()) continue;
				 if (!file.canRead()) continue;
				 if (!limitedDir) {
					 DirectoryList.add(newFileItem(String.valueOf(STATE_SDCARD_DIR),"[ " + file.getName() + " ]","папка"));
				 }
				 else {
					 DirectoryList.add(newFileItem(String.valueOf(STATE_SDCARD_DIR),"[ " + file.getName() + " ]"	,""));
				 }
			 }
		 }
		 // The list is filled before ShowCurrentDir runs, because at the root the subtitle depends
		 // on whether any rows were found.
		 adapter.notifyDataSetChanged();
		 ShowCurrentDir();
	 }
	
	 @Override
	 public void onCreateContextMenu(ContextMenu menu, View v,
	 ContextMenu.ContextMenuInfo menuInfo) {
		 menu.setHeaderTitle("Oперации с профилем");
		 menu.add("Новый профиль");
	 }
	
	 @Override
	 public boolean onContextItemSelected(android.view.MenuItem item) {
		 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		 // Only logs the adapter id of the long-pressed row and reports the selection as handled.
		 Log.w("ID", "id: " + info.id);
		 item.getItemId();
		 return true;
	}
	
	
	
	 @Override
	 protected Dialog onCreateDialog(int id) {
		 // With showDialog, Android builds this dialog once per id and reuses it on later calls,
		 // so the EditText keeps any earlier text.
		 Dialog dlg=null;
		 switch (id) {
		 case DIALOG_CREATEDIR: {
				final EditText inputdir=new EditText(this);
				inputdir.setPadding(10, 10, 10, 10);
				
				dlg=new AlertDialog.Builder(this)
							.setTitle("Создать папку")
							.setView(inputdir)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									String path=inputdir.getText().toString().trim();
									if (!path.equals("")) {
										// Every non-word character is stripped, so "My Folder!"
										// becomes "MyFolder". The mkdir result isn't checked, and
										// the list is refreshed whether or not a folder was made.
										File file=new File(currentDir, path.replaceAll("[^\\w]", ""));
										file.mkdir();
									}
									RefreshList();
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
		 
		 }
		 }
		 
		 return dlg;
	}
	
}
