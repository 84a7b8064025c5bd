/*
 * Edits one profile across three swipeable, tabbed pages: main data, services and start pages.
 * onCreate loads the profile named by the "id" extra, or starts a new one when it is -1, then
 * builds the tabs and binds a ViewPager whose adapter creates the page fragments. The tab listener
 * and the page listener keep tab and page in step. The OK item reads the adapter's fragment fields
 * into the shared profile and saves it, and for a new profile it moves start page rows kept under
 * -1 to the saved id.
 */
package com.dordetro.lazymedia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class ActivityProfileEdit extends SherlockFragmentActivity implements ActionBar.TabListener{

	/**
	 * Shared by the page fragments the adapter creates and by the save step, which writes the
	 * edited fields back into it.
	 */
	Profile profile;
	int activeGroup = -1;
	ContentProfileAdapter contentProfileAdapter;
	ViewPager mViewPager;
	
	//add startpages
	MenuItem menuAdd;

	ActionBar.TabListener tabListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is applied before super.onCreate and setContentView, so the inflated views use
		// it.
		LazyMediaApplication.getInstance().GetSetting().SetCurrentTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit);

		//getIntent
		long idProfile = getIntent().getExtras().getLong("id");

		ActionBar bar = getSupportActionBar();

		profile = new Profile(getApplicationContext());
		
		// ActivityProfiles passes -1 for a new profile and a row _id otherwise.
		if (idProfile > -1) {
			profile.Read(idProfile);
			bar.setTitle("Изменить профиль");
			bar.setSubtitle(profile.name);
		} else {
			bar.setTitle("Новый профиль");
			bar.setSubtitle(null);
			// A new profile's start page rows wait under -1 until it is saved: drop those an
			// editor closed without saving left behind.
			if (savedInstanceState == null)
				LazyMediaApplication.getInstance().GetDBHelper().database.delete("startpage", "profile=?", new String[] { "-1" });
		}
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		contentProfileAdapter = new ContentProfileAdapter (getSupportFragmentManager());
		
		// Must be set before BuildTab runs, because BuildTab gives each tab this field as its
		// listener.
		tabListener = this;
		
		// Tabs are built before the pager gets its adapter, because getCount returns the tab
		// count; three tabs give three pages.
		BuildTab("ОСНОВНЫЕ");
		BuildTab("СЕРВИСЫ");
		BuildTab("ОБЗОР");
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(contentProfileAdapter);

		this.mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
		      @Override
		      public void onPageSelected(int position) {
		        // When swiping between pages, select the
		        // corresponding tab.
		        getSupportActionBar().setSelectedNavigationItem(position);

		        // menuAdd stays null until onCreateOptionsMenu runs; once set, the add item shows
		        // only on the start page tab, position 2.
		        if(menuAdd != null){
		        	Log.w("MENU", "pos:" + position + " null: " + (menuAdd == null));
		        	if(position == 2)
						menuAdd.setVisible(true);
					else
						menuAdd.setVisible(false);
		        }
		      }
		    });
		
		contentProfileAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Creates the page fragments by position and keeps a reference to the latest instance of each,
	 * which the options handlers read.
	 */
	public class ContentProfileAdapter extends FragmentStatePagerAdapter {

		FragmentProfileMainData fragmentProfileMainData;
		FragmentProfileServices fragmentProfileServices;
		FragmentProfileStartpage fragmentProfileStartpage;
		
		public ContentProfileAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Position 0 is main data, 1 is services, built from profile.active_services, and 2 is
		 * start pages; any other position yields null.
		 */
		@Override
		public Fragment getItem(int i) {
			Fragment fname;
			switch (i) {
			case 0:
				fragmentProfileMainData = FragmentProfileMainData.newInstance(profile);
				fname = fragmentProfileMainData;
				break;
			case 1:
				fragmentProfileServices = FragmentProfileServices.newInstance(ProfileServicesAdapter.METHOD_SHOW_HIDDEN, profile.active_services);
				fname = fragmentProfileServices;
				break;
			case 2:
				fragmentProfileStartpage = FragmentProfileStartpage.newInstance(profile);
				fname = fragmentProfileStartpage;
				break;
			default:
				fname = null;
			}

			return fname;
		}



		/**
		 * POSITION_NONE makes the pager drop and rebuild its fragments on each
		 * notifyDataSetChanged, so getItem runs again and refreshes the fields above.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		

		
		@Override
		public int getCount() {
			return getSupportActionBar().getTabCount();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		/**
		 * The start page fragment must already exist, through getItem or
		 * linkFragmentProfileStartpage.
		 */
		public void AddItemStartpage(){
			fragmentProfileStartpage.AddItem();
		}
	}
	
	//activity
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.profile_edit, menu);
		menuAdd = menu.findItem(R.id.im_add);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean b = true;

		switch (item.getItemId()) {
		case R.id.im_add:
			contentProfileAdapter.AddItemStartpage();
			break;
			
		case R.id.im_ok:
				
			// Both fragments must have been created for their fields to be read.
			FragmentProfileMainData frProfileMainData = contentProfileAdapter.fragmentProfileMainData;
			FragmentProfileServices frProfileServices = contentProfileAdapter.fragmentProfileServices;
			
			// The name is checked trimmed but stored as typed: "  " is rejected, while " Home" is
			// saved as " Home".
			if (frProfileMainData.name.getText().toString().trim().equals("")) {
				Utils.ShowToast("Не определено наименование профиля", this);
			} else {
				profile.name = frProfileMainData.name.getText().toString();
				profile.path_video = frProfileMainData.folder_video.getText().toString();
				profile.path_audio = frProfileMainData.folder_audio.getText().toString();
				profile.path_text = frProfileMainData.folder_text.getText().toString();
				profile.path_app = frProfileMainData.folder_app.getText().toString();
				profile.active_services = frProfileServices.GetHideSections();
				
				// Taken before Save; for a new profile the start page rows under -1 are then moved
				// to the id Save returns.
				boolean isNew = profile.id == -1;
				long curProfile = profile.Save();
				LazyMediaApplication LA = LazyMediaApplication.getInstance(); 
				if (isNew)
					LA.GetDBHelper().database.execSQL("UPDATE startpage SET profile=? WHERE profile=?", new Object[] { curProfile, -1 });
				
				// When the saved profile is the current one, the application is told to reload it.
				if(curProfile == LA.GetSetting().CurrentProfile)
					LA.SetProfileReload();
				
				finish();
			}
			
			break;

		case android.R.id.home:
			finish();
			break;

		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}

	public void BuildTab(String title){
		ActionBar.Tab tab = getSupportActionBar().newTab();
		
		// Specify the tab's text and TabListener
	    tab.setText(title);
	    tab.setTabListener(tabListener);
		getSupportActionBar().addTab(tab);
	}
	
	//TABS
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Adding the tabs can select one before mViewPager is assigned, so the call is skipped
		// while it is null.
		if(mViewPager !=null)
			mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	//Fragments
	public void linkFragmentProfileMainData(FragmentProfileMainData _fragmentProfileMainData){
		// Lets a fragment replace the adapter's reference, so the OK and add handlers reach that
		// instance.
		contentProfileAdapter.fragmentProfileMainData = _fragmentProfileMainData;
	}
	
	public void linkFragmentProfileServices(FragmentProfileServices _fragmentProfileServices){
		contentProfileAdapter.fragmentProfileServices = _fragmentProfileServices;
	}
	
	public void linkFragmentProfileStartpage(FragmentProfileStartpage _fragmentProfileStartpage){
		contentProfileAdapter.fragmentProfileStartpage = _fragmentProfileStartpage;
	}
}
