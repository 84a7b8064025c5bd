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

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Article parser for baskino. It fills title, poster, description, definition pairs and reviews,
 * and turns the player iframes into embed items for the folder structure.
 */
public class BASKINO_Article extends MediaArticleFolders {

	Context ctx;

	public BASKINO_Article(Context _ctx, MediaStructure.Server _server, String _id) {
		super(_server, _id);
		this.id = _id;
		this.ctx = _ctx;
	}

	/**
	 * The listener receives 0 when the page parsed, or 1 on a non-200 status or any exception.
	 */
	@Override
	public void Parse(final MediaArticle.OnLoadArticle loadArticleListener) {
		RunParceTask(new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					Connection connect = Utils.JsoupConnect(server.GetArticleUrl(id));
					Connection.Response response = connect.execute();
					if (connect.response().statusCode() != 200) return MediaConstants.PARSE_ERROR;
					Document doc = response.parse();
					Elements block = doc.select("div.full");

					title = Utils.SoupGetText(block.select("h1").first());
					thumb_url = Utils.FullUrl(Utils.SoupGetAttr(block.select("div.poster img").first(), "src"), MediaConstants.BASE_URL_BASKINO);
					description = Utils.SoupGetText(block.select("div.story").first());
					typeContent = MediaTypes.TypeContent.video;

					// Pairs with an empty key or an empty value are dropped.
					for (Element li : block.select("ul.info > li")) {
						String key = Utils.SoupGetText(li.select("b").first());
						String value = Utils.SoupGetText(li.select("span").first());
						if (!key.equals("") && !value.equals(""))
							articleDefinition.Add(key, value);
					}

					Elements review_items = doc.select("div.comment");
					if (!review_items.isEmpty()) {
						ArrayList<MediaReview> resultList = new ArrayList<MediaReview>();
						for (Element item : review_items) {
							MediaReview curItem = new MediaReview();
							curItem.title = Utils.SoupGetText(item.select("b").first());
							curItem.info = Utils.SoupGetText(item.select("i").first());
							curItem.review = Utils.SoupGetText(item.select("div.comment-text").first());
							resultList.add(curItem);
						}
						reviewAdapter = new MediaReviewAdapter(ctx, "", resultList, 0, null);
					}

					// Untitled, so ProcessEmbeds names them "<title> 1", "<title> 2" in page order.
					ArrayList<MediaElementEmbedItem> listEmbed = new ArrayList<MediaElementEmbedItem>();
					for (Element iframe : block.select(REGEXP_EMBED_SOURCES))
						listEmbed.add(new MediaElementEmbedItem("", Utils.SoupGetAttr(iframe, "src")));

					// Embeds must be processed before BuildStructureFiles.
					ProcessEmbeds(title, listEmbed);
					BuildStructureFiles();
				} catch (Exception e) {
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}
				return MediaConstants.PARSE_OK;
			}

			@Override
			protected void onPostExecute(Integer result) {
				loadArticleListener.AfterParce(result);
			}
		});
	}
}
