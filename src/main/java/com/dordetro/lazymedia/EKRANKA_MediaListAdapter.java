/*
 * Scrapes one page of an ekranka.tv listing into preview items for the inherited list adapter.
 * ParcePage builds an AsyncTask and hands it to SetCurrentParceTask: onPreExecute marks the
 * adapter as loading, doInBackground fetches GetURL() with jsoup and maps each "div.item" block to
 * a MediaArticlePreview, and onPostExecute passes the status code and the collected list to
 * ProcessingResultParse. The parsedItems list is the only state shared between the background step
 * and the UI-thread callback.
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

public class EKRANKA_MediaListAdapter  extends MediaListAdapter{

	public EKRANKA_MediaListAdapter(Context context,
			 boolean _isListArticles,  boolean _isThumbSquare,
			String _url, MediaTypes.TypePreviewLayout _typePreviewlayout,
			ArrayList<MediaArticlePreview> _startList,
			int position, OnResultParseListener _onRequestDataListener) {
		// Forwards the ekranka server type and a fixed 1 to the base constructor; the other
		// arguments pass through unchanged.
		super(context, MediaTypes.TypeServer.ekranka, 1, _isListArticles, _isThumbSquare, _url, _typePreviewlayout,
				_startList, position, _onRequestDataListener);
	}

	protected void ParcePage() {
		// A fresh list is made on each call, outside the task, so doInBackground can fill it and
		// onPostExecute can read it.
		final ArrayList<MediaArticlePreview> parsedItems = new ArrayList<MediaArticlePreview>();
		
		SetCurrentParceTask(new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				SetStateLoading();			
			}
			
			@Override
			protected Integer doInBackground(Void... params) {
				int result = MediaConstants.PARSE_OK;
				// Registers the worker thread with the base class before any network work starts.
				RunInBackground(Thread.currentThread());
				try {
					Connection connect =Utils
							.JsoupConnect(GetURL());
					Connection.Response response = connect.execute();
					// Any status other than 200 ends the page with PARSE_ERROR, and no items are
					// kept.
					if (connect.response().statusCode() != 200) {
						return MediaConstants.PARSE_ERROR;
					}
					Document doc = response.parse();
					Elements block_items = doc.select("div.item");
					// A page with no item blocks counts as the end of the listing, not as an
					// error.
					if (block_items.isEmpty()) {
						return MediaConstants.PARSE_END;
					}
					for (Element item : block_items) {
						MediaArticlePreview parcedItem = new MediaArticlePreview();
						Element link = item.select("a").first();
						// substring(1) drops the first character of the href, so "/abc" gives
						// "abc"; an empty href would throw here, and the catch below would turn
						// the whole page into PARSE_ERROR.
						parcedItem.id = Utils.SoupGetAttr(link, "href").substring(1);
						parcedItem.title = Utils.SoupGetText(item.select("b a").first());
						parcedItem.thumb_url = "http://ekranka.tv/" + Utils.SoupGetAttr(item.select("img").first(), "src");
						// Detail fields are filled only outside short mode; jsoup's :eq(n) matches
						// a p whose zero-based sibling index is n.
						if (!isShortMode()) {
							parcedItem.description = Utils.SoupGetText(item.select("p:eq(3)").first());
							parcedItem.info_short =  Utils.SoupGetText(item.select("strong").first());
							parcedItem.info = Utils.SoupGetText(item.select("p:eq(1)").first());
						}
						if (parcedItem.isValid()) {
							parsedItems.add(parcedItem);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();				
					return MediaConstants.PARSE_ERROR;
				}
				// This is reached when blocks exist but every item failed isValid, which is also
				// reported as PARSE_END.
				if (parsedItems.size() == 0) {
					result = MediaConstants.PARSE_END;
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(Integer result) {	
				ProcessingResultParse(result, parsedItems);
			}
		});		
	}
}
