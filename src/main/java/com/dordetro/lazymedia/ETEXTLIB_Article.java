/*
 * Loads one etextlib.ru book page into the inherited article fields. Parse gives an AsyncTask to
 * RunParceTask. Its background step fetches server.GetArticleUrl(id), then fills the title, cover,
 * annotation and author. It adds one text element per download link and builds a review adapter
 * from the feedback paragraphs. The UI-thread step reports the status code to the caller's
 * listener. Fields are written on the worker thread, so they are complete only once AfterParce
 * runs with PARSE_OK.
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

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ETEXTLIB_Article extends MediaArticle {
	/**
	 * Held so the review adapter can be built later, inside the background step.
	 */
	Context ctx;
	
	public ETEXTLIB_Article(Context _ctx, MediaStructure.Server _server, String _id) {
		super(_server, _id);
		id = _id;
		ctx = _ctx;
	}


	@Override
	public void Parse(final MediaArticle.OnLoadArticle loadArticleListener) {
				
		RunParceTask(new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected Integer doInBackground(Void... params) {
				int result = MediaConstants.PARSE_OK;
				try {
					Connection connect = Utils
							.JsoupConnect(server.GetArticleUrl(id));
					Connection.Response response = connect.execute();					 
					if (connect.response().statusCode() != 200){
						return MediaConstants.PARSE_ERROR;
					}
					Document doc = response.parse();
					title = Utils.SoupGetText(doc.select("div.bookfulldetails h2").first()) ;
					thumb_url = "http://etextlib.ru/" + Utils.SoupGetAttr(doc.select("div.bookfulldetails img").first(), "src");
					// The annotation paragraph is found by its id and trimmed.
					description = Utils.SoupGetText(doc.select("p[id=text_ann]").first()).trim();	
					// The content type is set to text for every book, whatever links are found.
					typeContent = MediaTypes.TypeContent.text;
									
					// Only the first author link is read, and the author row is added only when
					// its trimmed text is non-empty.
					String value =  Utils.SoupGetText(doc.select("ul li a[href^=/Author/]").first()).trim();								
					if (!value.equals("")){
						articleDefinition.Add("Автор:", value);
					}
					
					Elements urls =  doc.select("div.downloadString a");
					for (Element item : urls) {
						String url = "http://etextlib.ru/" +Utils.SoupGetAttr(item, "href");
						MediaElement curElement = new MediaElement();
						curElement.id = url;
						curElement.URLContent = url;
						// The link text serves as the extension: "FB2" becomes "fb2.zip", so a
						// book titled "X" gets the filename "X.fb2.zip".
						String ext = Utils.SoupGetText(item).toLowerCase();
						if (ext.equals("fb2")){
							ext+=".zip";
						}
						curElement.filename = title + "." + ext;						

						// Links whose lower-cased text is one of the two excluded labels are not
						// added.
						if (!url.equals("") && !ext.equals("купить") && !ext.equals("читать онлайн")){
							Text.Add(curElement);
						}
					}	
					
					// Each feedback paragraph becomes a review, with the date span as info and the
					// paragraph's full text as the review; empty reviews are dropped.
					Elements items =  doc.select("p.feedback");					
					if (!items.isEmpty()){
						ArrayList<MediaReview> resultList =  new  ArrayList<MediaReview>();				
						for (Element item : items) {
							MediaReview curItem = new MediaReview();								
							curItem.info = Utils.SoupGetText(item.select("span.feedbackDate").first()).trim();									
							curItem.review = Utils.SoupGetText(item).trim();
							if (!curItem.review.equals("")){
								resultList.add(curItem);
							}
						}
						if (resultList.size() > 0){
							// The adapter is created only when at least one review survived, from
							// the prebuilt list with an empty URL and a null listener.
							reviewAdapter = new MediaReviewAdapter(ctx, "", resultList,0, null);
						}
					}					
				}
				catch (Exception e) {
					// Any exception, such as a network failure or a missing element, gives
					// PARSE_ERROR; fields assigned before the failure keep their values.
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The switch has only a default branch, so every result code reaches AfterParce
				// unchanged.
				switch (result) {
				default:
					loadArticleListener.AfterParce(result);
					break;
				}
			}
		});
	}
}
