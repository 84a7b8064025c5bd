/*
 * Turns one listing page into MediaArticlePreview items for MediaListAdapter. ParcePage builds an
 * AsyncTask: onPreExecute calls SetStateLoading, and the background step fetches GetURL() with
 * Jsoup, reads each post block into a preview and uses the page links to decide whether more pages
 * follow. onPostExecute passes the code and items to ProcessingResultParse, and
 * SetCurrentParceTask hands the task to the base class.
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

public class KADRA24_MediaListAdapter extends MediaListAdapter {
	
	public KADRA24_MediaListAdapter(Context context, boolean _isListArticles, boolean _isThumbSquare, String _url, 
			MediaTypes.TypePreviewLayout _typePreviewlayout, ArrayList<MediaArticlePreview> _startList, int position, MediaListAdapter.OnResultParseListener _onRequestDataListener) {
		super(context, MediaTypes.TypeServer.kadra24, 1, _isListArticles, _isThumbSquare, _url, _typePreviewlayout, _startList, position, _onRequestDataListener);
	}

	@Override
	protected void ParcePage() {
		// Created outside the task, so onPostExecute passes on the same list the background step
		// filled.
		final ArrayList<MediaArticlePreview> parsedItems=new ArrayList<MediaArticlePreview>();
	
		AsyncTask<Void, Void, Integer> task=new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPreExecute() {
				SetStateLoading();
			}

			@Override
			protected Integer doInBackground(Void... u) {
				RunInBackground(Thread.currentThread());
				try {
					Connection con=Utils.JsoupConnect(GetURL());
					Connection.Response response = con.execute();
					if (con.response().statusCode() != 200) return MediaConstants.PARSE_ERROR;
					Document doc = response.parse();
					
					Elements block_items = doc.select("div.post:has(div.title)");
					// A page without post blocks ends the list.
					if (block_items.isEmpty()) return MediaConstants.PARSE_END;
					
					for (Element item : block_items) {
						MediaArticlePreview parcedItem = new MediaArticlePreview();
						// The id is the link with the fixed site prefix stripped.
						parcedItem.id = Utils.SoupGetAttr(item.select("a").first(), "href").replace("http://24kadra.com/","");
						parcedItem.title = Utils.SoupGetText(item.select("a").first());
						parcedItem.thumb_url =  Utils.SoupGetAttr(item.select("img").first(), "src");
						// Short mode skips the description, category and meta text.
						if (!isShortMode()) {
							parcedItem.description = Utils.SoupGetGroupText(item.select("div.postentry > p"), "");
							parcedItem.info_short = Utils.SoupGetText(item.select("a[rel^=category]").first());
							// Keeps the first 11 characters of the meta text. Shorter text throws,
							// and that turns the whole page into PARSE_ERROR.
							parcedItem.info = Utils.SoupGetText(item.select("p.postmeta").first()).substring(0,11).trim();
						}
						// Previews that fail isValid are dropped.
						if (parcedItem.isValid()) parsedItems.add(parcedItem);
					}
					
					try{
						// Reads the last numbered page link, not the "next" one, with commas
						// removed, so "1,234" gives 1234. Without such a link, parsing fails and
						// the list ends after this page's items.
						int lastpage = Integer.parseInt(Utils.SoupGetText(doc.select("div.navigation a.page-numbers:not(.next)").last()).replace(",", ""));
						if (GetCurrentPage() >= lastpage) return MediaConstants.PARSE_END;  
					}
					catch(Exception e){
						return MediaConstants.PARSE_END;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}
				// Items on a page that is not the last give PARSE_OK; a page whose items were all
				// invalid ends the list.
				return parsedItems.size() == 0 ? MediaConstants.PARSE_END : MediaConstants.PARSE_OK;
			}

			@Override
			protected void onPostExecute(Integer result) {
				ProcessingResultParse(result, parsedItems);
			}
		};
		SetCurrentParceTask(task);
	}

}
