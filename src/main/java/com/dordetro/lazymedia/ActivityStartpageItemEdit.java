/*
 * Creates or edits a "lists" row in the startpage table: a name plus a sections string managed by
 * FragmentProfileServices. An "id" extra loads that row's name and data; if there is no extra or
 * no matching row, curID stays 0 and the screen works as new. The data string seeds the fragment,
 * which is placed into frameContainer on every onCreate. On recreation, the sections saved in
 * onSaveInstanceState take precedence over the database value. Saving reads the fragment's current
 * sections back and inserts or updates depending on curID.
 */
package com.dordetro.lazymedia;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dordetro.mediamodel.MediaConstants;

public class ActivityStartpageItemEdit extends SherlockFragmentActivity {
	long curID;
	EditText edName;
	Profile profile;
	FragmentProfileServices fragmentProfileServices;
		
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the views inflated afterwards.
		LazyMediaApplication.getInstance().GetSetting().SetCurrentTheme(this);
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.activity_startpage_edit);
		edName = (EditText) findViewById(R.id.name); 
		
		
		LazyMediaApplication LA = LazyMediaApplication.getInstance();        
		// The profile comes from the "profile" extra, defaulting to the currently selected profile
		// in settings.
		profile = new Profile(this, getIntent().getLongExtra("profile", LA.GetSetting().CurrentProfile));
		curID = 0;
		String startData="";
		
		ActionBar bar=getSupportActionBar();
		
        if (getIntent().hasExtra("id")) { 
        	bar.setTitle("Редактировать список разделов");
        	curID = getIntent().getLongExtra("id", 0);
        	Cursor c = LazyMediaApplication.getInstance().GetDBHelper().database.rawQuery( 
                            "SELECT name,data FROM startpage WHERE _id='" + curID + "'", null); 
                    if (c.moveToFirst()) {
                    	edName.setText(c.getString(0));
                    	startData=c.getString(1);
                    }
                    else
                        curID = 0; 
                    c.close();
          }
        
        if (curID==0) {
        	bar.setTitle("Новый список разделов");
        	edName.setText(""); 
        }
          
        
          getSupportActionBar().setHomeButtonEnabled(true);
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          
          
        // After a configuration change, the fragment's last sections string replaces the database
        // data, so unsaved edits survive.
        if (savedInstanceState!=null)
			startData=(String) savedInstanceState.get("listsections");
          
          
         FragmentTransaction fTrans=getSupportFragmentManager().beginTransaction();
         fTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
         fragmentProfileServices=FragmentProfileServices.newInstance(ProfileServicesAdapter.METHOD_SHOW_SHOWED, startData);
         // replace swaps out any fragment the manager restored, so only the fresh instance seeded
         // with startData stays in the container.
         fTrans.replace(R.id.frameContainer,fragmentProfileServices);
         fTrans.commit();
         
	}		
	
	 @Override  
	 public boolean onCreateOptionsMenu(Menu menu) {
		     getSupportMenuInflater().inflate(R.menu.save, menu);
			 return true;
	 }
	
	 @Override  
	 public boolean onOptionsItemSelected(MenuItem item) {
		 boolean result = false;  
		 switch (item.getItemId()) {


		 case android.R.id.home:
			 // Up navigation leaves without saving.
			 finish();
			 return true;	
		 case R.id.im_ok:
			result = true;
			String name=edName.getText().toString().trim();
			if (!name.equals("")) {
				String data=fragmentProfileServices.GetShowSections();
				if (!data.equals("")) {
					ContentValues cv = new ContentValues(); 
					// Uses the "profile" extra if present, otherwise the id of the Profile built
					// in onCreate.
					cv.put("profile", getIntent().getLongExtra("profile", profile.id));
					cv.put("type_rec", MediaConstants.STARTPAGE_TYPEREC_LISTS); 
					cv.put("name", Utils.UpperFirstLetter(name));
					cv.put("data",data);
					
					DBHelper dbHelper = LazyMediaApplication.getInstance().GetDBHelper(); 
					// curID 0 means a new record and is inserted; otherwise the existing row is
					// updated by _id.
					if (curID == 0) {
						dbHelper.database.insert("startpage", null, cv); 
					} else {
						dbHelper.database.update("startpage", cv, "_id=?", new String[] { String.valueOf(curID) });
					}
					
					finish();
				}
				else
					Utils.ShowToast("Не определено ни один элемент списка", this);
			}
			else 
				Utils.ShowToast("Не определено наименование списка", this);
			// After a validation toast the activity stays open with the input intact, and the item
			// still counts as handled.
			break;	 
		 default:
			 result = super.onOptionsItemSelected(item);	
			 break;	 
		 }  
		 return result;
	 }

	 @Override
	 public void onSaveInstanceState(Bundle savedInstanceState) {
		    super.onSaveInstanceState(savedInstanceState);
		    savedInstanceState.putString("listsections", fragmentProfileServices.GetShowSections());
		  }

}
