/*
 * Fetches one page of article previews from GetURL on a background task and passes the result code
 * with the collected list to ProcessingResultParse on the UI thread. isSearchMode selects which of
 * two markups is parsed: search results or poster tiles. In short mode only the id, thumbnail and
 * title (plus description for posters) are filled. A page with no matching blocks, or with no
 * valid previews, reports PARSE_END, which ends paging.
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

public class FSUA_MediaListAdapter extends MediaListAdapter{
/**
 * Fixed at construction; chooses between search-result and poster parsing for every page.
 */
boolean isSearchMode;
	

	public FSUA_MediaListAdapter(Context context,boolean _isListArticles,boolean _isThumbSquare, String _url,MediaTypes.TypePreviewLayout _typePreviewlayout, ArrayList<MediaArticlePreview> _startList,int position,boolean _isSearchMode,MediaListAdapter.OnResultParseListener _onRequestDataListener) {
		super(context,MediaTypes.TypeServer.fsua,0,_isListArticles,_isThumbSquare,_url,_typePreviewlayout,_startList,position,_onRequestDataListener);
		isSearchMode = _isSearchMode;
	}
	protected void ParcePage(){
		final ArrayList<MediaArticlePreview> PageList = new ArrayList<MediaArticlePreview>();
		// A new PageList is made for each call; the background step fills it and onPostExecute
		// hands the same list on.
		SetCurrentParceTask(new AsyncTask<Void, Void, Integer>() {		
			@Override
			protected void onPreExecute() {
				SetStateLoading();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// RunInBackground receives the worker thread before any network work starts.
				RunInBackground(Thread.currentThread());
				MediaArticlePreview parcedItem;
				try {
					Connection connect = Utils.JsoupConnect(GetURL());
					Connection.Response response = connect.execute();
					if(connect.response().statusCode()!=200){return MediaConstants.PARSE_ERROR;}
					Document doc = response.parse();
					Elements block_items;
					if(isSearchMode) {
						block_items=doc.select("div.b-search-page__results a.b-search-page__results-item");
						// An empty result block means no further pages.
						if(block_items.isEmpty())return MediaConstants.PARSE_END;
						for(Element item:block_items) {
							parcedItem = new MediaArticlePreview();
							parcedItem.id = Utils.SoupGetAttr(item, "href");
							// The thumbnail path segment is rewritten before storing, so previews
							// use the replacement image path.
							parcedItem.thumb_url = Utils.SoupGetAttr(item.select("img").first(), "src").replace("/13/0", "/2/0");
							parcedItem.title = Utils.SoupGetText(item.select("span.b-search-page__results-item-title").first()); 
							if(!isShortMode()) {
								parcedItem.description = Utils.SoupGetText(item.select("span.b-search-page__results-item-description").first());
								parcedItem.info_short = Utils.SoupGetText(item.select("span.b-search-page__results-item-subsection").first());
								parcedItem.info = Utils.SoupGetText(item.select("span.b-search-page__results-item-genres").first());
							}
							// Previews failing isValid are dropped instead of reported as errors.
							if(parcedItem.isValid())PageList.add(parcedItem);
						}
						// Search mode reports 0 when items were added to PageList, and 2 when none was
						// valid.
						return PageList.size()==0?MediaConstants.PARSE_END:MediaConstants.PARSE_OK;
					}else {
						block_items=doc.select("div.b-poster-detail");
						if(block_items.isEmpty())return MediaConstants.PARSE_END;
						for(Element item:block_items) {
							parcedItem = new MediaArticlePreview();
							parcedItem.id = Utils.SoupGetAttr(item.select("a.b-poster-detail__link").first(), "href");
							parcedItem.thumb_url = Utils.SoupGetAttr(item.select("img").first(), "src");
							parcedItem.title = Utils.SoupGetText(item.select("span.b-poster-detail__title").first());
							parcedItem.description = Utils.SoupGetText(item.select("span.b-poster-detail__description").first());
							if(!isShortMode()) {
								parcedItem.info = Utils.SoupGetText(item.select("span.b-poster-detail__field").first());
								// Each missing tag still adds a space, so with SQ and HD only the
								// string becomes " SQ   HD " and trims to "SQ   HD".
								String quality =" ";
								quality += item.select("span.quality.m-sq").first()!=null?"SQ ":" ";
								quality += item.select("span.quality.m-lq").first()!=null?"LQ ":" ";
								quality += item.select("span.m-hq").first()!=null?"HQ ":" ";
								quality += item.select("span.m-hd").first()!=null?"HD ":" ";
								parcedItem.info_short = quality.trim();
							}
							if(parcedItem.isValid())PageList.add(parcedItem);
						}
					}
				}catch(Exception e) {e.printStackTrace();return MediaConstants.PARSE_ERROR;}
				// Reached only in poster mode; a page whose every block fails isValid also reports
				// PARSE_END.
				if(PageList.size()==0) return MediaConstants.PARSE_END;
				return MediaConstants.PARSE_OK;
			}
			@Override
			protected void onPostExecute(Integer result) {
				ProcessingResultParse(result,PageList);
			}
		});
	}

}
