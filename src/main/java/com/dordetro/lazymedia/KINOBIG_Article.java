/*
 * Loads one video article page on a background AsyncTask. It fills the inherited title, thumbnail,
 * description, definition pairs and reviews from fixed CSS selectors. It then gathers embedded
 * players into a list that goes to ProcessEmbeds and BuildStructureFiles. Embeds come either from
 * a JavaScript array in the page or from iframes whose src contains "onxa". Each "onxa" address is
 * resolved by a second request in getOnxaEmbed. The listener passed to Parse receives PARSE_OK or
 * PARSE_ERROR on the UI thread.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaArticleFolders;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaReview;
import com.dordetro.mediamodel.MediaReviewAdapter;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KINOBIG_Article extends MediaArticleFolders {
	
	/**
	 * Kept for building the review adapter, whose constructor takes a Context.
	 */
	Context ctx;
		
	public KINOBIG_Article(Context _ctx, MediaStructure.Server _server, String _id) {
		super(_server, _id);
		this.id = _id;
		this.ctx = _ctx;
	}
	
	public void Parse(MediaArticle.OnLoadArticle loadArticleListener) {
		RunParceTask(new AsyncTask<Void, Void, Integer>(){

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(Void... params) {			
				try{
					Connection connect = Utils.JsoupConnect(server.GetArticleUrl(id));
					Connection.Response response = connect.execute();
					// Any status other than 200 ends the parse with PARSE_ERROR, and the page is
					// parsed only after this check.
					if(connect.response().statusCode() == 200) {
						Document doc = response.parse();
						
						title = Utils.SoupGetText(doc.select("li:has(span:contains(Название)) > b").first());
						// A relative image src is appended to the site root; an absolute one is kept.
						thumb_url = Utils.FullUrl(Utils.SoupGetAttr(doc.select("p.onlinner_poster_img > img").first(), "src"), "http://1kinobig.ru/");
						description = Utils.SoupGetText(doc.select("div.onlinner_desc > table > tbody > tr > td > p").first());
										
						typeContent = MediaTypes.TypeContent.video;
						
						//extract definition
						Elements adef = doc.select("ul.onlinner_details_data > li");
						String key, value;
						// Starts at 1, so the first list item is never added; pairs with an empty
						// label or empty link text are dropped.
						for(int i = 1; i < adef.size(); i++) {
							key = Utils.SoupGetText(adef.get(i).select("span").first());
							value = Utils.SoupGetText(adef.get(i).select("a").first());
							if(!key.equals("") && !value.equals(""))
								articleDefinition.Add(key, value);
						}			

						//extract reviews
						Elements reviews = doc.select("div.comment");
						// The adapter is created only when at least one comment block exists, so a
						// page without comments leaves reviewAdapter as it was.
						if(!reviews.isEmpty()) {
							ArrayList<MediaReview> resultList = new ArrayList<MediaReview>();
							for(Element item : reviews) {
								MediaReview curItem = new MediaReview();
								// Each comment block yields one trimmed review, even when its text
								// is empty.
								curItem.review = Utils.SoupGetText(item.select("div[id^=comm-id]").first()).trim();
								resultList.add(curItem);
						    }					
							reviewAdapter = new MediaReviewAdapter(ctx, "", resultList, 0, null);
						}
						
						ArrayList<MediaElementEmbedItem> listEmbed = new ArrayList<MediaElementEmbedItem>();
						if(doc.html().contains("var arr = [")) {
							String list = doc.html();
							// The marker is 11 characters long, so start + 11 points just past the
							// opening bracket. For var arr = ["a","b"]; the text up to "];" is
							// "a","b", which splits into two entries labelled Серия 1 and Серия 2.
							int start = list.indexOf("var arr = [");
							list = list.substring(start + 11);
							int end = list.indexOf("];");
							if(start > -1 && end > -1) {
								list = list.substring(0, end);
								String[] embedCodes = list.split(",");								
								for(int i = 0; i < embedCodes.length; i++) {
									embedCodes[i] = embedCodes[i].replace("\"", "").trim();
									if(embedCodes[i].contains("onxa"))
										embedCodes[i] = getOnxaEmbed(embedCodes[i]);
									else
										embedCodes[i] = embedCodes[i].replace("//www", "www");
									listEmbed.add(new MediaElementEmbedItem("Серия " + (i+1), embedCodes[i]));
								}
							}
						}
						else {
							// Without the array, each iframe whose src has "onxa" with at least
							// one character on either side becomes one entry, named after the
							// article title.
							Elements singleEmbeds = doc.select("iframe[src~=.+(onxa).+]");					
							if(singleEmbeds != null && singleEmbeds.size() > 0 ){
								for(int i = 0; i < singleEmbeds.size(); i++) {				
									listEmbed.add(new MediaElementEmbedItem(title, getOnxaEmbed(Utils.SoupGetAttr(singleEmbeds.get(i), "src"))));
								}
							}		
						}
						
						// Reached only on a 200 response, with listEmbed holding every entry
						// found; an empty list is still passed on.
						ProcessEmbeds(title, listEmbed);
									
						BuildStructureFiles();
					}
					else 
						return MediaConstants.PARSE_ERROR;
				}
				catch(Exception e) { 	
					// Any exception, including an IOException from getOnxaEmbed, turns the whole
					// parse into PARSE_ERROR, even if some fields were already set.
					e.printStackTrace();		
					return MediaConstants.PARSE_ERROR;
				}		
				return MediaConstants.PARSE_OK;
			}		
			
			protected void onPostExecute(Integer result) {
				// AsyncTask calls this on the UI thread, so the listener may update views.
				loadArticleListener.AfterParce(result);
			}	
		});
	}
	
    /**
     * Fetches the embed page through Utils.JsoupConnectAndroidAgent and returns the src of its
     * first iframe. A non-200 status yields "", while a network exception propagates to the
     * caller.
     */
    public String getOnxaEmbed(String onxaEmbed) throws IOException {
    	Connection connect = Utils.JsoupConnectAndroidAgent(onxaEmbed);
		Connection.Response response = connect.execute();
		String result = "";
		if(connect.response().statusCode() == 200) {
			Document doc = response.parse();
			Elements iframes = doc.select("iframe");
			result = Utils.SoupGetAttr(iframes.first(), "src");
		}		
    	return result;    	
    }
 }
