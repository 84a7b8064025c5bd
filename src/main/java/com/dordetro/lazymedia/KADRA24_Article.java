/*
 * Loads one article page by its id and fills the inherited article fields: thumbnail, title,
 * description, reviews, one details entry and the video sources. Parse builds an AsyncTask whose
 * background step fetches server.GetArticleUrl(id) with Jsoup and reads the page with CSS
 * selectors. Its code, PARSE_OK or PARSE_ERROR, goes to loadArticleListener.AfterParce on the main
 * thread. RunParceTask is handed the task.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaArticleVK;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaReview;
import com.dordetro.mediamodel.MediaReviewAdapter;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KADRA24_Article extends MediaArticleVK {
	Context ctx;
	
	public KADRA24_Article(Context _ctx, MediaStructure.Server _server, String _id) {
		super(_server, _id);
		id=_id;
		ctx=_ctx;
	}

	@Override
	public void Parse(final MediaArticle.OnLoadArticle loadArticleListener) {
		AsyncTask<Void, Void, Integer> task=new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(Void... u) {
				try {
					Connection con=Utils.JsoupConnect(server.GetArticleUrl(id));
					Connection.Response response = con.execute();
					// A status other than 200 ends the parse with PARSE_ERROR before any field is
					// set.
					if (con.response().statusCode() != 200) return MediaConstants.PARSE_ERROR;
					Document doc = response.parse();
					
					thumb_url=Utils.SoupGetAttr(doc.select("div.postentry").first().select("img").first(), "src");
					title=Utils.SoupGetText(doc.select("h2.posttitle:eq(0) > a").first());
					// Paragraph index 1 is the description and index 2 the details. get throws
					// when there are fewer paragraphs, and that ends as PARSE_ERROR.
					description=Utils.SoupGetText(doc.select("div.postentry > p").get(1));
					typeContent=MediaTypes.TypeContent.video;
					
					
					//reviews
					Elements review_items = doc.select("ol[id=commentlist] > li");
					// reviewAdapter is set only when the page has comments.
					if (!review_items.isEmpty()){
						ArrayList<MediaReview> resultList=new ArrayList<MediaReview>();
						for (Element item : review_items) {
							MediaReview curItem=new MediaReview();
							curItem.info=Utils.SoupGetText(item.select("p.comment-meta").first()).replace("@", "").trim();
							curItem.review=Utils.SoupGetText(item.select("div.comment-text > p").first()).trim();
							resultList.add(curItem);
						}
						reviewAdapter=new MediaReviewAdapter(ctx, "", resultList, 0, null);
					}
					
					//description
					String key="\u0414\u0435\u0442\u0430\u043b\u0438:";
					String value=Utils.SoupGetText(doc.select("div.postentry > p").get(2));
					// The details entry is added only when the paragraph text is non-empty.
					if (!key.equals("") && !value.equals(""))
						articleDefinition.Add(key,value);
				
					//video files
					Elements embedCodes = doc.select("iframe[src*=//vk]");
					// Exactly one embed is handed to ParseVKEmbedURL. Any other count builds a
					// numbered file list, so three embeds get labels ending in 1, 2 and 3.
					if (embedCodes.size()!=1){
						VKVideoFiles = new ArrayList<VKVideoFile>();
						for (int i = 0; i < embedCodes.size(); i++)
							VKVideoFiles.add(new VKVideoFile("\u0421\u0435\u0440\u0438\u044f " + (i+1), Utils.SoupGetAttr(embedCodes.get(i), "src")));
						
						InitHistoryStack("");
						BuildStructureFiles("");
					}
					else ParseVKEmbedURL(Utils.SoupGetAttr(embedCodes.first(), "src"), title);
				} catch (Exception e) {
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}
				return MediaConstants.PARSE_OK;
			}

			@Override
			protected void onPostExecute(Integer result) {
				switch (result) {
				case MediaConstants.PARSE_OK:
					break;
				default:
					break;
				}
				// The listener receives the result code whatever it is; the switch above does
				// nothing.
				loadArticleListener.AfterParce(result);
			}
		};
		
		RunParceTask(task);
	}
}
