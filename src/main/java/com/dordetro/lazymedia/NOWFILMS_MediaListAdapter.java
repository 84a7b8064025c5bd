/*
 * Fetches one listing page on a background AsyncTask, maps each movie block to a preview with
 * jsoup and hands the result to the base adapter. ParcePage registers the task with
 * SetCurrentParceTask. onPreExecute marks the adapter as loading, doInBackground fills the shared
 * parsedItems list and returns a parse code, and onPostExecute passes the code and the list
 * straight to ProcessingResultParse. Short mode skips the description and info fields of each
 * preview.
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NOWFILMS_MediaListAdapter extends MediaListAdapter {
	boolean isSearchMode;
	String firstID;
	Context ctx;
	
	public NOWFILMS_MediaListAdapter(Context context, boolean _isListArticles, boolean _isThumbSquare, String _url, MediaTypes.TypePreviewLayout _typePreviewlayout,
			ArrayList<MediaArticlePreview> _startList, int position,
			boolean _isSearchMode, OnResultParseListener _onRequestDataListener
			) {
        super(context, MediaTypes.TypeServer.nowfilms, 1, _isListArticles, _isThumbSquare, _url, _typePreviewlayout, _startList,position, _onRequestDataListener);
        isSearchMode = _isSearchMode;
        ctx = context;
        firstID = "";
    }

	@Override
	protected void ParcePage() {
		// Shared between the two task callbacks: it is filled on the worker thread and read in
		// onPostExecute once doInBackground has returned.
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
		       			Connection connect = Utils.JsoupConnect(GetURL());
		       			Connection.Response response = connect.execute(); 
		                if (connect.response().statusCode() == 200) {
		                    Document doc = response.parse();
		                    
		                    Elements block = doc.select("div.new_movie3");
		                    
		                    for (Element item : block) {
	                        	MediaArticlePreview parcedItem = new MediaArticlePreview();
	                        	
	                        	// The link, title and thumbnail come from fixed span classes
	                        	// inside each block, and relative hrefs and image sources are
	                        	// resolved against the site root.
	                        	parcedItem.id = Utils.FullUrl(Utils.SoupGetAttr(item.select("span.new_movie8 a").first(), "href"), "http://nowfilms.ru/");
	                        	parcedItem.title = Utils.SoupGetText(item.select("span.new_movinfo1").first());
	                        	parcedItem.thumb_url = Utils.FullUrl(Utils.SoupGetAttr(item.select("span.new_movie4 img").first(), "src"), "http://nowfilms.ru/");
	                        	
	                        	if (!isShortMode()) {
	                        		parcedItem.description = Utils.SoupGetText(item.select("span.new_movinfo3").first());
	                        		parcedItem.info = Utils.SoupGetText(item.select("span.new_movinfo4 b").first());
	                        	}
	                        	
	                        	if (parcedItem.isValid()) {
	                        		parsedItems.add(parcedItem);
	                        	}
	                        }
		                    // The empty check comes after the loop, which does nothing on an empty
		                    // selection, so a page without movie blocks returns PARSE_END.
		                    if (block.isEmpty()) {
		                    	return MediaConstants.PARSE_END;
		                    }
		                }
		                else {
		                	return MediaConstants.PARSE_ERROR;
		                }
		       		} catch (Exception e) {
		       			e.printStackTrace();
		       			return MediaConstants.PARSE_ERROR;
		       		}
		       		// A page whose blocks all fail isValid also ends as PARSE_END, because the
		       		// list is empty.
		       		return ((parsedItems.size() ==0 )?MediaConstants.PARSE_END:MediaConstants.PARSE_OK);
	        }

	       	@Override
	        protected void onPostExecute(Integer result) {
	       		// The code is forwarded without filtering; doInBackground returns only PARSE_OK,
	       		// PARSE_END or PARSE_ERROR.
	       		ProcessingResultParse(result, parsedItems);
	        }
		});
	}
}
