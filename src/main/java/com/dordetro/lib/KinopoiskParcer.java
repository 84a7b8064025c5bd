/*
 * Looks up a film title on Kinopoisk and reports the page link and rating of the top search hit.
 * Creating the object starts a KinopoiskTask at once: BeforeLoad comes first; the background step
 * shortens and encodes the title, fetches the search page with Jsoup and parses the top result
 * block; then AfterLoad receives a KinopoiskData or null. The listener is stored before the task
 * starts, because both callbacks read it.
 */
package com.dordetro.lib;

import android.net.Uri;
import android.os.AsyncTask;

import com.dordetro.lazymedia.Utils;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.nodes.Element;

public class KinopoiskParcer {
	
	private static String kinopoisk_request = "http://www.kinopoisk.ru/s/type/film/find/";
	private static String kinopoisk_base = "http://www.kinopoisk.ru/";
	
	/**
	 * AsyncTask requires execute to be called on the UI thread, so this constructor must be called
	 * there too.
	 */
	public KinopoiskParcer(String title, OnKinopoiskListener _kinopoiskListener){
		kinopoiskListener = _kinopoiskListener;		  	    
	    new KinopoiskTask().execute(title);	   	 
	}
	
	OnKinopoiskListener kinopoiskListener;
	
	public interface OnKinopoiskListener {
		public void BeforeLoad();
		public void AfterLoad(KinopoiskData data);
	}
	
	/**
	 * Each character in from at position pos becomes "%" plus the two hex digits at 2*pos in to. A
	 * space becomes "+". Any other character goes through Uri.encode, so delimiters such as '&' are escaped.
	 */
	public String Encoder1251(String text) {
		StringBuffer result = new StringBuffer();
		String from = "АаБбВвГгДдЕеЁёЖжЗзИиЙйКкЛлМмНнОоПпРрСсТтУуФфХхЦцЧчШшЩщЪъЫыЬьЭэЮюЯя ";
		String to = "C0E0C1E1C2E2C3E3C4E4C5E5A8B8C6E6C7E7C8E8C9E9CAEACBEBCCECCDEDCEEECFEFD0F0D1F1D2F2D3F3D4F4D5F5D6F6D7F7D8F8D9F9DAFADBFBDCFCDDFDDEFEDFFF";
		int pos, toPos, c;
		for(int i = 0; i < text.length(); i++){
			c = text.charAt(i);
			if(c == ' ') result.append('+'); else {pos = from.indexOf(text.charAt(i)); toPos = pos * 2;
				if(pos > -1) result.append('%').append(to.substring(toPos, toPos+2));
				else result.append(Uri.encode(String.valueOf((char)c)));
			}
		}
		
		return result.toString();
	 }
	
	/**
	 * Keeps the text before the first '/', '[', '(' or '-'. Example: "Leon (1994)" gives "Leon "
	 * with its trailing space, which Encoder1251 turns into '+'. A title that starts with one of
	 * these characters gives an empty string.
	 */
	public static String getShortTitle(String text){
		StringBuffer result = new StringBuffer();
		int i = 0;
		
		while (i < text.length()){
	    	 char c = text.charAt(i);
	    	 switch(c){
	    	 case '/':
	    	 case '[': 
	    	 case '(':
	    	 case '-':	    		 
	    		 return result.toString();
			 default: result.append(c);
	    	 }
	    	 i++;	    	
	     }	
		  return result.toString();
		
	}
	
	public class KinopoiskData {
		public String url;
		public String rating;
		public KinopoiskData(String _url, String _rating){
			url = _url;
			rating = _rating;
		}
	}
	
	public class KinopoiskTask extends AsyncTask<String, Void, KinopoiskData> {
		@Override
		protected void onPreExecute() {
			// BeforeLoad runs on the UI thread, before the request starts.
			if(kinopoiskListener != null) kinopoiskListener.BeforeLoad();
		}
		@Override
	    protected KinopoiskData doInBackground(String... params) {
			// The title is trimmed, cut by getShortTitle and encoded, then appended to the search
			// URL.
			Connection connect = Utils.JsoupConnect(kinopoisk_request+Encoder1251(getShortTitle(params[0].trim()))); 				   					   		
	    	   try {
	    		   	Connection.Response response = connect.execute();
	    		   	// A non-200 reply, a missing result block, an empty link or rating, or an
	    		   	// IOException all end in null.
	    		   	if (connect.response().statusCode() == 200){
	    		   		// Only the first div with both element and most_wanted classes counts; the
	    		   		// link and the rating come from its first matching children.
	    		   		Element block = response.parse().select("div.element.most_wanted").first(); 
	    		   		if(block != null) { 
			                   String url = Utils.SoupGetAttr(block.select("div.info p a ").first(), "href");
			                   String rating = Utils.SoupGetText(block.select("div.rating").first());
			                   if(!url.trim().equals("") && !rating.trim().equals(""))
			                     return new KinopoiskData(kinopoisk_base+url, rating);
	    		   		}
	    		   	}
	    	   	} catch (IOException e) {
	    	   		e.printStackTrace();
	    	   	}
	    	   return null;
		}
	    	   @Override
			    protected void onPostExecute(KinopoiskData result) {
			       super.onPostExecute(result);
			       // AfterLoad receives null when nothing was found.
			       if(kinopoiskListener != null) kinopoiskListener.AfterLoad(result);
			    }
	    }
}
