/*
 * Fetches one listing or search page on a background AsyncTask and builds a MediaArticlePreview
 * for each content block. Each block is paired by position with a heading, and in search mode also
 * with a "more" link. Thumbnails are made absolute, descriptions are added outside short mode, and
 * invalid previews are dropped. ProcessingResultParse receives PARSE_END when the page has no
 * blocks or no valid preview, PARSE_ERROR on a bad status or an exception, and PARSE_OK otherwise.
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

public class KINOLIVE_MediaListAdapter extends MediaListAdapter {
	/**
	 * Decides whether the id comes from the separate "more" links (search) or from the heading
	 * link (listing).
	 */
	boolean isSearchMode;	
	Context ctx;
		
	public KINOLIVE_MediaListAdapter(Context context, boolean _isListArticles, boolean _isThumbSquare, String _url, MediaTypes.TypePreviewLayout _typePreviewlayout, ArrayList<MediaArticlePreview> _startList, 
			int position, boolean _isSearchMode, OnResultParseListener _onResultParseListener)  {
		super(context, MediaTypes.TypeServer.kinolive, 1, _isListArticles, _isThumbSquare, _url, _typePreviewlayout, _startList, position, _onResultParseListener);
		isSearchMode = _isSearchMode; 
		ctx = context;
	}
	
	protected void ParcePage() {
		final ArrayList<MediaArticlePreview> parsedItems = new ArrayList<MediaArticlePreview>();			
		SetCurrentParceTask(new  AsyncTask<Void, Void, Integer>(){
			@Override
			protected void onPreExecute() {
				SetStateLoading();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				RunInBackground(Thread.currentThread());
				try{					
					Connection connect = Utils.JsoupConnect(GetURL());
					Connection.Response response = connect.execute();
					if(connect.response().statusCode() == 200) {
						Document doc = response.parse();
						MediaArticlePreview parcedItem;
						// Blocks, headings and links are separate lists matched by index, so the
						// nth block takes the nth heading.
						Elements block_items = doc.select("div[id=dle-content] div.tezt");
						Elements header_items = doc.select("div[id=dle-content] h1");				
						if(isSearchMode) {
							Elements links_items = doc.select("div[id=dle-content] div.more");
							int i = 0;
							for(Element item : block_items) {
								parcedItem =  new MediaArticlePreview();						
								// The title is read only when a link exists at the same index, so
								// a block with no matching link gets neither id nor title.
								if(i < links_items.size()) {						
									parcedItem.id = Utils.SoupGetAttr(links_items.get(i).select("a").first(), "href");
									if(i < header_items.size()) {
										parcedItem.title =  Utils.SoupGetText(header_items.get(i));
									}
								}								
								parcedItem.thumb_url =  Utils.SoupGetAttr(item.select("img").first(), "src");								
								if(!parcedItem.thumb_url.startsWith("http://"))
									parcedItem.thumb_url = "http://kino-live.org/" + parcedItem.thumb_url;															
								if(!isShortMode())
									parcedItem.description = item.select("div").text();
								// The counter advances before the validity check, so a rejected
								// block does not shift the pairing of later ones.
								i++;
								if(parcedItem.isValid())
								parsedItems.add(parcedItem);
							}
						}							 
						else {						
							int i = 0;
							for(Element item : block_items) {
								parcedItem =  new MediaArticlePreview();
								// Blocks beyond the number of headings get no id or title.
								if(i < header_items.size()) {
									Element headerItem = header_items.get(i);
									parcedItem.id = Utils.SoupGetAttr(headerItem.select("a").first(), "href");
									parcedItem.title =  Utils.SoupGetText(headerItem.select("a").first());
								}
								parcedItem.thumb_url =  Utils.SoupGetAttr(item.select("img").first(), "src");
								
								if(!parcedItem.thumb_url.startsWith("http://"))
									parcedItem.thumb_url = "http://kino-live.org/" + parcedItem.thumb_url;
								
								if(!isShortMode())
									parcedItem.description = item.select("div").text();
								
								i++;
								if(parcedItem.isValid())
								parsedItems.add(parcedItem);							
							}
						}		
															
						// Checked after the loops, which do nothing on an empty list; a page
						// without blocks means there are no more pages.
						if(block_items.isEmpty())
							return MediaConstants.PARSE_END;			
					}
					else 
						return MediaConstants.PARSE_ERROR;
				}						
				catch(Exception e) { 
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}			
				// Blocks may exist yet all fail isValid, and that also ends paging.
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
