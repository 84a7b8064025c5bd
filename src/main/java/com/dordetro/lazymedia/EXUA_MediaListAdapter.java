/*
 * Scrapes one ex.ua listing page into preview items for the inherited list adapter. ParcePage
 * hands an AsyncTask to SetCurrentParceTask that marks loading and fetches GetURL() in the
 * background. It reads the cells of the first of three table layouts that has any, builds one
 * MediaArticlePreview per cell, and passes the status and the list to ProcessingResultParse on the
 * UI thread. Unlike the fixed-site adapters, the server type comes from the caller.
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

public class EXUA_MediaListAdapter  extends MediaListAdapter{

	public EXUA_MediaListAdapter(Context context, MediaTypes.TypeServer _typeServer,
			 boolean _isListArticles,  boolean _isThumbSquare,
			String _url, MediaTypes.TypePreviewLayout _typePreviewlayout,
			ArrayList<MediaArticlePreview> _startList,
			int position, OnResultParseListener _onRequestDataListener) {
		// Forwards the caller's server type and a fixed 0 to the base constructor.
		super(context, _typeServer, 0, _isListArticles, _isThumbSquare, _url, _typePreviewlayout,
				_startList, position, _onRequestDataListener);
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
							// Tries the layouts in order: include_0, then include_1, then panel.
							// The first with any cells is used, and if none has cells the page
							// ends with PARSE_END.
							Elements td =  doc.select("table.include_0").select("td");	
							if (td.isEmpty()) {								
								td =  doc.select("table.include_1").select("td");
								if (td.isEmpty()) {																	
									td =  doc.select("table.panel").select("td");
									if (td.isEmpty()) {
										return MediaConstants.PARSE_END;
									}									
								}
							}
							for (Element item : td) {
								MediaArticlePreview parcedItem = new MediaArticlePreview();
								Element link = item.select("a").first();
								// Removes every '/' from the href, then cuts at '?', so "/123?r=1"
								// gives "123".
								parcedItem.id = Utils.substringTo(Utils.SoupGetAttr(link, "href").replace("/", ""), '?');
								// Rewrites "?100" in the thumbnail src to "?200".
								parcedItem.thumb_url = Utils.SoupGetAttr(item.select("img").first(), "src").replace("?100", "?200");
								// Elements.text() joins the text of all b elements in the cell
								// with spaces.
								parcedItem.title = item.select("b").text();	
								// The article count is parsed from the text after ':' in the link
								// carrying the Russian "Articles" label; without that link the
								// field is not set.
								String articles =  Utils.SoupGetText(item.select("a.info:contains(Статей)").first()).trim(); 
								if (!articles.equals("")){
									parcedItem.articles = Utils.StrToInt(Utils.substringAfter(articles, ':'));									
								}
								if (!isShortMode()) { 
									parcedItem.info_short = Utils.SoupGetText(item.select("small").first());
									String comments = Utils.SoupGetText(item.select("a.info:contains(Отзывов)").first());
									if (!comments.equals("")){
										// Builds a "REVIEWS: n" label from the number after ':' in
										// the reviews link.
										parcedItem.info ="ОТЗЫВОВ: "+ Utils.StrToInt(Utils.substringAfter(comments, ':'));									
									}
									Elements desc = item.select("p");
						
									if (!desc.isEmpty()) {
										// Span contents are emptied and ownText is used, so text
										// nested in child elements is left out of the description.
										desc.select("span").empty();
										for (Element p : desc) {
											parcedItem.description += p.ownText() + System.getProperty ("line.separator");
										}									
									}
									// After trimming, replaceFirst removes the first comma
									// wherever it sits; ",foo, bar" becomes "foo, bar".
									parcedItem.description = parcedItem.description.trim().replaceFirst(",","");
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
				// PARSE_END is also returned when cells existed but isValid rejected every item.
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
