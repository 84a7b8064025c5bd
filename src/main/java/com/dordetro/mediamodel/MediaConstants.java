/*
 * Holds app-wide constants: site base URLs, extension lists for content typing, menu and start
 * page codes, resource id arrays for content types and preview layouts, HTTP settings and parse
 * result codes. The static helpers decide how many thumbnails to show by reading integer resources
 * for the current orientation. Any orientation other than portrait takes the landscape value. Two
 * helpers add two thumbnails in landscape on a large screen when the menu is not fixed.
 */
package com.dordetro.mediamodel;

import android.content.Context;
import android.content.res.Configuration;

import com.dordetro.lazymedia.LazyMediaApplication;
import com.dordetro.lazymedia.R;

public class MediaConstants {
	
	
	/**
	 * Every base URL except BASE_URL_FSTO ends with a slash, which matters when a path is appended
	 * to one.
	 */
	public static final String BASE_URL_RULIT ="http://www.rulit.net/"; 
	public static final String BASE_URL_ETEXTLIB ="http://etextlib.ru/"; 
	public static final String BASE_URL_EXUA ="http://ex.ua/";
	public static final String BASE_URL_FILMSONLINE ="http://films-online.com.ua/";	
	public static final String BASE_URL_MYZUKA ="http://www.myzuka.ru/";		
	public static final String BASE_URL_CINEMAHD ="http://cinema-hd.ru/";	
	public static final String BASE_URL_HD720 ="http://hd-720.ucoz.ru/";
	public static final String BASE_URL_24KADRA ="http://24kadra.com/";
	public static final String BASE_URL_NOWFILMS ="http://nowfilms.ru/";
	public static final String BASE_URL_UAKINO ="http://uakino.net/";
	public static final String BASE_URL_KINOLIVE ="http://kino-live.org/";
	public static final String BASE_URL_EKRANKA ="http://ekranka.tv/";	
	public static final String BASE_URL_FSTO ="http://cxz.to";	
	public static final String BASE_URL_MOLOT ="http://molot.tv/";	
	public static final String BASE_URL_KINOBIG ="http://1kinobig.ru/";	
	public static final String BASE_URL_BASKINO ="http://baskino.com/";	
	public static final String BASE_URL_STEPASHKA ="http://online.stepashka.com/";	
	public static final String BASE_URL_TREE ="http://tree.tv/";
	public static final String BASE_URL_KINORAY ="http://www.kino-ray.com/";
	public static final String BASE_URL_7BA ="http://www.7ba.ru/";
	public static final String BASE_URL_MYHIT ="http://my-hit.org/";
	
	
	/**
	 * Lists are '|'-separated. MediaElement tests them with String.matches, so an extension must
	 * equal a whole entry, and checks video before audio, text and app, so video wins any overlap.
	 */
	public static final String EXT_PHOTO="png|jpg|jpeg|bmp|tif|pcx|tga";
	public static final String EXT_VIDEO="avi|mp4|ts|mt|divx|mov|vob|mkv|flv|3gp|wmv|mpg|swf|rm|mpeg4|iso";
	public static final String EXT_AUDIO="mp3|flac|ogg|wma|aac|mmf|m4a|wav";
	public static final String EXT_TEXT="fb2|txt|doc|pdf|rtf|djvu|epub";
	public static final String EXT_APP="apk";
	
	
	/**
	 * Submenu ids start at 100, clear of the MENU_ID values 1 to 4, so the two sets cannot
	 * collide.
	 */
	public static final int SUBMENU_ID_PROFILES = 100;
	public static final int SUBMENU_ID_HISTORY = 101;
	public static final int SUBMENU_ID_BOOKMARKS = 102;
	
	public static final int MENU_ID_PREFERENCE = 1;
	public static final int MENU_ID_SEARCH = 2;
	public static final int MENU_ID_ORDER = 3;
	public static final int MENU_ID_FILTER = 4;
	
	/**
	 * Negative and positive codes form separate groups, so a sign test can tell bookmark, history
	 * and profile records from list records.
	 */
	public static final int	STARTPAGE_TYPEREC_BOOKMARK = -1;
	public static final int STARTPAGE_TYPEREC_HISTORY = -2;
	public static final int STARTPAGE_TYPEREC_PROFILE = -3;
	public static final int STARTPAGE_TYPEREC_LISTS = 1;
	public static final int STARTPAGE_TYPEREC_LIST = 2;
	
	/**
	 * Six string ids in the order video, audio, text, application, photo, unknown; code that
	 * indexes this array must follow that order.
	 */
	public static int[] TypeContentStr = { R.string.typecontent_video,
										   R.string.typecontent_audio,
										   R.string.typecontent_text,
										   R.string.typecontent_application,
										   R.string.typecontent_photo,
										   R.string.typecontent_unknow};
	
	/**
	 * The three icon arrays hold five entries each, and the last two both use the app icon, so
	 * they cover fewer positions than TypeContentStr.
	 */
	public static int[] TypeContentIconsMenu = {   R.drawable.menu_icon_video,
											       R.drawable.menu_icon_audio, 
											       R.drawable.menu_icon_text,
											       R.drawable.menu_icon_app,
											       R.drawable.menu_icon_app};	
	
