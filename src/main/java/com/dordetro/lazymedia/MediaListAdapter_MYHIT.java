/*
 * Loads one page of a film listing on a background AsyncTask, turns each film row into a preview
 * with jsoup selectors and passes the list to the base adapter. ParcePage hands the task to
 * SetCurrentParceTask. onPreExecute sets the loading state, doInBackground fills the shared
 * parsedItems list and returns PARSE_OK, PARSE_END or PARSE_ERROR, and onPostExecute forwards the
 * code and the list to ProcessingResultParse. The isSearchMode flag is stored, but the request is
 * built the same way through Utils.JsoupConnect in both modes.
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

public class MediaListAdapter_MYHIT extends MediaListAdapter {
	boolean isSearchMode;
	
	public MediaListAdapter_MYHIT(Context context, boolean _isListArticles, boolean _isThumbSquare, String _url, MediaTypes.TypePreviewLayout _typePreviewlayout,
			ArrayList<MediaArticlePreview> _startList, int position,
			boolean _isSearchMode, OnResultParseListener _onRequestDataListener
			) {
        super(context, MediaTypes.TypeServer.my_hit, 1, _isListArticles, _isThumbSquare, _url, _typePreviewlayout, _startList,position, _onRequestDataListener);
        isSearchMode = _isSearchMode;
    }

	@Override
	protected void ParcePage() {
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
		                // Any status other than 200 is reported as PARSE_ERROR, and network or
		                // parsing exceptions end the same way through the catch below.
		                if (connect.response().statusCode() == 200) {
		                    Document doc = response.parse();
		                    
		                    Elements block_items = doc.select("div.film-list div.row");
		                    if (block_items.isEmpty()) {
		                    	return MediaConstants.PARSE_END;
		                    }
	                        for (Element item : block_items) {
	                        	MediaArticlePreview parcedItem = new MediaArticlePreview();
	                       		// Relative links and image sources are resolved against the site
	                       		// root, so ids and thumbnails can be used outside the page.
	                       		parcedItem.id = Utils.FullUrl(Utils.SoupGetAttr(item.select("a").first(), "href"), "http://my-hit.org/");
                       			parcedItem.title = Utils.SoupGetText(item.select("b a").first());
	                        	parcedItem.thumb_url = Utils.FullUrl(Utils.SoupGetAttr(item.select("img").first(), "src"), "http://my-hit.org/");
	                        	parcedItem.description = Utils.SoupGetText(item.select("li p[align=justify]").first(), true);
	                        	
	                        	if (!isShortMode()) {
	                        		// In full mode the info line is the first category link whose
	                        		// sibling index is greater than 1; jsoup counts from 0, so
	                        		// this skips the first two children of the link's parent.
	                        		parcedItem.info = Utils.SoupGetText(item.select("div.category a:gt(1)").first());
	                        	}
	                        	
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
		       		// When every row fails isValid the list is empty, and the page is reported as
		       		// PARSE_END rather than PARSE_OK.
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
