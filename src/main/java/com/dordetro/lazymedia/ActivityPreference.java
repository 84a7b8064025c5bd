/*
 * Hosts the settings screen built from the preferences XML. Click handlers open the info screen,
 * start an update check, open backup or restore, and open the online manual. The video-default
 * list is adjusted to whether MXPlayerPackage is set, and the fixed-menu option is removed on
 * small screens. onStart snapshots the theme, fixed-menu and animation-delay values; finish
 * re-reads the settings, reinitialises the image loader if the delay changed, and returns
 * RESULT_OK if the theme or fixed menu changed.
 */
package com.dordetro.lazymedia;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class ActivityPreference extends SherlockPreferenceActivity{
	/**
	 * Snapshots taken in onStart and compared in finish to detect what the user changed.
	 */
	boolean fixedMenuOnStart;
	int themeOnStart;
	int animationDelay;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		LazyMediaApplication.getInstance().GetSetting().SetCurrentTheme(this);
		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		findPreference("set_about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				{							
					Intent ia = new Intent(getApplicationContext(),	ActivityInfo.class );						
					startActivity(ia);											
				}
				return true;
			}
		});
		findPreference("set_update").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				{							
					LazyMediaUpdater Updater = new LazyMediaUpdater(preference.getContext(), true);
					Updater.execute();											
				}
				return true;
			}
		});
		findPreference("set_backup").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				{							
					Intent ib = new Intent(getApplicationContext(),	ActivityBackupRestore.class );
					// The mode extra tells ActivityBackupRestore whether to back up or restore.
					ib.putExtra("mode", ActivityBackupRestore.MODE_BACKUP);						
					startActivity(ib);											
				}
				return true;
			}
		});
		findPreference("set_restore").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				{							
					Intent ib = new Intent(getApplicationContext(), ActivityBackupRestore.class);
					ib.putExtra("mode", ActivityBackupRestore.MODE_RESTORE);						
					startActivity(ib);											
				}
				return true;
			}
		});
		findPreference("set_manual").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/p/manual.html"));
					startActivity(browserIntent);
				}
				return true;
			}
		});
		
		ListPreference videoDefaultPreference =  (ListPreference) findPreference("set_video_default");
		if (videoDefaultPreference!=null){
			Setting s = LazyMediaApplication.getInstance().GetSetting();
			CharSequence[] entries;
			// An empty MXPlayerPackage selects the plain entry array; any other value selects the
			// _mx variant.
			if (s.MXPlayerPackage.equals("")){
				entries = getResources().getStringArray(R.array.set_def_video);	
			}else{
				entries = getResources().getStringArray(R.array.set_def_video_mx);
			}				
			videoDefaultPreference.setEntries(entries);
			// VideoDefault is one-based while setValueIndex is zero-based, so VideoDefault 2
			// selects the second entry.
			videoDefaultPreference.setValueIndex(s.VideoDefault-1);
		}
		
		PreferenceCategory mainGroup = (PreferenceCategory)findPreference("set_group_main");				
		// isLargeScreen equal to 0 marks a small screen, where the fixed-menu checkbox is removed
		// from the main group.
		if (getResources().getInteger(R.integer.isLargeScreen)==0){
			CheckBoxPreference fixmenu = (CheckBoxPreference)getPreferenceScreen().findPreference("set_fixedmenu");
			mainGroup.removePreference(fixmenu);			
		}		
		
		// Nested preference screens on these older versions get the screenListener, which gives
		// each nested screen's dialog a white background.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			((PreferenceScreen)findPreference("set_group_mainscreen")).setOnPreferenceClickListener(screenListener);
			((PreferenceScreen)findPreference("set_group_search")).setOnPreferenceClickListener(screenListener);
			((PreferenceScreen)findPreference("set_quality_video")).setOnPreferenceClickListener(screenListener);
		}		
	}
	@Override
	protected void onStart() {
		super.onStart();
		Setting setting = LazyMediaApplication.getInstance().GetSetting();
		themeOnStart = setting.Theme;
		fixedMenuOnStart = setting.FixedMenu;
		// AnimationDelay is static on Setting, so it is read from the class rather than the
		// instance.
		animationDelay = Setting.AnimationDelay;
	}
	@Override
	public void finish() {
		Setting LAS = LazyMediaApplication.getInstance().GetSetting();		
		// The settings are re-read before they are compared with the onStart snapshot.
		LAS.ReadSetting();
		if (animationDelay!=Setting.AnimationDelay){
			Log.w("animationDelay", String.valueOf(animationDelay)+":"+String.valueOf(Setting.AnimationDelay));
			// A changed animation delay requires the image loader to be initialised again.
			LazyMediaApplication.getInstance().InitImageLoader();
		}
        if (themeOnStart != LAS.Theme || fixedMenuOnStart != LAS.FixedMenu){
        	// The result is set only when the theme or fixed menu changed; otherwise the default
        	// cancelled result is returned. It has to be set before super.finish to reach the
        	// caller.
        	setResult(RESULT_OK, new Intent());
        }
		super.finish();
	}
	Preference.OnPreferenceClickListener screenListener = new Preference.OnPreferenceClickListener() {
    	@SuppressWarnings("deprecation")
		@Override
		public boolean onPreferenceClick(Preference preference) {
    		// The cast relies on this listener being attached only to PreferenceScreen items, as
    		// onCreate does.
    		PreferenceScreen screen = (PreferenceScreen)preference;
    		Dialog dialog = screen.getDialog();
    		dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
    		return false;
		}
	};
}
