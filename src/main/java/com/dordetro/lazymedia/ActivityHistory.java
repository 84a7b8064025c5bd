/*
 * Shows the current profile's viewing history as a grid of thumbnails from the history table,
 * optionally filtered to one server picked from the action bar. BuildAdapter is the central
 * refresh. It reads the profile's distinct servers, rebuilds serverList with a leading -1 entry
 * meaning all servers, and clamps serverListIndex. It then installs a fresh cursor adapter from
 * GetAdapter and invalidates the menu so onPrepareOptionsMenu rebuilds the server submenu from
 * serverList. serverListIndex is the shared selection: menu picks set it, it survives recreation
 * through the saved state, and every selection or deletion ends in another BuildAdapter call.
 */
package com.dordetro.lazymedia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

public class ActivityHistory extends SherlockActivity {	
	/**
	 * Both icon arrays are indexed by curTheme, which is Theme minus one, so Theme 1 and 2 get the
	 * light icon and Theme 3 the dark one; Theme must stay within 1..3 to index these
	 * three-element arrays.
	 */
	public int[] ServerIcons = new int[]{R.drawable.icon_server, R.drawable.icon_server, R.drawable.dark_icon_server};
	public int[] ServersIcons = new int[]{R.drawable.icon_servers, R.drawable.icon_servers, R.drawable.dark_icon_servers};
	
	Profile profile;
	GridView gridView;
	ArrayList<Integer> serverList;
	/**
	 * Position in serverList, not a server id; position 0 is the all-servers entry whenever the
	 * list is non-empty.
	 */
	int serverListIndex;
	int curTheme;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated layout is
		// styled with it.
		LazyMediaApplication.getInstance().GetSetting().SetCurrentTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        
    	LazyMediaApplication LA = LazyMediaApplication.getInstance();
        profile = new Profile(this,LA.GetSetting().CurrentProfile);
        curTheme = LA.GetSetting().Theme-1;
        
        ActionBar bar = getSupportActionBar();
        bar.setTitle("История("+profile.name+")");

        // A restored index may point past a shorter server list; BuildAdapter resets it to 0 in
        // that case.
        if (savedInstanceState != null){
        	serverListIndex = savedInstanceState.getInt("server");
        }else{
            serverListIndex = 0;
        }
        
        gridView = (GridView) findViewById(R.id.list);
        