	public static int[] TypeContentIcons = {   R.drawable.icon_video,
											       R.drawable.icon_audio, 
											       R.drawable.icon_text,
											       R.drawable.icon_app,
											       R.drawable.icon_app};
	
	public static int[] TypeContentIconsDark = {   R.drawable.dark_icon_video,
											       R.drawable.dark_icon_audio, 
											       R.drawable.dark_icon_text,
											       R.drawable.dark_icon_app,
											       R.drawable.dark_icon_app};
	
	 public static int[] PreviewLayoutResource = {
														R.layout.preview_short,
														R.layout.preview_long,
														R.layout.preview_list,
														R.layout.preview_search
													 }; 
	
	/**
	 * These fields are not final, so they can be reassigned at runtime, unlike the constants
	 * above.
	 */
	public static String USER_AGENT="User-Agent: Mozilla/5.0 (Windows NT 6.1; rv:21.0) Gecko/20100101 Firefox/21.0";
	public static String USER_AGENT_IPAD="Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5376e Safari/8536.25";
	public static int CONNECTION_TIMEOUT=7000;	
	
	
	/**
	 * MediaArticleVK's background task hands PARSE_OK or PARSE_ERROR to its listener; the four
	 * codes are distinct small integers.
	 */
	public static final int    PARSE_OK = 0;
	public static final int    PARSE_ERROR = 1;
	public static final int    PARSE_END = 2;
	public static final int    PARSE_NOCONTENT = 3;
	
	public static String APP_PACKAGE_NAME = "com.dordetro.lazymedia"; 
	public static float THUMB_SIDE_COEFF= 1.428f;
	
	public static int PARCE_ITEM_BEFORE_LOADING = 10; 
	
	// Size of list
	
	public static int NumThumbsBoormarks(Context ctx)
	{
		// Any orientation that is not portrait, including an undefined one, falls to the landscape
		// resource.
		if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)					
    		return ctx.getResources().getInteger(R.integer.numThumbsBookmarksPortraite);
    	else
    		return ctx.getResources().getInteger(R.integer.numThumbsBookmarksLandscape);    		
	}
	
	public static int NumThumbsList(Context ctx,boolean isShort)
	{
		// isShort selects the short layout resources; only its landscape branch gets the
		// large-screen bonus.
		if (isShort)
		{
			
			if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)					
	    		return ctx.getResources().getInteger(R.integer.numThumbsListShortPortraite);
	    	else
	    	{
	    		// The two extra thumbnails apply only when isLargeScreen is 1 and FixedMenu is
	    		// off, so a landscape value of 4 becomes 6; otherwise the resource value is
	    		// returned as is.
	    		int retNum = ctx.getResources().getInteger(R.integer.numThumbsListShortLandscape);
		    	
		    	// Для планшетов с большим разрешением
		    	
	    		if (ctx.getResources().getInteger(R.integer.isLargeScreen) == 1)
		    		if (!LazyMediaApplication.getInstance().GetSetting().FixedMenu)
		    			retNum = retNum + 2;
	    		
	    		return 	retNum;
	    	}
		}	
		else
		{
			// The full layout uses the resource values directly in both orientations.
			if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)					
	    		return ctx.getResources().getInteger(R.integer.numThumbsListFullPortraite);
	    	else
	    		return ctx.getResources().getInteger(R.integer.numThumbsListFullLandscape);
		}
	}
	
	/**
	 * Reads the numThumbsList resources, which are separate from the short and full counts above.
	 */
	public static int NumNoThumbsList(Context ctx)
	{
		if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)					
    		return ctx.getResources().getInteger(R.integer.numThumbsListPortraite);
    	else
    		return ctx.getResources().getInteger(R.integer.numThumbsListLandscape);
	}
	
	public static int NumThumbsHorizontal(Context ctx)
	{
		
		int retNumThumbs;
				

			// Portrait reads the resource directly; landscape applies the same plus-two rule as
			// the short list.
			if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)					
					retNumThumbs = ctx.getResources().getInteger(R.integer.numThumbsHorizontalPortraite);
				
			else
			{					
				retNumThumbs = ctx.getResources().getInteger(R.integer.numThumbsHorizontalLandscape);										
				// Для планшетов с большим разрешением
	    		if (ctx.getResources().getInteger(R.integer.isLargeScreen) == 1)
		    		if (!LazyMediaApplication.getInstance().GetSetting().FixedMenu)
		    			retNumThumbs = retNumThumbs + 2;				
			}	
			

		return retNumThumbs;
	}
	
	/**
	 * Gallery count per orientation, with no large-screen adjustment.
	 */
	public static int NumThumbsGallery(Context ctx)
	{
		if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)					
    		return ctx.getResources().getInteger(R.integer.numThumbsGalleryPortraite);
    	else
    		return ctx.getResources().getInteger(R.integer.numThumbsGalleryLandscape);
	}

	/**
	 * Same orientation switch for the start page, again without a large-screen adjustment.
	 */
	public static int NumThumbsStartpage(Context ctx)
	{
		if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)					
		return ctx.getResources().getInteger(R.integer.numThumbsStartpagePortraite);
		else
		return ctx.getResources().getInteger(R.integer.numThumbsStartpageLandscape);
	}	
}
