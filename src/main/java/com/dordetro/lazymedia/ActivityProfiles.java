/*
 * Lists the rows of the profiles table ordered by name and opens ActivityProfileEdit to add or
 * change one. A click, or the edit item of the context menu, passes the row's _id as the "id"
 * extra; adding passes -1. The context menu offers delete only for ids above 0; deleting removes
 * the row and requeries the cursor so the list refreshes.
 */
package com.dordetro.lazymedia;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class ActivityProfiles extends SherlockListActivity {

	DBHelper dbHelper;
	private Cursor dbCursor;
	private ProfilesSqlCursorAdapter ProfileAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		LazyMediaApplication.getInstance().GetSetting().SetCurrentTheme(this);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profiles);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Профили");
		
		//DB
		dbHelper = ((LazyMediaApplication) getApplication()).GetDBHelper();
		// create cursor and adapter
		dbCursor = dbHelper.database.rawQuery("SELECT * FROM profiles ORDER BY name", null);
		// The activity manages this cursor's lifecycle, and its requery after a delete updates the
		// list.
		startManagingCursor(dbCursor);
		dbCursor.moveToFirst();
		ProfileAdapter = new ProfilesSqlCursorAdapter(this, R.layout.profiles_item, dbCursor, new String[] {}, new int[] {}, dbHelper);
		
		ListView lv = (ListView) findViewById(android.R.id.list);
		setListAdapter(ProfileAdapter);
		registerForContextMenu(lv);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.profiles, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean b = true;
		
		switch (item.getItemId()) {
		case R.id.im_add_profile:		
			Add();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle("Oперации с профилем");
		menu.add(0, 0, 0, "Новый профиль");
		menu.add(0, 1, 0, "Изменить профиль");

		// Rows with an id of 0 or less get no delete item.
		if (info.id > 0) {
			menu.add(0, 2, 0, "Удалить профиль");
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case 0:
			Add();
			break;
		case 1:
			Edit(info.id);
			break;
		case 2:
			// After the delete, requery runs the query again so the removed row leaves the list.
			dbHelper.database.delete("profiles", "_id=" + info.id, null);
			dbCursor.requery();
			break;
		}

		return true;
	}

	private void Edit(long id) {
		Intent profileIntent = new Intent(
				getApplicationContext(),
				ActivityProfileEdit.class);
		profileIntent.putExtra("id", id);
		startActivity(profileIntent);
	}

	private void Add(){
		Intent profileIntent = new Intent(
				getApplicationContext(),
				ActivityProfileEdit.class);
		// The cast matters: the editor reads the extra with getLong, which returns 0 for an int
		// extra, and 0 would be treated as an existing profile id.
		profileIntent.putExtra("id", (long)-1);
		startActivity(profileIntent);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Edit(id);
	}
}
