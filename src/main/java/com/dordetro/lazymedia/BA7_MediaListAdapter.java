/*
 * Fetches one page of ba7 article previews each time ParcePage runs and passes the parsed items
 * and a result code to the base adapter's ProcessingResultParse. It uses a plain GET on the list
 * URL, or a form POST built from that URL in search mode. Each div.linkes block becomes a
 * MediaArticlePreview whose id comes from its onclick redirect, and only items that pass isValid
 * are kept. A page with no blocks, or with no valid items, returns PARSE_END; exceptions and
 * non-200 responses return PARSE_ERROR.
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

public class BA7_MediaListAdapter extends MediaListAdapter {
	/**
	 * Search mode switches to a POST request and takes titles from link text instead of image alt
	 * text.
	 */
	boolean isSearchMode;
	
	public BA7_MediaListAdapter(Context context, boolean _isListArticles, boolean _isThumbSquare, String _url, MediaTypes.TypePreviewLayout _typePreviewlayout, 
			ArrayList<MediaArticlePreview> _startList, int _requestedPages, boolean _isSearchMode, OnResultParseListener _onRequestDataListener) {		
		super(context, MediaTypes.TypeServer.ba7, 0, _isListArticles, _isThumbSquare, _url, _typePreviewlayout, _startList, _requestedPages,  _onRequestDataListener);
		isSearchMode = _isSearchMode;
	}
	
	@Override
	protected void ParcePage() {
		final ArrayList<MediaArticlePreview> parsedItems = new ArrayList<MediaArticlePreview>();
		SetCurrentParceTask(new AsyncTask<Void, Void, Integer>() {
			
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background fetch starts.
				SetStateLoading();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				RunInBackground(Thread.currentThread());				
				try {
					Connection connect;
					if(isSearchMode) {
						String URL = GetURL(); 
						// In search mode the request goes to GetPostURL(URL) with GetPostData(URL)
						// as form-encoded data, both derived from the same list URL.
						connect = Jsoup.connect(GetPostURL(URL)).data(GetPostData(URL))
								.header("Content-Type", "application/x-www-form-urlencoded")
								.method(Connection.Method.POST);
					}
					else connect = Jsoup.connect(GetURL()).timeout(MediaConstants.CONNECTION_TIMEOUT);
					Connection.Response response = connect.execute();
					if(connect.response().statusCode() != 200) return MediaConstants.PARSE_ERROR;
					Document doc = response.parse();
					Elements block_items = doc.select("div.linkes");
					if(block_items.isEmpty()) return MediaConstants.PARSE_END;
					for (Element item : block_items) {						
						MediaArticlePreview parcedItem = new MediaArticlePreview();
						// The id is the path inside the onclick redirect, so
						// "location.href='/abc123';" gives "abc123".
						parcedItem.id = Utils.SoupGetAttr(item, "onclick").replace("location.href='/", "").replace("';", "");
						parcedItem.thumb_url = Utils.SoupGetAttr(item.select("img").first(), "src");
						if(isSearchMode) parcedItem.title = Utils.SoupGetText(item.select("a").first());
						else parcedItem.title = Utils.SoupGetAttr(item.select("img").first(), "alt");
						
						if (!isShortMode()) {							
							// Descriptions are only scraped outside short mode, from item 4 of the
							// block's spans.
							parcedItem.description = Utils.SoupGetItemText(item.select("span"), 4);
						}						
						if(parcedItem.isValid()) parsedItems.add(parcedItem);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}
				// Blocks were found but none passed isValid, which is reported the same way as a
				// page with no blocks.
				if(parsedItems.size()==0) return MediaConstants.PARSE_END;
				return MediaConstants.PARSE_OK;
			}

			@Override protected void onPostExecute(Integer result) {				
				// parsedItems, filled on the worker thread, is handed over on the UI thread once
				// the task completes.
				ProcessingResultParse(result, parsedItems);				
			}
	       
		});
		
	}

	@Override
	protected int GetNextPage() {
		// The page counter moves in steps of 10, so page 20 becomes 30, and the new value is
		// returned.
		int page = GetCurrentPage();
		SetCurrentPage(page+10);
		return GetCurrentPage();
	} 

}
