/*
 * Scrapes one page of an etextlib.ru book listing into preview items for the inherited list
 * adapter. ParcePage hands an AsyncTask to SetCurrentParceTask that marks loading, fetches
 * GetURL() in the background, maps each carousel block to a MediaArticlePreview, and passes the
 * status and the list to ProcessingResultParse on the UI thread.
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

public class ETEXTLIB_MediaListAdapter  extends MediaListAdapter{

	public ETEXTLIB_MediaListAdapter(Context context,
			 boolean _isListArticles,  boolean _isThumbSquare,
			String _url, MediaTypes.TypePreviewLayout _typePreviewlayout,
			ArrayList<MediaArticlePreview> _startList,
			int position, OnResultParseListener _onRequestDataListener) {
		// Forwards the etextlib server type and a fixed 1 to the base constructor.
		super(context, MediaTypes.TypeServer.etextlib, 1, _isListArticles, _isThumbSquare, _url, _typePreviewlayout,
				_startList, position, _onRequestDataListener);
	}

	protected void ParcePage() {
		final ArrayList<MediaArticlePreview> parsedItems = new ArrayList<MediaArticlePreview>();		
		SetCurrentParceTask(new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPreExecute() {
				SetStateLoading();			
			}
			@Override
			protected Integer doInBackground(Void... params) {
				int result = MediaConstants.PARSE_OK;
				// Registers the worker thread with the base class before the request.
				RunInBackground(Thread.currentThread());
				try {
					Connection connect =Utils
							.JsoupConnect(GetURL());
					Connection.Response response = connect.execute();
					if (connect.response().statusCode() != 200) {
						return MediaConstants.PARSE_ERROR;
					}
					Document doc = response.parse();
					// Only carousel blocks inside the bookList container count; if there are none,
					// the page ends with PARSE_END.
					Elements block_items = doc.select("div[id=bookList] div.b-carousel-block");
					if (block_items.isEmpty()) {
						return MediaConstants.PARSE_END;
					}
					for (Element item : block_items) {
						MediaArticlePreview parcedItem = new MediaArticlePreview();
						// The preview id is the id attribute of the inner div.book element.
						parcedItem.id = Utils.SoupGetAttr(item.select("div.book").first(), "id");
						parcedItem.title =  Utils.SoupGetText(item.select("li > a").first());
						// The title joins the first list link's text with the quoted heading
						// link's text; texts "A" and "B" give `A "B"`. The quotes are added even
						// when the heading is absent.
						parcedItem.title += " \"" + Utils.SoupGetText(item.select("h2 > a").first()) + "\"";
						parcedItem.thumb_url = "http://etextlib.ru/" + Utils.SoupGetAttr(item.select("img").first(), "src");
						if (!isShortMode()) {
							// Joins all download link texts with ", ", for example "fb2, txt".
							parcedItem.info_short = Utils.SoupGetGroupText(item.select("div.downloadString a"),", ");									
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
				// PARSE_END is also returned when blocks existed but isValid rejected all of them.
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
