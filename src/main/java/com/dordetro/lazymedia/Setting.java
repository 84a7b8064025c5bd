/*
 * Reads the app's settings from the default SharedPreferences into public fields and applies some
 * of them. The constructor stores the context and calls ReadSetting, which can be called again
 * later to reload. Values from list preferences are stored as strings and converted with
 * Integer.parseInt. SetProfile writes the profile id straight back, and the theme methods map
 * Theme to a style. MX Player is detected through PackageManager before the default video player
 * is chosen.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class Setting {
    /**
     * Static, so every instance uses the context passed to the most recent constructor.
     */
    static Context ctx;
    public long CurrentProfile;
    public int QualityEXUA;
    public int QualityFSTO;
    public int MethodListview;
    public int Theme;
    public boolean FixedMenu;
    public boolean ScreenOn;
    public boolean SearchAddLast;
    public boolean Autoupdate;
    public String SearchTags;
    public String BackupPath;
    public String LastVersion;
    public boolean MainscreenProfile;
    public boolean MainscreenBookmark;
    public boolean MainscreenHistory;
    /**
     * Static, so every reload overwrites it for all instances.
     */
    public static int AnimationDelay;
    public boolean DownloaderWIFIConnection;
    public int DownloaderThreads;
    public int VideoDefault;
    public String MXPlayerPackage;

    public static boolean trialMode=true;
    /**
     * GetMXPlayerPackage checks the pro package first and the ad package second.
     */
    public static String MXPLAYER_PRO = "com.mxtech.videoplayer.pro";
    public static String MXPLAYER_AD = "com.mxtech.videoplayer.ad";

    public Setting(Context _ctx) {
        ctx=_ctx;
        ReadSetting();
    }

    /**
     * A stored value that is not a number makes Integer.parseInt throw, and the exception passes
     * out of the constructor.
     */
    public void ReadSetting() {
        SharedPreferences setting=PreferenceManager.getDefaultSharedPreferences(ctx);
        CurrentProfile=setting.getLong("set_profile", 0l);
        LastVersion=setting.getString("last_ver", "");
        // Must stay within 1..3. StartpageSqlCursorAdapter uses Theme - 1 as an index into
        // three-entry icon tables, and the theme methods set no style for any other value.
        Theme=Integer.parseInt(setting.getString("set_theme", "1"));        //1-зеленая, 2-светлая, 3-темная
        ScreenOn=setting.getBoolean("set_screen", true);      //экран включен всегда
        SearchAddLast=setting.getBoolean("set_search_addlast", true);         //добавить последние посещенные в поиск
        Autoupdate=setting.getBoolean("set_autoupdate", true);
        SearchTags=setting.getString("set_search_tags", ctx.getResources().getString(R.string.searchDictionary));
        BackupPath=setting.getString("set_backup_path", "");
        QualityEXUA=Integer.parseInt(setting.getString("set_quality_exua", "2"));
        QualityFSTO=Integer.parseInt(setting.getString("set_quality_fsto", "2"));
        MethodListview=Integer.parseInt(setting.getString("set_method_listview", "2"));
        FixedMenu=setting.getBoolean("set_fixedmenu", true);

        AnimationDelay=Integer.parseInt(setting.getString("set_animation", "200"));
        MainscreenProfile=setting.getBoolean("set_mainscreen_profile", true);
        MainscreenBookmark=setting.getBoolean("set_mainscreen_bookmark", true);
        MainscreenHistory=setting.getBoolean("set_mainscreen_history", true);

        // Only the stored value 1 turns this on. Any other number turns it off.
        DownloaderWIFIConnection = Integer.parseInt(setting.getString("set_downloader_connection", "1")) == 1;
        DownloaderThreads=Integer.parseInt(setting.getString("set_downloader_threads", "3"));

        // The package is resolved first because it decides the default below: "1" when MX Player
        // is absent and "3" when it is present. A stored preference overrides either default.
        MXPlayerPackage=GetMXPlayerPackage();
        VideoDefault=Integer.parseInt(setting.getString("set_video_default", MXPlayerPackage.equals("")?"1":"3"));
    }

    /**
     * commit() writes synchronously, so the preference is saved before the field changes.
     */
    public void SetProfile(long id) {
        SharedPreferences setting=PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor=setting.edit();
        editor.putLong("set_profile", id);
        editor.commit();
        CurrentProfile=id;
    }

    /**
     * setTheme affects only views inflated afterwards, so call it before the content is set.
     */
    public void SetCurrentMainTheme(Context ctx) {
        switch (Theme) {
            case 1:
                ctx.setTheme(R.style.Theme_Green_Main);
                break;
            case 2:
                ctx.setTheme(R.style.Theme_White_Main);
                break;
            case 3:
                ctx.setTheme(R.style.Theme_Dark_Main);
                break;
        }
    }

    /**
     * Returns "" when neither package is installed, and ReadSetting tests for exactly that.
     */
    public String GetMXPlayerPackage() {
        return isPackageExisted(MXPLAYER_PRO)?MXPLAYER_PRO:(isPackageExisted(MXPLAYER_AD)?MXPLAYER_AD:"");
    }

    /**
     * A package counts as installed if getPackageInfo returns without throwing
     * NameNotFoundException.
     */
    public boolean isPackageExisted(String targetPackage) {
        PackageManager pm=ctx.getPackageManager();
        boolean isPackagePresent=false;

        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            isPackagePresent=true;
        }
        catch (PackageManager.NameNotFoundException e) {
            isPackagePresent=false;
        }

        return isPackagePresent;
    }

    /**
     * Same mapping as SetCurrentMainTheme, but with the non-main styles.
     */
    public void SetCurrentTheme(Context ctx) {
        switch (Theme) {
            case 1:
                ctx.setTheme(R.style.Theme_Green);
                break;
            case 2:
                ctx.setTheme(R.style.Theme_White);
                break;
            case 3:
                ctx.setTheme(R.style.Theme_Dark);
                break;
        }
    }
}
