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

/**
 * List adapter for baskino. It gets no isSearchMode: list and search pages share one item
 * markup, and the search URL carries its own page slot (search_start).
 */
public class BASKINO_MediaListAdapter extends MediaListAdapter {

	public BASKINO_MediaListAdapter(Context context, boolean _isListArticles, boolean _isThumbSquare, String _url,
			MediaTypes.TypePreviewLayout _typePreviewlayout, ArrayList<MediaArticlePreview> _startList, int position, MediaListAdapter.OnResultParseListener _onRequestDataListener) {
		super(context, MediaTypes.TypeServer.baskino, 1, _isListArticles, _isThumbSquare, _url, _typePreviewlayout, _startList, position, _onRequestDataListener);
	}

	/**
	 * Result codes: 0 items found, 1 non-200 status or exception, 2 no valid item (end of list).
	 */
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
				RunInBackground(Thread.currentThread());
				try {
					Connection connect = Utils.JsoupConnect(GetURL());
					Connection.Response response = connect.execute();
					if (connect.response().statusCode() != 200) return MediaConstants.PARSE_ERROR;
					Document doc = response.parse();

					Elements block_items = doc.select("div[id=dle-content] div.shortstory");
					if (block_items.isEmpty()) return MediaConstants.PARSE_END;
					for (Element item : block_items) {
						MediaArticlePreview parcedItem = new MediaArticlePreview();
						// The id is the href with the site root removed, so the article URL is
						// rebuilt from it by RuleArticle "[U][A]".
						Element a = item.select("h2 > a").first();
						parcedItem.id = Utils.SoupGetAttr(a, "href").replace(MediaConstants.BASE_URL_BASKINO, "");
						parcedItem.title = Utils.SoupGetText(a);
						parcedItem.thumb_url = Utils.FullUrl(Utils.SoupGetAttr(item.select("img").first(), "src"), MediaConstants.BASE_URL_BASKINO);
						if (!isShortMode()) {
							parcedItem.info_short = Utils.SoupGetGroupText(item.select("div.date > a"), ", ");
							parcedItem.description = Utils.SoupGetText(item.select("div.story").first());
						}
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
