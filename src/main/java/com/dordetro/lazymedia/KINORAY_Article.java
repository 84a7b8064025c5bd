/*
 * Loads one video article page on a background AsyncTask, filling title, thumbnail, description
 * and definition pairs, and adds the thumbnail as the only photo. Video sources come from option
 * elements whose value contains "//vk". When there are none, the src of the iframe named film_main
 * goes to ParseVKEmbedURL instead. The listener receives PARSE_OK or PARSE_ERROR on the UI thread.
 */
package com.dordetro.lazymedia;

import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaArticleVK;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class KINORAY_Article extends MediaArticleVK {	
		
	public KINORAY_Article(MediaStructure.Server _server, String _id) {
		super(_server, _id);
		this.id = _id;		
	}
	
	public void Parse(MediaArticle.OnLoadArticle loadArticleListener) {
		RunParceTask(new AsyncTask<Void, Void, Integer>(){
			@Override
			protected void onPreExecute() { }
			@Override
			protected Integer doInBackground(Void... params) {			
				try{
					Connection connect = Utils.JsoupConnect(server.GetArticleUrl(id));
					Connection.Response response = connect.execute();
					if(connect.response().statusCode() == 200) {
						Document doc = response.parse();						
						
						title = Utils.SoupGetText(doc.select("h1").first());
						thumb_url = Utils.FullUrl(Utils.SoupGetAttr(doc.select("div.newfull-text-image > img").first(), "src"), "http://www.kino-ray.com/");
						Elements descriptionBlocks = doc.select("div.newfull-text");
						// The description is the second div.newfull-text; with fewer than two,
						// description is left unchanged.
						if(descriptionBlocks.size() > 1)
							description = Utils.SoupGetText(descriptionBlocks.get(1));										
						typeContent = MediaTypes.TypeContent.video;
						
						//extract definition
						Elements adef = doc.select("ul.newfull-text-info > li");
						String key, value;
						// Index 0 is skipped, and pairs with an empty label or an empty value are
						// left out.
						for(int i = 1; i < adef.size(); i++) {
							key = Utils.SoupGetText(adef.get(i).select("b").first());
							value = Utils.SoupGetText(adef.get(i).select("span").first());
							if(!key.equals("") && !value.equals(""))
								articleDefinition.Add(key, value);
						}						
						
						//add thumb
						MediaElement curElement;
						curElement = new MediaElement();
						// The same URL serves as both the content and the thumbnail of this one
						// photo element.
						curElement.URLContent = thumb_url;
						curElement.URLThumb = thumb_url;
						Photos.Add(curElement);
										
						Elements embedCodes = doc.select("option[value*=//vk]");
						if(embedCodes.size() > 0) {
							// Each option becomes one file, labelled by its text and addressed by
							// its value. The list is replaced rather than appended to.
							VKVideoFiles = new ArrayList<VKVideoFile>();
							for(int i = 0; i < embedCodes.size(); i++) {
								VKVideoFiles.add(new VKVideoFile(Utils.SoupGetText(embedCodes.get(i)), Utils.SoupGetAttr(embedCodes.get(i), "value")));
							}
							// The history stack is initialised before the file structure is built
							// from VKVideoFiles.
							InitHistoryStack("");
															
							BuildStructureFiles("");
							
						}
						else {				
							// Fallback for pages without options: a single player frame, handled
							// together with the article title.
							String urlEmbed = Utils.SoupGetAttr(doc.select("iframe[name=film_main]").first(), "src");
							ParseVKEmbedURL(urlEmbed, title);
						}
					}
					else 
						return MediaConstants.PARSE_ERROR;
				}
				catch(Exception e) { 	
					// Any exception thrown in the steps above, including inside ParseVKEmbedURL,
					// becomes PARSE_ERROR.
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
