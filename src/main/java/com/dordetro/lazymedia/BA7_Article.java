/*
 * Loads one article page from the ba7 server in a background task and fills the inherited
 * MediaArticle fields: title, thumbnail link, description, reader reviews and, when a download
 * button is found, one downloadable MediaElement. Parse hands an AsyncTask to RunParceTask;
 * doInBackground fetches and scrapes the page with Jsoup, and onPostExecute passes PARSE_OK or
 * PARSE_ERROR to the caller's listener. An exception partway through returns PARSE_ERROR, but
 * fields already assigned keep their values.
 */
package com.dordetro.lazymedia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaReview;
import com.dordetro.mediamodel.MediaReviewAdapter;
import com.dordetro.mediamodel.MediaStructure;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BA7_Article extends MediaArticle {
	Context ctx;

	public BA7_Article(Context _ctx, MediaStructure.Server _server, String _id) {
		super(_server, _id);
		id=_id;
		ctx=_ctx;
	}

	@SuppressLint("NewApi")
	@Override
	public void Parse(final OnLoadArticle loadArticleListener) {
		RunParceTask(new AsyncTask<Void, Void, Integer>() {
			
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(Void... params) {

				try {
					Connection connect = Jsoup.connect(server.GetArticleUrl(id)).timeout(MediaConstants.CONNECTION_TIMEOUT);
					Connection.Response response = connect.execute();
					// Any status other than 200 counts as a parse error before anything is
					// scraped.
					if(connect.response().statusCode() != 200) return MediaConstants.PARSE_ERROR;
					Document doc = response.parse();
					
					title = Utils.SoupGetText(doc.select("title").first());
					// The nested content box holds the thumbnail link, the description divs and
					// the download buttons; desc is reused for all three.
					Elements desc = doc.select("div.contentbox div.contentbox");
					thumb_url = Utils.SoupGetAttr(desc.select("a:has(img)").first(), "href");
					Elements divs = desc.select("div");
					// Description and file size both come from the same div list, at positions 5
					// and 4 as passed to SoupGetItemText.
					description = Utils.SoupGetItemText(divs, 5);
					
					
					// Each review is a div.msg block that contains a font tag; reviewAdapter is
					// only replaced when at least one such block exists.
					Elements review_items = doc.select("div.msg:has(font)");
                    if(!review_items.isEmpty()) {           
                        ArrayList<MediaReview> resultList = new ArrayList<MediaReview>();
                        for (Element item : review_items) {                 
                            MediaReview curItem = new MediaReview();
                            curItem.title = Utils.SoupGetText(item.select("span:eq(1)").first());
                            // The square brackets around the review info are removed.
                            curItem.info = Utils.SoupGetText(item.select("small span").first()).replace("[", "").replace("]", "");
                            curItem.review = Utils.SoupGetText(item.select("font").first()).trim();
                            resultList.add(curItem);
                        }
                        reviewAdapter = new MediaReviewAdapter(ctx, "", resultList, 0, null);
                    }
                    
                    
					//Cкачиваем файл
					MediaElement curElement = new MediaElement();
					// The download button is found by its link text; when its href is empty, no
					// MediaElement is built.
					curElement.filename = Utils.SoupGetAttr(desc.select("a.dbutton:contains(Скачать файл)").first(), "href").trim();		
					if(!curElement.filename.equals("")) {
						curElement.URLContent = curElement.filename;							
						curElement.URLTorrent = Utils.SoupGetAttr(desc.select("a.dbutton:contains(Скачать torrent)").first(), "href").trim();
						// The display filename is the article title, a dot, and the extension
						// Utils.getExtension gives for the download URL.
						curElement.filename = title+"."+Utils.getExtension(curElement.URLContent);
						curElement.filesize = Utils.SoupGetItemText(divs, 4).replace("Размер:", "");
						String ext = Utils.getExtension(curElement.URLContent);
						AddAutocheck(curElement,ext);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}
				return MediaConstants.PARSE_OK;
			}

			
			@Override protected void onPostExecute(Integer result) {
				// Runs on the UI thread after doInBackground has finished, so the listener can
				// touch views.
				loadArticleListener.AfterParce(result);
			}
	       
		});		
	}

}