		getSupportActionBar().setHomeButtonEnabled(true);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
    	// Must run here because it fills serverList, which onPrepareOptionsMenu reads, and it
    	// needs gridView, profile and serverListIndex set above.
    	BuildAdapter();        
    }    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("server", serverListIndex);
		super.onSaveInstanceState(outState);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.history, menu);
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuServices = menu.findItem(R.id.im_services);		
		MenuItem menuOptions = menu.findItem(R.id.im_options);
		
		// An empty serverList means the profile has no history, so the server and options menus
		// are hidden.
		if (serverList.size()>0){
            // сервера
			MediaStructure MS = LazyMediaApplication.getInstance().GetMediaStructure();			
			MenuItem menuServers = menu.findItem(R.id.im_services);			
			SubMenu sm = menuServers.getSubMenu();
			sm.clear();
 			// Each submenu item id is its position in serverList, which lets the default branch of
 			// onOptionsItemSelected assign the id straight to serverListIndex; for serverList [-1,
 			// 7, 12] the ids are 0, 1 and 2, and picking 2 filters on server 12.
 			for (int si = 0; si < serverList.size(); si++) {
				MenuItem curMI;
				if (serverList.get(si)>-1){
					curMI = sm.add(1, si, 0, MS.GetServer(serverList.get(si)).name).setIcon(ServerIcons[curTheme]);
				}else{
					curMI = sm.add(1, si, 0, "Все сервисы").setIcon(ServersIcons[curTheme]).setCheckable(true);
				}
				if (serverListIndex==si)curMI.setChecked(true);				
			}
 			// Group 1 is made exclusive-checkable, so only the current filter shows as checked.
 			sm.setGroupCheckable(1, true, true);
 			
 			menuServices.setVisible(true);
 			menuOptions.setVisible(true);
 			
 			MenuItem menuDelService = menu.findItem(R.id.im_history_delete_server);
 			// Index 0 is the all-servers entry, which has no single server to clear.
 			if (serverListIndex==0){
 				menuDelService.setVisible(false);
 			}else{
 				menuDelService.setVisible(true);
 				menuDelService.setTitle("Очистить историю "+LazyMediaApplication.getInstance().GetMediaStructure().GetServer(serverList.get(serverListIndex)).name);
 			}
		}else {	
			menuServices.setVisible(false);
			menuOptions.setVisible(false);			
		}		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			// These parent menu items must be caught here; otherwise the default branch would
			// store their resource ids in serverListIndex.
			case R.id.im_options:
			case R.id.im_services:				
				break;
				
			case R.id.im_history_delete_all:
				new AlertDialog.Builder(this)
					.setTitle(item.getTitle()+"?")
					.setPositiveButton("Очистить", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	LazyMediaApplication.getInstance().GetDBHelper().database
			                	.execSQL("DELETE FROM history WHERE profile="+LazyMediaApplication.getInstance().GetSetting().CurrentProfile);
			            	BuildAdapter();
			            }
			        })
			        .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			    			dialog.dismiss();
			            }
			        }).show();
				break;				
			case R.id.im_history_delete_server:
				// The per-server clear is only offered for a concrete server, never for the
				// all-servers entry at index 0.
				if (serverListIndex>0){
					new AlertDialog.Builder(this)
					.setTitle(item.getTitle()+"?")
					.setPositiveButton("Очистить", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	// The server value comes from serverList at the selected index, so
			            	// index 2 of [-1, 7, 12] deletes the rows of server 12; if the rebuilt
			            	// list is shorter than the index, BuildAdapter falls back to 0.
			            	LazyMediaApplication.getInstance().GetDBHelper().database
			                	.execSQL("DELETE FROM history WHERE " + 
			                			"server="+String.valueOf(serverList.get(serverListIndex))+" AND " +
			                			"profile="+LazyMediaApplication.getInstance().GetSetting().CurrentProfile);
			            	BuildAdapter();
			            }
			        })
			        .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			    			dialog.dismiss();
			            }
			        }).show();					
				}
				break;				
			default:
				// Remaining ids are the submenu entries built in onPrepareOptionsMenu, whose ids
				// equal their serverList positions.
				serverListIndex = item.getItemId();
				if (item.isCheckable())item.setChecked(true);				
				BuildAdapter();						
				break;
		}
		return true;
	}
	/**
	 * Rebuilds the server list, grid, listeners, subtitle and menu from the database; the previous
	 * adapter's cursor is closed before its replacement is created.
	 */
	public void BuildAdapter(){
		getSupportActionBar().removeAllTabs();
		// The cursor of the adapter about to be replaced is released here.
		if (gridView.getAdapter() != null) ((BookmarksSqlCursorAdapter)gridView.getAdapter()).getCursor().close();
		serverList = new ArrayList<Integer>();
		
		// GROUP BY yields one row per distinct server that has history for this profile.
		Cursor cursorServers = LazyMediaApplication.getInstance()
			.GetDBHelper().database.rawQuery("SELECT server" +
					" FROM history" +
					" WHERE profile="+profile.id+
					" GROUP BY server", null);
        // When there are no rows, moveToFirst returns false and the empty branch runs; otherwise
        // serverList becomes -1 followed by each server value, so position 0 always means all
        // servers.
        if (cursorServers.moveToFirst()){
        	// строим массив 
        	serverList.add(-1);
        	// The cursor is already on the first row, so each pass reads and then advances, for
        	// exactly getCount rows.
        	for (int i = 0;i< cursorServers.getCount();i++){
        		serverList.add(cursorServers.getInt(0));                		
        		cursorServers.moveToNext();
        	}
        	
        	// For example, a saved index of 3 with a rebuilt list [-1, 7] is reset to 0.
        	if (serverListIndex>=serverList.size())serverListIndex = 0;
        	
			gridView.setVisibility(View.VISIBLE);
			
			gridView.setNumColumns(MediaConstants.NumThumbsBoormarks(this));
			// The loader keeps loading while the user scrolls by touch and pauses only during
			// flings.
			gridView.setOnScrollListener(new PauseOnScrollListener(LazyMediaApplication.getInstance().GetImageLoader(), false, true));
			gridView.setAdapter(GetAdapter());
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
					LazyMediaApplication LA = LazyMediaApplication.getInstance();
					BookmarksSqlCursorAdapter adapter = (BookmarksSqlCursorAdapter)parent.getAdapter();
					Cursor cursor = adapter.getCursor();
					// The shared adapter cursor is moved to the tapped row before any column is
					// read.
					cursor.moveToPosition(position);									
        			// A positive articles count opens an article list with that count; otherwise
        			// the single article is opened. In both cases the stored server value is
        			// mapped through GetServerIndex.
        			if (cursor.getInt(cursor.getColumnIndex("articles"))>0){
        				LazyMediaApplication.getInstance().OpenArticlesList(
        						view.getContext(),
        						LA.GetMediaStructure().GetServerIndex(cursor.getInt(cursor.getColumnIndex("server"))),
        						cursor.getString(cursor.getColumnIndex("id_item")),
        						MediaTypes.TypeContent.unknow.ordinal(),
        						cursor.getString(cursor.getColumnIndex("title")),
        						cursor.getString(cursor.getColumnIndex("thumb")),
        						cursor.getInt(cursor.getColumnIndex("articles")));
        			}else{
        				LA.OpenArticle(
        						view.getContext(),
        						LA.GetMediaStructure().GetServerIndex(cursor.getInt(cursor.getColumnIndex("server"))),
        						cursor.getString(cursor.getColumnIndex("id_item")));
        			}
				}
			});
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v,	int pos, long id) {
					// удаляем 
					BookmarksSqlCursorAdapter adapter = (BookmarksSqlCursorAdapter)parent.getAdapter();
					// Declared final so the removal callback below can read the long-pressed row.
					final Cursor cursor = adapter.getCursor();
					cursor.moveToPosition(pos);
        			// Shows a one-entry choice list titled with the item's title; entry 0 is
        			// removal from history.
        			Utils.ShowListAdapter(
        					v.getContext(), 
        					false,
        					cursor.getString(cursor.getColumnIndex("title")), 
        					new String[]{"Удалить из истории"}, 
        					0, 
        					new ActivityMain.OnDefinitionListener() {
        						@Override
        						public void Apply(int position) {
        							DBHelper dbHelper = LazyMediaApplication.getInstance().GetDBHelper();
        							switch (position){
        							case 0:        								
        								// The row is identified by its server, profile and id_item
        								// columns, and the grid is then rebuilt from the database.
        								dbHelper.DeleteHistory(
        										cursor.getInt(cursor.getColumnIndex("server")), 
        										cursor.getLong(cursor.getColumnIndex("profile")), 
        										cursor.getString(cursor.getColumnIndex("id_item")));        								
        								BuildAdapter();
        								break;        								
        							}        							
        						}
        					});					
					return true;
				}
			});
			// The subtitle names the selected server, or the all-servers label at index 0.
			if (serverListIndex==0){
				getSupportActionBar().setSubtitle("Все сервисы");
			}else{
				getSupportActionBar().setSubtitle(LazyMediaApplication.getInstance().GetMediaStructure().GetServer(serverList.get(serverListIndex)).name);
			}
		}else{
			getSupportActionBar().setSubtitle("Пустая история");
			gridView.setVisibility(View.GONE);
		}        
        cursorServers.close();		
		// Forces onPrepareOptionsMenu to run again so the server submenu matches the new
		// serverList.
		supportInvalidateOptionsMenu();
	}
	/**
	 * Only called when serverList is non-empty and serverListIndex is in range. The -1 sentinel
	 * selects all of the profile's rows; any other value also filters on server. Rows come newest
	 * first by date.
	 */
	public BookmarksSqlCursorAdapter GetAdapter(){
	       int serverID = serverList.get(serverListIndex);	        
	       String sql;
	       if (serverID>=0){
	    	   sql = "SELECT * FROM history WHERE " +
	    			   "profile=" + profile.id + " AND " +
	    			   "server="+String.valueOf(serverList.get(serverListIndex)) + " " +
	    			   "ORDER BY date DESC";
	       }else{
	    	   sql = "SELECT * FROM history WHERE " +
	    			   "profile=" + profile.id + " " +
	    			   "ORDER BY date DESC";
	       }
	       Cursor cursorList = LazyMediaApplication.getInstance().GetDBHelper().database.rawQuery(sql, null);
	       // The adapter takes this cursor, which BuildAdapter closes on the next rebuild.
	       return new BookmarksSqlCursorAdapter(this, cursorList);
	}	
}
