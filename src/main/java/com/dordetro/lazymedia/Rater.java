/*
 * Asks the user to rate the app once a waiting period has passed, with state kept in the default
 * shared preferences. CheckRate stores the first-seen time and shows the dialog once two days have
 * passed since the stored time, unless "set_rate_dialog" is true. "Later" stores the current time,
 * which restarts the wait. "Never" and "Rate" set the flag, so CheckRate stops prompting.
 */
package com.dordetro.lazymedia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dordetro.mediamodel.MediaConstants;

public class Rater {
	
	private static final int DAYS_UNTIL_PROMPT = 2;

	public static void CheckRate(Context ctx){
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(!setting.getBoolean("set_rate_dialog", false)){
			SharedPreferences.Editor editor = setting.edit();
			
			// A stored value of 0 means no time has been saved yet, so the first call saves the
			// current time.
			Long dateLastLaunch = setting.getLong("set_rate_lastlaunch", 0);
			if(dateLastLaunch == 0){	
				dateLastLaunch = System.currentTimeMillis();
				editor.putLong("set_rate_lastlaunch",dateLastLaunch);
			}
			editor.commit();
			
			// 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which fits in an int. With a stored time
			// T, the dialog shows on any call at or after T + 172,800,000.
			if(System.currentTimeMillis() >= dateLastLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)
				showRateDialog(ctx);
		}
	}
		
	public static void showRateDialog(final Context ctx) {
		AlertDialog.Builder builder =  new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.txt_rater_dialogtitle)
		.setMessage(R.string.txt_rater_dialogbody)
		.setCancelable(false)
		.setPositiveButton(R.string.txt_rater_button_rate, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int id) {
				GoRate(ctx);
			}	
		})
		.setNeutralButton(R.string.txt_rater_button_latter, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int id) {
				SetRateParamDate(ctx, System.currentTimeMillis());
				dialog.dismiss();
			}	
		})		
		.setNegativeButton(R.string.txt_rater_button_never, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int id) {
				SetRateParamDialog(ctx, true);
				dialog.dismiss();
			}	
		});
		
		builder.create().show();
	}

	private static void SetRateParamDialog(Context ctx, boolean flag){
		
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("set_rate_dialog",flag);
		editor.commit();
	}
	
	private static void SetRateParamDate(Context ctx, Long time){
		
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = setting.edit();
		editor.putLong("set_rate_lastlaunch",time);
		editor.commit();
	}
	
	public static void GoRate(Context ctx){
    	// The flag is set before the store opens, so the prompt never returns, even if the user
    	// leaves the store without rating.
    	SetRateParamDialog(ctx,true);
    	// Uses the market: URI when the store app package is installed, and a web URL otherwise.
    	if(CheckPackage(ctx,"com.android.vending"))
    		ctx.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id="+MediaConstants.APP_PACKAGE_NAME)));
    	else {
    		ctx.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id="+MediaConstants.APP_PACKAGE_NAME)));	
    	}
    			
    }
    
    /**
     * Returns true unless getApplicationInfo throws NameNotFoundException for the package.
     */
    public static boolean CheckPackage(Context ctx, String packageName){
    	PackageManager packageManager = ctx.getPackageManager();
	    boolean isFound = true;

	    try {
	        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
	    } catch (PackageManager.NameNotFoundException e) {
	        isFound = false;
	    }

	    return isFound;
    }
}
