/*
 * Fetches one listing or search-results page on a background AsyncTask and turns each result block
 * into a MediaArticlePreview for the base MediaListAdapter. The isSearchMode flag, fixed at
 * construction, picks which markup layout the selectors target. Description and info are filled
 * only outside short mode, and previews failing isValid are skipped. ProcessingResultParse
 * receives PARSE_OK, PARSE_END when no valid preview was found, or PARSE_ERROR on a bad status or
 * any exception.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dordetro.mediamodel.MediaArticlePreview;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaListAdapter;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KINOBIG_MediaListAdapter extends MediaListAdapter {
	/**
	 * Selects the search-results selectors instead of the regular listing ones; it is set only in
	 * the constructor.
	 */
	boolean isSearchMode = false;	
		
	public KINOBIG_MediaListAdapter(Context context, boolean _isListArticles, boolean _isThumbSquare, String _url, MediaTypes.TypePreviewLayout _typePreviewlayout, ArrayList<MediaArticlePreview> _startList, 
			int position, boolean _isSearchMode, OnResultParseListener _onRequestDataListener)  {
		super(context, MediaTypes.TypeServer.kinobig, 1, _isListArticles, _isThumbSquare, _url, _typePreviewlayout, _startList, position, _onRequestDataListener);
		isSearchMode = _isSearchMode;
	}
	
	protected void ParcePage() {
		final ArrayList<MediaArticlePreview> parsedItems = new ArrayList<MediaArticlePreview>();			
		SetCurrentParceTask(new  AsyncTask<Void, Void, Integer>(){
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the request starts.
				SetStateLoading();
			}
			
			@Override
			protected Integer doInBackground(Void... params) {
				// Hands the worker thread to the base class before any network call is made.
				RunInBackground(Thread.currentThread());
				try {
					Log.w("1kinobig URL", GetURL());
					Connection connect = Utils.JsoupConnect(GetURL());
					Connection.Response response = connect.execute();
					
					if(connect.response().statusCode() == 200) {
						Document doc = response.parse();
						
						if(isSearchMode) {
							Elements block_items = doc.select("div.search_item.clearfix");			
							MediaArticlePreview parcedItem;
							for(Element item : block_items) {
								parcedItem =  new MediaArticlePreview();						
								// The id is the link with the site-root prefix removed, so an
								// absolute link becomes a relative path and a relative one stays
								// as it is.
								parcedItem.id = Utils.SoupGetAttr(item.select("h3 > a").first(), "href").replace("http://1kinobig.ru/", "");
								parcedItem.title =  Utils.SoupGetText(item.select("h3 > a").first());
								// Search thumbnails are always prefixed with the site root,
								// whereas the listing branch checks for the prefix first.
								parcedItem.thumb_url = "http://1kinobig.ru/" + Utils.SoupGetAttr(item.select("div.search_item_prev > img").first(), "src");								
								if(!isShortMode()) {
									parcedItem.description = Utils.SoupGetText(item.select("div[style^=display]").first());
									parcedItem.info = Utils.SoupGetGroupText(item.select("span > a"), ", ");
								}
								if(parcedItem.isValid())
								parsedItems.add(parcedItem);
							}
						}
						else {
						// An empty listing ends paging with PARSE_END straight away, before any
						// preview is built.
						Elements block = doc.select("div.kinobigchikru.clearfix");					
						if(block.isEmpty())
							return MediaConstants.PARSE_END;
						else {					
							MediaArticlePreview parcedItem;					
							for(Element item : block) {
								parcedItem =  new MediaArticlePreview();						
								Element a = item.select("a").first();
								parcedItem.id = Utils.SoupGetAttr(a, "href").replace("http://1kinobig.ru/", "");
								parcedItem.title =  Utils.SoupGetText(a);
								// Only images under /uploads/posts/ are taken, and a src without
								// the site-root prefix gets it prepended.
								parcedItem.thumb_url = Utils.SoupGetAttr(item.select("img[src^=/uploads/posts/]").first(), "src");
																	
								if(!parcedItem.thumb_url.startsWith("http://1kinobig.ru/"))
									parcedItem.thumb_url = "http://1kinobig.ru/" + parcedItem.thumb_url;
																
								if(!isShortMode()) {
									parcedItem.description = Utils.SoupGetText(item.select("div.kinobigchikru_desc > div").first());
									// Joins the links of the list item labelled В ролях with a
									// bare comma, not the ", " separator used in search mode.
									parcedItem.info = Utils.SoupGetGroupText(item.select("li:has(span:contains(В ролях))").select("a"), ",");
								}
								if(parcedItem.isValid())
								parsedItems.add(parcedItem);
							}				
						}					
					}
					}
					else
						return MediaConstants.PARSE_ERROR;
				}
				catch(Exception e) { 
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}			
				// Also covers a page whose blocks all failed isValid.
				if(parsedItems.size() == 0) 
					return MediaConstants.PARSE_END;
				return MediaConstants.PARSE_OK;
			}
			
			protected void onPostExecute(Integer result) {
				ProcessingResultParse(result, parsedItems);			
			}		
		});
	}
}
