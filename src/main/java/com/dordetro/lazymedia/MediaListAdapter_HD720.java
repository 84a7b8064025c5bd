/*
 * Builds the preview list for one site by fetching a page on a background AsyncTask, scraping the
 * entry blocks with jsoup and handing the parsed previews to the base adapter. ParcePage registers
 * the task through SetCurrentParceTask. onPreExecute marks the adapter as loading, doInBackground
 * fills the shared parsedItems list and returns a parse code, and onPostExecute passes both to
 * ProcessingResultParse on the UI thread. In search mode the page is requested with a POST built
 * from the current URL, and only the first result page is read.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticlePreview;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaListAdapter;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MediaListAdapter_HD720 extends MediaListAdapter {
	/**
	 * Chooses between a POST search request and a plain connection to the listing URL; it is set
	 * once, by the constructor.
	 */
	boolean isSearchMode;
	
	public MediaListAdapter_HD720(Context context, boolean _isListArticles, boolean _isThumbSquare, String _url, MediaTypes.TypePreviewLayout _typePreviewlayout,
			ArrayList<MediaArticlePreview> _startList, int position,
			boolean _isSearchMode, OnResultParseListener _onRequestDataListener
			) {
        super(context, MediaTypes.TypeServer.hd720, 1, _isListArticles, _isThumbSquare, _url, _typePreviewlayout, _startList,position, _onRequestDataListener);
        isSearchMode = _isSearchMode;
    }

	@Override
	protected void ParcePage() {
		// Final so that the anonymous task can share it: doInBackground fills it on the worker
		// thread and onPostExecute reads it after the background step has returned.
		final ArrayList<MediaArticlePreview> parsedItems = new ArrayList<MediaArticlePreview>();
		SetCurrentParceTask(new AsyncTask<Void, Void, Integer>() {
	       	@Override
	        protected void onPreExecute() {
	       		SetStateLoading();
	        }
	       	@Override
	       		protected Integer doInBackground(Void...arg0) {
	    			RunInBackground(Thread.currentThread());
		       		try {
		       			Connection connect;
		       			// Search requests are posted to the URL and form data that the base class
		       			// derives from GetURL, sent with the app's user agent.
		       			if (isSearchMode) {
		       				String URL = GetURL();
			       			connect = Jsoup.connect(GetPostURL(URL))
			                        .data(GetPostData(URL))
			                        .userAgent(MediaConstants.USER_AGENT)
			                        .method(Connection.Method.POST);
		       			}
		       			else {
		       				connect = Utils.JsoupConnect(GetURL());
		       			}
		       			Connection.Response response = connect.execute(); 
		                if (connect.response().statusCode() == 200) {
		                    Document doc = response.parse();
		                    
		                    Elements block_items = doc.select("div[id^=entryID]");
		                    // An empty page ends paging; in search mode any page after the first
		                    // is also treated as the end, so a search yields a single page of
		                    // results.
		                    if (block_items.isEmpty() || (isSearchMode && GetCurrentPage()>1)) {
		                    	return MediaConstants.PARSE_END;
		                    }
	                        for (Element item : block_items) {
	                        	MediaArticlePreview parcedItem = new MediaArticlePreview();
	                        	
	                        	parcedItem.id = Utils.SoupGetAttr(item.select("a").first(), "href");
	                        	// The words "Смотреть", "сериал" and "онлайн" are removed before
	                        	// trimming, so a heading "Смотреть сериал X онлайн" becomes "X".
	                        	parcedItem.title = Utils.SoupGetText(item.select("div.eTitle a span b span").first()).replace("Смотреть", "").replace("сериал", "").replace("онлайн", "").trim();
	                        	
	                        	parcedItem.thumb_url = Utils.FullUrl(Utils.SoupGetAttr(item.select("img").first(), "src"), "http://hd-720.ucoz.ru/");
		                        parcedItem.description = Utils.SoupGetText(item.select("div.eMessage").first(), true);
		                        
	                        	// Entries that fail isValid are dropped, so a page made up only of
	                        	// invalid entries reaches the final check with an empty list.
	                        	if (parcedItem.isValid()) {
	                        		parsedItems.add(parcedItem);
	                        	}
	                        }
		                }
		                else {
		                	return MediaConstants.PARSE_ERROR;
		                }
		       		} catch (Exception e) {
		       			e.printStackTrace();
		       			return MediaConstants.PARSE_ERROR;
		       		}
		       		// A 200 page that has blocks but no valid previews still counts as the end of
		       		// the list rather than PARSE_OK.
		       		return ((parsedItems.size() ==0 )?MediaConstants.PARSE_END:MediaConstants.PARSE_OK);
	        }

	       	@Override
	        protected void onPostExecute(Integer result) {
	       		switch (result) {
	       		case MediaConstants.PARSE_OK:
	       		case MediaConstants.PARSE_ERROR:
	       		case MediaConstants.PARSE_END:
	       			ProcessingResultParse(result, parsedItems);
	       			break;
	       		}
	        }
		});
	}
}
