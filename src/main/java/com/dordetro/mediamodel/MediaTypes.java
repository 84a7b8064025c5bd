/*
 * Defines the type names used across the media model and maps content types to localized strings.
 * TypeContent's order matters, as its ordinals index MediaConstants.TypeContentStr.
 */
package com.dordetro.mediamodel;

import android.content.Context;

public class MediaTypes {

	public static enum TypeContent {
		video,   
		audio,  
		text,   
		application,	
		photo,   
		unknow	
	}
	
	public static enum TypeFile {
		level_up,
		folder,
		file
	}
	
	public static enum TypeLink {
		file_link,
		youtube_link
	}
	
	public static enum TypePreviewLayout {
		thumbs_short,
		thumbs_long,    	
		nothumbs_list,   // Плоский список
		horizontal_list
	}
	
	public static enum TypeEncoder {
		encode_utf,   
		encode_1251,  
		none	
	}	//--------------------------------------------------
	// Типы элементов для хранения истории переходов
	//--------------------------------------------------	
	public static enum TypeHistory {
		main,     
		root,   
		article,
	    item,  
	    search, 
		undefine 
	}
	
	public static enum TypeServer {
	   exua_ru,
	   exua_ua,
	   exua_eng,
	   fsua,
	   uakino,
	   kadra24,
	   kinoray,
	   kinobig,
	   myzuka,
	   rulit,
	   etextlib,
	   baskino,
	   ba7,
	   ekranka,
	   molot,
	   treetv,
	   cinemahd,
	   stepashka,
	   kinolive,
	   nowfilms,
	   filmsonline,
	   my_hit,
	   hd720
	   
	}
	
    public static String[] GetStringListTypeContent(Context ctx){
    	
    	// photo's ordinal is 4, so the array holds labels for video, audio, text and application
    	// only, leaving out photo and unknow.
    	String result[] = new String[TypeContent.photo.ordinal()];  
        for(int i=0; i <  TypeContent.photo.ordinal(); i++ ){
           
        	result[i] = ctx.getString(MediaConstants.TypeContentStr[i]); 
        }
        
    	return result;
    }

    public static String GetStringTypeContent(Context ctx, int typeContent){
    	
    	 String result = "Unknow";
    	
    	 // Only ordinals 0 to 3 are looked up; 4 and above get the "Unknow" fallback.
    	 if(typeContent < TypeContent.photo.ordinal()){
    		 result = ctx.getString(MediaConstants.TypeContentStr[typeContent]); 
    	 }
    	 
    	 return result;
    }
}
