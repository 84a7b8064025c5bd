package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticlePreview;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaListAdapter;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * List adapter for the cinemahd board. The background task reports 0 when at least one valid
 * item was parsed, 1 on a non-200 reply or any exception, and 2 when nothing usable was found.
 */
public class CINEMAHD_MediaListAdapter extends MediaListAdapter {
	boolean isSearchMode;

	public CINEMAHD_MediaListAdapter(Context context, boolean _isListArticles, boolean _isThumbSquare, String _url, MediaTypes.TypePreviewLayout _typePreviewlayout,
			ArrayList<MediaArticlePreview> _startList, int position,
			boolean _isSearchMode, OnResultParseListener _onRequestDataListener) {
		super(context, MediaTypes.TypeServer.cinemahd, 1, _isListArticles, _isThumbSquare, _url, _typePreviewlayout, _startList, position, _onRequestDataListener);
		isSearchMode = _isSearchMode;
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
			protected Integer doInBackground(Void... arg0) {
				RunInBackground(Thread.currentThread());
				try {
					Connection connect;
					String URL = GetURL();
					// Search sends the raw query as a POST form built from the current URL, which
					// has no page slot. Only the search URL has a query part, so the URL decides:
					// the first task starts inside super(), before isSearchMode is set.
					if (URL.indexOf('?') > -1) {
						connect = Jsoup.connect(GetPostURL(URL))
								.data(GetPostData(URL))
								.userAgent(MediaConstants.USER_AGENT)
								.method(Connection.Method.POST);
					} else {
						connect = Utils.JsoupConnect(URL);
					}
					Connection.Response response = connect.execute();
					if (connect.response().statusCode() != 200) return MediaConstants.PARSE_ERROR;
					Document doc = response.parse();

					Elements block_items = doc.select("div[id^=entryID]");
					// Search results are a single page, so any page after the first reports 2.
					if (block_items.isEmpty() || (isSearchMode && !isFirstPage())) return MediaConstants.PARSE_END;
					for (Element item : block_items) {
						MediaArticlePreview parcedItem = new MediaArticlePreview();
						// The href is kept whole: RuleArticle "[A]" uses the id as the article URL.
						parcedItem.id = Utils.SoupGetAttr(item.select("a").first(), "href");
						parcedItem.title = Utils.SoupGetText(item.select("div.eTitle a").first());
						parcedItem.thumb_url = Utils.FullUrl(Utils.SoupGetAttr(item.select("img").first(), "src"), MediaConstants.BASE_URL_CINEMAHD);
						parcedItem.description = Utils.SoupGetText(item.select("div.eMessage").first(), true);
						if (parcedItem.isValid()) parsedItems.add(parcedItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}
				return (parsedItems.size() == 0) ? MediaConstants.PARSE_END : MediaConstants.PARSE_OK;
			}

			@Override
			protected void onPostExecute(Integer result) {
				ProcessingResultParse(result, parsedItems);
			}
		});
	}
}
