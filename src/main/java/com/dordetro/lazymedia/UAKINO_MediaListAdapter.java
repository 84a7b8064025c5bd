/*
 * Fetches one page of the catalogue in a background task and turns each div.media_line_item block
 * into a preview. The cover comes from the image, the id from the last path part of the link and
 * the title from the image's title attribute. Outside short mode it also takes the rows labelled
 * Описание, В ролях and Жанр, matched by their bold labels. A non-empty "Вложений" row gives the
 * preview an article count and a prefixed cover address. ProcessingResultParse receives the list
 * and a result code on the UI thread, and GetNextPage advances the page by an offset.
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

public class UAKINO_MediaListAdapter extends MediaListAdapter {
	/**
	 * Affects only the page step in GetNextPage; items are parsed the same way in either mode.
	 */
	boolean isSearchMode;

	public UAKINO_MediaListAdapter(Context context, boolean _isListArticles,
			boolean _isThumbSquare, String _url,
			MediaTypes.TypePreviewLayout _typePreviewlayout,
			ArrayList<MediaArticlePreview> _startList, int position,
			boolean _isSearchMode,
			MediaListAdapter.OnResultParseListener _onRequestDataListener) {

		super(context, MediaTypes.TypeServer.uakino, 0, _isListArticles, _isThumbSquare,
				_url, _typePreviewlayout, _startList, position,
				_onRequestDataListener);

		isSearchMode = _isSearchMode;

	}

	@Override
	protected void ParcePage() {

		final ArrayList<MediaArticlePreview> parsedItems = new ArrayList<MediaArticlePreview>();

		@SuppressWarnings("unchecked")
		AsyncTask<Void, Void, Integer> execParceTask = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {

				SetStateLoading();

			}

			@Override
			protected Integer doInBackground(Void... u) {

				RunInBackground(Thread.currentThread());

				try {

					Connection connect = Utils.JsoupConnect(GetURL());

					Connection.Response response = connect.execute();

					if (connect.response().statusCode() != 200) {
						return MediaConstants.PARSE_ERROR;
					}

					Document doc = response.parse();

					Elements block_items = doc.select("div.media_line_item");

					// An empty page marks the end of the list.
					if (block_items.isEmpty()) {
						return MediaConstants.PARSE_END;
					}

					for (Element item : block_items) {

						MediaArticlePreview parcedItem = new MediaArticlePreview();

						// Requests the larger cover by swapping "cover-170" for "cover-306".
						parcedItem.thumb_url = Utils
								.SoupGetAttr(item.select("img").first(), "src").replace("cover-170", "cover-306");

						// The id is the last path part of the first link, as returned by
						// getFilenameFromUrl.
						parcedItem.id = Utils.getFilenameFromUrl(Utils.SoupGetAttr(
								item.select("a").first(), "href"));

						parcedItem.title = Utils.SoupGetAttr(
								item.select("img").first(), "title");

						if (!isShortMode()) {

							parcedItem.description = Utils
									.SoupGetText(item
											.select("li:has(strong:contains(Описание))")
											.first());

							parcedItem.info = Utils.SoupGetText(item.select(
									"li:has(strong:contains(В ролях))").first());

							parcedItem.info_short = Utils.SoupGetText(item.select(
									"li:has(strong:contains(Жанр))").first());

						}

						// Read even in short mode, because it decides the article count and the
						// cover address.
						String articles = Utils.SoupGetText(item.select(
								"li:has(strong:contains(Вложений))").first());

						// When the row has text, its number is stored and the site root is put in
						// front of the cover address.
						if (!articles.equals("")) {
						
							parcedItem.articles = Utils.StrToInt(articles);							
							parcedItem.thumb_url = "http://uakino.net" + parcedItem.thumb_url;
							
						}
						else
						{
							parcedItem.thumb_url = parcedItem.thumb_url.replace("cover-170", "cover-306");
						}

						if (parcedItem.isValid()) {
							parsedItems.add(parcedItem);
						}

					}

				}

				catch (Exception e) {

					e.printStackTrace();

					return MediaConstants.PARSE_ERROR;

				}

				// A page whose blocks were all invalid also counts as the end.
				return parsedItems.size() == 0 ? MediaConstants.PARSE_END : MediaConstants.PARSE_OK;

			}

			// что будет после выполнения фоновой задачи doInBackground()
			protected void onPostExecute(Integer result) {
				ProcessingResultParse(result, parsedItems);

			}
		};

		SetCurrentParceTask(execParceTask);

	}

	// override что бы для поиска применялся другой коэфициент (30)
	@Override
	protected int GetNextPage() {
		// Returns the new position, e.g. from 16 the next is 32 normally or 46 in search mode.
		int page = GetCurrentPage();

		if (isSearchMode) {
			SetCurrentPage(page + 30);
		} else {
			SetCurrentPage(page + 16);
		}

		return GetCurrentPage();

	}

}
