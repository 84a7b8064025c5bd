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
 * Loads one cinemahd board entry on a background task and reports 0 on success or 1 on failure
 * to AfterParce on the UI thread.
 */
public class CINEMAHD_Article extends MediaArticleFolders {
	Context ctx;

	public CINEMAHD_Article(Context _ctx, MediaStructure.Server _server, String _id) {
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
				try {
					Connection connect = Utils.JsoupConnectAndroidAgent(server.GetArticleUrl(id));
					Connection.Response response = connect.execute();
					if (connect.response().statusCode() != 200) return MediaConstants.PARSE_ERROR;
					Document doc = response.parse();
					Elements block = doc.select("div.eBlock");

					thumb_url = Utils.FullUrl(Utils.SoupGetAttr(block.select("img").first(), "src"), MediaConstants.BASE_URL_CINEMAHD);
					title = Utils.SoupGetText(block.select("div.eTitle").first());
					description = Utils.SoupGetText(block.select("div.eMessage").first());
					typeContent = MediaTypes.TypeContent.video;

					// Comments that are empty after trimming are dropped.
					Elements review_items = doc.select("div.cMessage");
					if (!review_items.isEmpty()) {
						ArrayList<MediaReview> resultList = new ArrayList<MediaReview>();
						for (Element item : review_items) {
							MediaReview curItem = new MediaReview();
							curItem.review = Utils.SoupGetText(item).trim();
							if (!curItem.review.equals(""))
								resultList.add(curItem);
						}
						reviewAdapter = new MediaReviewAdapter(ctx, "", resultList, 0, null);
					}

					// A series select gives one embed per option; without it, each player iframe
					// is one embed labelled with the article title.
					ArrayList<MediaElementEmbedItem> listEmbed = new ArrayList<MediaElementEmbedItem>();
					Elements list = doc.select("select[id=series] option");
					if (!list.isEmpty()) {
						for (Element option : list)
							listEmbed.add(new MediaElementEmbedItem(Utils.SoupGetText(option), Utils.SoupGetAttr(option, "value")));
					} else {
						for (Element iframe : doc.select(REGEXP_EMBED_SOURCES))
							listEmbed.add(new MediaElementEmbedItem(title, Utils.SoupGetAttr(iframe, "src")));
					}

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
