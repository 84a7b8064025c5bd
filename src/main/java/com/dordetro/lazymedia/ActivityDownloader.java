/*
 * Shows the downloads stored in a database table and lets the user run, pause, select and delete
 * them through a bound background service. onStart binds the service. Once it connects,
 * BuildAdapter reloads the rows and CheckStateService starts a once-per-second loop that repaints
 * the list and the network subtitle; onStop cancels that loop before unbinding. A refresh
 * broadcast, registered in onCreate, also rebuilds the list. The selection lives in hashChecked,
 * keyed by download ID: adding the first key starts a contextual action mode, and emptying the map
 * finishes it.
 */
package com.dordetro.lazymedia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dordetro.downloader.DownloaderDBHelper;
import com.dordetro.downloader.DownloaderDownload;
import com.dordetro.downloader.DownloaderService;
import com.dordetro.downloader.DownloaderSqlCursorAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityDownloader extends SherlockListActivity {
	
	/**
	 * Dialog id passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	static final int DIALOG_DELETEDDOWNLOAD = 200;
	
	/**
	 * Null until onServiceConnected. CheckStateService and BuildAdapter test it before use, and
	 * each new adapter gets whatever value it holds when BuildAdapter runs.
	 */
	DownloaderService dService = null;
	
	/**
	 * Kept so BuildAdapter can toggle item visibility; while it is null, BuildAdapter skips the
	 * menu step.
	 */
	Menu actionMenu;
	/**
	 * Non-null only while the selection action mode is shown; onDestroyActionMode resets it.
	 */
	ActionMode actionMode;
	
	ServiceConnection dConnection;
	
	/**
	 * Read once in onCreate from settings; when true, the subtitle speaks of WiFi in particular.
	 */
	boolean downloaderWifi;
	
	ListView list;

	/**
	 * Replaced on every BuildAdapter call. The selection helpers and action handlers iterate it,
	 * so the states they test are as of the last rebuild.
	 */
	ArrayList<DownloaderDownload> downloads;
	private DownloaderSqlCursorAdapter downloaderAdapter;
	
	/**
	 * Maps selected download IDs to positions, but SelectAll, SelectState and invert store 0. This
	 * code only ever reads the keys.
	 */
	HashMap<Long, Integer> hashChecked = new HashMap<Long, Integer>();
	
	/**
	 * Handed to the adapter so each row can ask about and change the selection.
	 */
	public interface OnDownloaderCheckListener{
		public boolean isCheck(long ID);
		public void OnCheck(long ID, boolean check, int position);
	}
	
	OnDownloaderCheckListener downloaderCheckListener = new OnDownloaderCheckListener() {
		
		@Override
		public void OnCheck(long ID, boolean check, int position) {
			if (check){
				if (hashChecked.size()==0){
					actionMode = ActivityDownloader.this.startActionMode(new DownloaderActionMode());
				}
				hashChecked.put(ID, position);
			}else{
				hashChecked.remove(ID);
			}
			if ((hashChecked.size()==0) && (actionMode != null)){
				actionMode.finish();
			}
		}
		
		@Override
		public boolean isCheck(long ID) {
			return hashChecked.containsKey(ID);
		}
	};

    /**
     * Any broadcast with the refresh action reloads the list and menu; onServiceConnected sends
     * one itself.
     */
    BroadcastReceiver broadcastRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	BuildAdapter();
        }
    };
	
	
	Handler handlerCheckService = new Handler();
	/**
	 * Calls CheckStateService, which posts this runnable again, so together they loop with a 1000
	 * ms period.
	 */
	Runnable runnableCheckService = new Runnable() {
	    public void run() {
	    	CheckStateService();
	    }
	};
	
	/**
	 * Repaints the rows so the adapter's view follows the service, then sets the subtitle from
	 * dService.hasConnection(). The wording is WiFi-specific when downloaderWifi is set.
	 */
	public void CheckStateService(){
		if (dService != null){
			downloaderAdapter.notifyDataSetChanged();
			
			ActionBar ab = getSupportActionBar();
			
			if (dService != null){
        		if (downloaderWifi){
        			if (dService.hasConnection()){
        				ab.setSubtitle("WiFi сеть доступна для скачивания");
        			}else{
        				ab.setSubtitle("Нет доступной WiFI сети для скачивания");
        			}
        		}else{
        			if (dService.hasConnection()){
        				ab.setSubtitle("Сеть доступна для скачивания");
        			}else{
        				ab.setSubtitle("Нет доступной сети для скачивания");
        			}
        		}
			}			
		}
		// Posts again even before the service is bound, so the loop runs until onStop. Each
		// outside call starts its own chain, and removeCallbacks in onStop drops every pending
		// post of this runnable.
		handlerCheckService.postDelayed(runnableCheckService, 1000);
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views use
		// it.
		LazyMediaApplication.getInstance().GetSetting().SetCurrentTheme(ActivityDownloader.this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_downloader);

		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Менеджер скачивания");
		
		// Created once here and reused by every bind in onStart and unbind in onStop.
		dConnection = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				dService = ((DownloaderService.DownloaderBinder)service).getService();
				// Rebuilt now that the service exists so the adapter can read its state; the
				// polling loop starts after that.
				BuildAdapter();
				CheckStateService();
				
				// This activity's own receiver also handles this action, so BuildAdapter runs once
				// more when the broadcast is delivered.
				ActivityDownloader.this.sendBroadcast(new Intent(DownloaderService.ACTIVITYDOWNLOADER_BROADCAST_REFRESH));
				// Recreating the menu puts freshly inflated items in actionMenu. BuildAdapter's
				// visibility settings apply to whichever menu actionMenu holds when it runs.
				supportInvalidateOptionsMenu();
			}
		};
		
		list = (ListView) findViewById(android.R.id.list);
	    
        
        // Paired with unregisterReceiver in onDestroy, so the receiver stays registered across
        // stop and start.
        registerReceiver(broadcastRefresh, new IntentFilter(DownloaderService.ACTIVITYDOWNLOADER_BROADCAST_REFRESH));
		
		downloaderWifi = LazyMediaApplication.getInstance().GetSetting().DownloaderWIFIConnection;
    }
	
	@Override
    protected void onStart() {
    	super.onStart();
    	// BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later,
    	// and BuildAdapter is first called from it.
    	bindService(new Intent(this, DownloaderService.class), dConnection, Context.BIND_AUTO_CREATE);
    }
	
	public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(broadcastRefresh);
		if (dService != null){
			dService.setKeepServive(false);
		}
    }
	
	@Override
    protected void onStop() {
    	super.onStop();
		if (handlerCheckService!=null){
			// Stops the one-second polling before unbinding, so CheckStateService does not keep
			// running while the screen is hidden.
			handlerCheckService.removeCallbacks(runnableCheckService);
		}
    	unbindService(dConnection);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.downloader, menu);
        
        // Stored so BuildAdapter can show and hide items later.
        actionMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Rebuilds the list from the database, newest first, and resets the menu items. Until the service
	 * is connected, the menu shows as if no task ran.
	 */
	private void BuildAdapter(){
		// A fresh list on each call, built from the _id of every row, newest date first; each
		// DownloaderDownload is made from the ID alone.
		downloads = new ArrayList<DownloaderDownload>();
		DownloaderDBHelper ddbHelper = ((LazyMediaApplication)getApplication()).GetDownloaderDBHelper();
		Cursor dbCursor = ddbHelper.database.rawQuery("SELECT * FROM downloads ORDER BY date DESC", null);
		// On an empty table moveToFirst returns false and downloads stays empty, which hides the
		// select menu below.
		if (dbCursor.moveToFirst())
		{
			for (int i=0; i<dbCursor.getCount(); i++)
			{
				downloads.add(new DownloaderDownload(dbCursor.getLong(dbCursor.getColumnIndex("_id"))));
				
				dbCursor.moveToNext();
			}
		}
		dbCursor.close();
		
		// The scroll state is saved before the adapter swap and restored after it, so a rebuild
		// does not jump back to the top.
		Parcelable state = list.onSaveInstanceState();
		
		downloaderAdapter = new DownloaderSqlCursorAdapter(this,downloads, dService, downloaderCheckListener);
		setListAdapter(downloaderAdapter);
		
	    list.onRestoreInstanceState(state);
		
		
		// download states: 0 ready, 1 downloading, 2 paused, 3 complete, 4 error
		if (actionMenu!=null){
			MenuItem menuRun = actionMenu.findItem(R.id.im_run_all);
			MenuItem menuStop = actionMenu.findItem(R.id.im_stop_all);
			
			// While the service has any task, only "stop all" shows. Otherwise "run all" shows
			// only if some row in the table is paused. Each hasState call runs its own count
			// query.
			if (dService != null && dService.tasks.size() > 0){
				menuRun.setVisible(false);
				menuStop.setVisible(true);
			}else{
				menuRun.setVisible(hasState(DownloaderService.DOWNLOADER_STATE_PAUSED));
				menuStop.setVisible(false);
			}
			
			// With no downloads the whole select entry is hidden, so the per-state entries are
			// left as they were.
			if (downloads.size()>0){
				actionMenu.findItem(R.id.im_select).setVisible(true);
				actionMenu.findItem(R.id.im_select_complete).setVisible(hasState(DownloaderService.DOWNLOADER_STATE_COMPLETE));
				actionMenu.findItem(R.id.im_select_paused).setVisible(hasState(DownloaderService.DOWNLOADER_STATE_PAUSED));
				actionMenu.findItem(R.id.im_select_ready).setVisible(hasState(DownloaderService.DOWNLOADER_STATE_READY));
				actionMenu.findItem(R.id.im_select_error).setVisible(hasState(DownloaderService.DOWNLOADER_STATE_ERROR));
			}else{
				actionMenu.findItem(R.id.im_select).setVisible(false);
			}
		}
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		DownloaderDownload curDownload;
		
		boolean ret = true;
		switch (item.getItemId())
	    {
	    	case android.R.id.home :
	    		ActivityDownloader.this.finish();
	    		break;
	    		
	    	case R.id.im_select_all:
	    		SelectAll();
	    		break;
	    		
	    	// Rebuilds first so the states are current. Each paused download becomes ready, and
	    	// TouchManager is called once per change. Example: 3 paused and 1 complete gives 3
	    	// state changes and 3 calls.
	    	case R.id.im_run_all:
        		BuildAdapter();
        		for (int i=0; i<downloads.size(); i++){
        			curDownload = downloads.get(i);
        			if (curDownload.state == DownloaderService.DOWNLOADER_STATE_PAUSED){
        				curDownload.setState(DownloaderService.DOWNLOADER_STATE_READY);
        				DownloaderService.TouchManager(this);
        			}
        		}
	    		break;
	    		
	    	// Ready downloads are only marked paused, running ones go through StopDownload with
	    	// the paused state, and complete or error downloads are left alone.
	    	case R.id.im_stop_all:
	    		BuildAdapter();
    			for (int i=0; i<downloads.size(); i++){
    				curDownload = downloads.get(i);
    				switch(curDownload.state){
    					case DownloaderService.DOWNLOADER_STATE_READY:
    						curDownload.setState(DownloaderService.DOWNLOADER_STATE_PAUSED);
    						break;
    					case DownloaderService.DOWNLOADER_STATE_DOWNLOAD:
    						DownloaderService.StopDownload(getApplicationContext(), curDownload.IDDownload, DownloaderService.DOWNLOADER_STATE_PAUSED);
    						break;
    				}
    			}
	    		break;
	    		
	    	case R.id.im_select_complete:
	    		SelectState(DownloaderService.DOWNLOADER_STATE_COMPLETE);
	    		break;
	    		
	    	case R.id.im_select_paused:
	    		SelectState(DownloaderService.DOWNLOADER_STATE_PAUSED);
	    		break;
	    		
	    	case R.id.im_select_ready:
	    		SelectState(DownloaderService.DOWNLOADER_STATE_READY);
	    		break;
	    		
	    	case R.id.im_select_error:
	    		SelectState(DownloaderService.DOWNLOADER_STATE_ERROR);
	    		break;
	    		
	    	default:
				ret = super.onOptionsItemSelected(item);
	    		
	    }

	    return ret;
	}
	
	
	/**
	 * Brings the action mode into line with the map. A non-empty map starts the mode if it is
	 * missing and repaints the rows so their checks match. An empty map finishes the mode, and its
	 * destroy callback clears the map and nulls actionMode.
	 */
	private void NotifySelected(){
		if (hashChecked.size()>0){
			if (actionMode == null){
				actionMode = ActivityDownloader.this.startActionMode(new DownloaderActionMode());
			}
			downloaderAdapter.notifyDataSetChanged();
		}else{
			if (actionMode != null){
				actionMode.finish();
			}
		}
	}
	
	
	
	
	private boolean hasState(int state){
		boolean result = false;
		DownloaderDBHelper ddbHelper = ((LazyMediaApplication)getApplication()).GetDownloaderDBHelper();
		// The state is an int, so the concatenation only inserts digits. The result stays false if
		// the cursor has no first row.
		Cursor dbCursor = ddbHelper.database.rawQuery("SELECT count(*) FROM downloads WHERE state="+state, null);
		if (dbCursor.moveToFirst())
		{
			if (dbCursor.getInt(0)>0){
				result = true;
			}else{
				result = false;
			}
		}
		dbCursor.close();
		return result;
 	}
	
	/**
	 * Adds every listed download to the current selection without clearing it first.
	 */
	private void SelectAll(){
		for(int i=0; i<downloads.size(); i++){
			hashChecked.put(downloads.get(i).IDDownload, 0);
		}
		NotifySelected();
	}
	/**
	 * Replaces the selection. Example: with states [3, 2, 3] and state 3, two IDs are selected;
	 * with no match the map is empty and NotifySelected ends the mode.
	 */
	private void SelectState(int state){
		hashChecked.clear();
		for(int i=0; i<downloads.size(); i++){
			if (downloads.get(i).state == state){
				hashChecked.put(downloads.get(i).IDDownload, 0);
			}
		}
		NotifySelected();
	}
	
	
	
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    AlertDialog.Builder adb;
	        switch(id) {
	        case DIALOG_DELETEDDOWNLOAD:
	        	// The message embeds hashChecked.size() when the dialog is built, so the cached
	        	// dialog must be removed before showing it again.
	        	adb = new AlertDialog.Builder(this)
	    		.setTitle("Удаление закачек")
	    		.setMessage("Удалить "+hashChecked.size()+" отмеченных закачек?")
	             .setPositiveButton("Удалить", new DialogInterface.OnClickListener() {
	            	    public void onClick(DialogInterface dialog, int whichButton) {
	            	    	// The positive button passes false, and the neutral button, whose
	            	    	// label speaks of deleting with the file, passes true.
	            	    	for (Long ID : hashChecked.keySet()) {
	            	    		DownloaderService.DeleteDownload(getApplicationContext(), ID, false);
							}
	            	    	
	            	    	dialog.cancel();
	            	    	// Clearing the map before NotifySelected makes it finish the action
	            	    	// mode; BuildAdapter then reloads the list from the table.
	            	    	hashChecked.clear();
	            	    	NotifySelected();
	            	    	BuildAdapter();
	            	    }
	            }).setNeutralButton("Удалить с файлом", new DialogInterface.OnClickListener() {
        	    	public void onClick(DialogInterface dialog, int whichButton) {
        	    		for (Long ID : hashChecked.keySet()) {
        	    			DownloaderService.DeleteDownload(getApplicationContext(), ID, true);
						}
                    	
    	    	    	dialog.cancel();
    	    	    	hashChecked.clear();
    	    	    	NotifySelected();
    	    	    	BuildAdapter();
    	            }
	            }).setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
	     	    	public void onClick(DialogInterface dialog, int whichButton) {
	     	    		dialog.cancel();
	}
	            });
	        	dialog = adb.create();
	        	break;
	        default:
	            dialog = null;
	        }
	        return dialog;
	}
	
	
	/**
	 * Contextual menu for the checked downloads. All of its actions read hashChecked and downloads
	 * from the activity.
	 */
	private final class DownloaderActionMode implements ActionMode.Callback {
		private DownloaderActionMode() {
            super();
        }

		@Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.downloader_actionmode, menu);
            return true;
        }


		@Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Uses the same visibility rules as the select entries in the options menu.
			if (downloads.size()>0){
				menu.findItem(R.id.im_am_select).setVisible(true);
				menu.findItem(R.id.im_am_select_complete).setVisible(hasState(DownloaderService.DOWNLOADER_STATE_COMPLETE));
				menu.findItem(R.id.im_am_select_paused).setVisible(hasState(DownloaderService.DOWNLOADER_STATE_PAUSED));
				menu.findItem(R.id.im_am_select_ready).setVisible(hasState(DownloaderService.DOWNLOADER_STATE_READY));
				menu.findItem(R.id.im_am_select_error).setVisible(hasState(DownloaderService.DOWNLOADER_STATE_ERROR));
			}else{
				menu.findItem(R.id.im_am_select).setVisible(false);
			}
			
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        	DownloaderDownload curDownload;
        	switch (item.getItemId()) {
	            // Run and pause walk the downloads list, so a selected ID missing from the last
	            // rebuild is skipped.
	            case R.id.im_am_run:
	            	for (int i=0; i<downloads.size(); i++){
	        			curDownload = downloads.get(i);
	        			if (hashChecked.containsKey(curDownload.IDDownload)){
	        				DownloaderService.ResumeDownload(getApplicationContext(), curDownload.IDDownload);
	        			}
	        		}
	            	break;
	            	
	            case R.id.im_am_pause:
	            	for (int i=0; i<downloads.size(); i++){
	        			curDownload = downloads.get(i);
	        			if (hashChecked.containsKey(curDownload.IDDownload)){
	        				DownloaderService.StopDownload(getApplicationContext(), curDownload.IDDownload, DownloaderService.DOWNLOADER_STATE_PAUSED);
	        			}
	        		}
	            	break;
	            	
	            case R.id.im_am_delete:
	            	// Returns early so the selection and action mode remain until the dialog
	            	// handles them.
	            	// Made anew each time, so its message counts the current selection.
	            	ActivityDownloader.this.removeDialog(DIALOG_DELETEDDOWNLOAD);
	            	ActivityDownloader.this.showDialog(DIALOG_DELETEDDOWNLOAD);
					return true;
					
	            case R.id.im_am_select:
					return true;
					
	            case R.id.im_am_select_all:
	            	SelectAll();
					return true;
					
	            case R.id.im_am_select_complete:
	            	SelectState(DownloaderService.DOWNLOADER_STATE_COMPLETE);
					return true;
					
	            case R.id.im_am_select_paused:
	            	SelectState(DownloaderService.DOWNLOADER_STATE_PAUSED);
	            	return true;
	            	
	            case R.id.im_am_select_ready:
	            	SelectState(DownloaderService.DOWNLOADER_STATE_READY);
	            	return true;

	            case R.id.im_am_select_error:
	            	SelectState(DownloaderService.DOWNLOADER_STATE_ERROR);
	            	return true;
	            	
	            // The map is copied before clearing, then every listed download missing from the
	            // copy is selected. Example: list A, B, C with A selected gives B, C. If all were
	            // selected, the result is empty and the mode ends.
	            case R.id.im_am_select_invert:
	            	@SuppressWarnings("unchecked")
					HashMap<Long, Integer> prevHashChecked = (HashMap<Long, Integer>)hashChecked.clone();
	            	hashChecked.clear();
	            	for(int i=0; i<downloads.size(); i++){
	            		curDownload = downloads.get(i);
	        			if (!prevHashChecked.containsKey(curDownload.IDDownload)){
	        				hashChecked.put(curDownload.IDDownload, 0);
	        			}
	        		}
	            	NotifySelected();
					return true;
					
				case R.id.im_am_select_reopen:
					for (int i=0; i<downloads.size(); i++){
	        			curDownload = downloads.get(i);
	        			if (hashChecked.containsKey(curDownload.IDDownload)){
	        				DownloaderService.ReopenDownload(getApplicationContext(), curDownload.IDDownload);
	        			}
	        		}
        }
        	// Reached by run, pause, reopen and any unmatched item. The selection is cleared, the
        	// list rebuilt and the mode finished.
        	hashChecked.clear();
        	BuildAdapter();
        	if (actionMode != null){
        		actionMode.finish();
        	}

        	return true;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	// Runs however the mode ends, including the back button, so the selection never
        	// outlives the mode.
        	hashChecked.clear();
        	actionMode = null;
        }
        
        
	}
}
