/*
 * Fetches one page of the film listing in a background task and turns each div.item block into a
 * preview: id, title, cover and, outside short mode, the quality and year text. Search results and
 * the regular listing place the cover image differently, so isSearchMode picks the selector. The
 * parsed list and a PARSE_OK, PARSE_END or PARSE_ERROR code go to ProcessingResultParse on the UI
 * thread.
 */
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

public class TREE_MediaListAdapter extends MediaListAdapter {

	/**
	 * Chooses which thumbnail selector ParcePage uses.
	 */
	boolean isSearchMode;

	public TREE_MediaListAdapter(Context context, boolean _isListArticles,
			boolean _isThumbSquare, String _url,
			MediaTypes.TypePreviewLayout _typePreviewlayout,
			ArrayList<MediaArticlePreview> _startList, int position,
			boolean _isSearchMode,
			MediaListAdapter.OnResultParseListener _onRequestDataListener) {

		super(context, MediaTypes.TypeServer.treetv, _isSearchMode ? 1 : 0,
				_isListArticles, _isThumbSquare, _url, _typePreviewlayout,
				_startList, position, _onRequestDataListener);

		isSearchMode = _isSearchMode;

		// Paging starts from page 1.
		SetCurrentPage(1);

	}

	@Override
	protected void ParcePage() {

		final ArrayList<MediaArticlePreview> parsedItems = new ArrayList<MediaArticlePreview>();

		@SuppressWarnings("unchecked")
		AsyncTask<Void, Void, Integer> execParceTask = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {

				// Runs on the UI thread before the request starts.
				SetStateLoading();

			}

			@Override
			protected Integer doInBackground(Void... u) {

				// Hands the worker thread to the base class.
				RunInBackground(Thread.currentThread());

				try {

					Connection connect = Utils.JsoupConnect(GetURL());

					Connection.Response response = connect.execute();

					if (connect.response().statusCode() != 200) {
						return MediaConstants.PARSE_ERROR;
					}

					Document doc = response.parse();

					Elements block_items = doc.select("div.item");

					// A page without item blocks is reported as the end of the list.
					if (block_items.isEmpty()) {
						return MediaConstants.PARSE_END;
					}

					for (Element item : block_items) {

						MediaArticlePreview parcedItem = new MediaArticlePreview();

						// The id is the link with "/film?" removed, e.g. "/film?x=5" becomes
						// "x=5".
						parcedItem.id = Utils.SoupGetAttr(
								item.select("h2 a").first(), "href").replace(
								"/film?", "");

						parcedItem.title = Utils.SoupGetText(item.select("h2 a")
								.first());

						// In search results the cover sits inside the film link; in the regular
						// listing it is the image carrying a style attribute.
						if (isSearchMode) {
							parcedItem.thumb_url = "http://tree.tv/"
									+ Utils.SoupGetAttr(item.select(
											"a[href*=film] img").first(), "src");
						} else {
							parcedItem.thumb_url = "http://tree.tv/"
									+ Utils.SoupGetAttr(item.select(
											"img[style]").first(), "src");
						}

						if (!isShortMode()) {

							parcedItem.info_short = Utils.SoupGetText(item
									.select("span.quality_film_title").first());

							parcedItem.info = Utils.SoupGetText(item.select(
									"a.fast_search[rel=year1]").first());

						}

						// Previews that fail isValid are dropped.
						if (parcedItem.isValid()) {
							parsedItems.add(parcedItem);
						}

					}

				}

				catch (Exception e) {

					e.printStackTrace();

					return MediaConstants.PARSE_ERROR;

				}

				// If every block was dropped as invalid, the page also counts as the end.
				return parsedItems.size() == 0 ? MediaConstants.PARSE_END : MediaConstants.PARSE_OK;

			}

			// что будет после выполнения фоновой задачи doInBackground()
			protected void onPostExecute(Integer result) {
				ProcessingResultParse(result, parsedItems);

			}
		};

		SetCurrentParceTask(execParceTask);

	}

}
