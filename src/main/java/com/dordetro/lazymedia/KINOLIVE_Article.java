/*
 * Loads one video article page on a background AsyncTask and fills the inherited title, thumbnail,
 * description and reviews. It then adds downloadable video links to Videos. The links come from
 * the flash player's flashvars parameter: a single file after "&file=", and a playlist whose
 * address follows "&pl=", which is fetched and read as JSON. Both branches can run for the same
 * page. The listener receives PARSE_OK or PARSE_ERROR on the UI thread.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaReview;
import com.dordetro.mediamodel.MediaReviewAdapter;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KINOLIVE_Article extends MediaArticle {
	
	/**
	 * Used only to build the review adapter.
	 */
	Context ctx;
		
	public KINOLIVE_Article(Context _ctx, MediaStructure.Server _server, String _id) {
		super(_server, _id);
		this.id = _id;
		this.ctx = _ctx;
	}
	
	public void Parse(OnLoadArticle loadArticleListener) {
		RunParceTask(new AsyncTask<Void, Void, Integer>(){

			@Override
			protected void onPreExecute() {}

			@Override
			protected Integer doInBackground(Void... params) {			
				try{
					Connection connect = Utils.JsoupConnect(server.GetArticleUrl(id));
					Connection.Response response = connect.execute();
					if(connect.response().statusCode() == 200) {
						Document doc = response.parse();
						
						// Thumbnail, title and description all come from this one content block:
						// the image alt text serves as the title and the block's whole text as the
						// description.
						Elements block = doc.select("div[id=dle-content] div.tezt");
						// The first character of the image src is dropped before the site root is
						// prepended, so /uploads/a.jpg becomes the root followed by uploads/a.jpg.
						thumb_url = "http://kino-live.org/" + Utils.SoupGetAttr(block.select("img").first(), "src").substring(1);
						title = Utils.SoupGetAttr(block.select("img").first(), "alt");						
						description = block.text();				
						typeContent = MediaTypes.TypeContent.video;
								
						//extract reviews
						Elements review_items = doc.select("div.kom");
						// reviewAdapter is set only when comment blocks exist.
						if(!review_items.isEmpty()) {
							ArrayList<MediaReview> resultList = new ArrayList<MediaReview>();
							for(Element item : review_items) {
								MediaReview curItem = new MediaReview();
								curItem.review = Utils.SoupGetText(item.select("div[id]").first());
								resultList.add(curItem);
						    }					
							reviewAdapter = new MediaReviewAdapter(ctx, "", resultList, 0, null);
						}							

						//extract download link single file
						String flashvars = Utils.SoupGetAttr(doc.select("param[name=flashvars]").first(), "value");
						if(flashvars.contains("&file=")) {						
							MediaElement curElement = new MediaElement();
							// Takes the text between "&file=" and " or ", and the file name is
							// derived from that URL.
							curElement.URLContent = Utils.substringPart(flashvars, "&file=", " or ");
							curElement.filename = Utils.getFilenameFromUrl(curElement.URLContent);
							Videos.Add(curElement);
						}
						
						//extract download link from playlist
						if(flashvars.contains("&pl=")) {
							// The playlist text is kept from its first "{" onward, with the brace
							// put back so that JSONObject can parse it.
							String jsonSource = "{" + Utils.substringAfter(Utils.GetHTML(Utils.substringAfter(flashvars, "&pl=")), "{");								
							if(jsonSource.length() > 0) {															
								// A broken playlist is caught here, so the parse still returns
								// PARSE_OK with whatever single file was found.
								try {
									// The pattern matches a run of "(" or "/" with optional spaces
									// around it, marking where the title is cut for file names.
									String cleanTitle = Utils.substringTo(title, "(\\s*(\\(|\\/)\\s*)+");									
									JSONObject json = new JSONObject(jsonSource);
									JSONArray jsonArray = json.getJSONArray("playlist");
									for( int i = 0; i < jsonArray.length(); i++ ) {
										JSONObject curCell = jsonArray.getJSONObject( i );
									    MediaElement curElement = new MediaElement();
									    // Only the part after " or " in each entry's file field is
									    // used.
									    curElement.URLContent = Utils.substringAfter(curCell.getString("file"), " or ").trim();	    
									    // Names each file from the cut title, the digits of its
									    // comment and the extension. A comment of "Серия 3" keeps
									    // only 3, so the name has the form title.3.extension.
									    curElement.filename = cleanTitle + "." + curCell.getString("comment").replaceAll("\\D+","") + "." + Utils.getExtension(curElement.URLContent);
									    Videos.Add(curElement);
									}																
								} catch (Exception e) {
									e.printStackTrace();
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
				return MediaConstants.PARSE_OK;
			}		
			
			protected void onPostExecute(Integer result) {
				switch(result) {
				case MediaConstants.PARSE_ERROR:
					break;
				}			
				loadArticleListener.AfterParce(result);
			}	
		});
	}
}
