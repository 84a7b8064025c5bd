/*
 * Loads one page of catalog previews from GetURL() on an AsyncTask and turns its HTML, parsed with
 * jsoup, into MediaArticlePreview items. ParcePage first shows the loading state, then fetches and
 * parses on the background thread, and finally hands the result code and the collected list to
 * ProcessingResultParse on the UI thread. Two page layouts are handled: search results, which
 * yield only id and title, and the regular list, which also yields a thumbnail and short info.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dordetro.mediamodel.MediaArticlePreview;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaListAdapter;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KINORAY_MediaListAdapter extends MediaListAdapter {
	
	/**
	 * Set once in the constructor; it chooses which of the two page layouts doInBackground parses.
	 */
	boolean isSearchMode=false;
	
	/**
	 * Основной класс для адаптера списка фильмов, сериалов, мультфильмов и т.п.
	 */
	public KINORAY_MediaListAdapter(Context context, boolean _isListArticles, boolean _isThumbSquare,
			String _url, MediaTypes.TypePreviewLayout _typePreviewlayout,
			ArrayList<MediaArticlePreview> _startList, int position, boolean _isSearchMode,
			MediaListAdapter.OnResultParseListener _onRequestDataListener) {
		super(context, MediaTypes.TypeServer.kinoray, 1,_isListArticles, _isThumbSquare,
				_url, _typePreviewlayout, _startList, position,_onRequestDataListener);
		isSearchMode=_isSearchMode;
	}
	
	/*
	 * Функция запуска задачи на парсинг данных в отдельном потоке
	 */
	@Override
	protected void ParcePage() {
		// Filled only by doInBackground and read only in onPostExecute, which runs after it
		// finishes, so the two threads never touch the list at the same time.
		final ArrayList<MediaArticlePreview> parsedItems=new ArrayList<MediaArticlePreview>();
		// запускаем AsyncTask на разбор данных в фоновом режиме
		SetCurrentParceTask(new AsyncTask<Void, Void, Integer>() {
			/**
			 * Этот presenter выолняется перед запуск фоновой задачи.
			 */
			@Override
			protected void onPreExecute() {
				// быренько установлем текст как ожидание загрузки
				SetStateLoading();
			};

			@Override
			protected Integer doInBackground(Void... params) {
				// привязываем наш таск к потоку, чтобы можно его было потом остановить
				RunInBackground(Thread.currentThread());
				try {
					Connection connect=Utils.JsoupConnect(GetURL());
					Connection.Response response=connect.execute();
					Log.w("KINORAY URL",GetURL());
					// Any status other than 200 ends the task with PARSE_ERROR before the body is
					// parsed.
					if (connect.response().statusCode()!=200){
						return MediaConstants.PARSE_ERROR;
					}
					Document doc=response.parse();
					// Search pages list only h2 links, so only id and title are filled; an empty
					// search falls through to the size check below and reports PARSE_END.
					if (isSearchMode){
						Elements block_items = doc
								.select("div[id=dle-content]")
								.select("h2");
						for (Element item : block_items){
							// The id is the link's href with the site address prefix cut off, so
							// an absolute article link becomes a relative path.
							MediaArticlePreview parcedItem = new MediaArticlePreview();
							// разбираем список всех id+title
							parcedItem.id = Utils
									.SoupGetAttr(
											item.select("a").first(),
											"href")
									.replace("http://www.kino-ray.com/", "");
							parcedItem.title = Utils.SoupGetText(
									item.select("a").first());
							if (parcedItem.isValid()) {
								parsedItems.add(parcedItem);
							}
						}
						
					}
					else{
						Elements block_items = doc
								.select("div.prew-film");
						// An empty regular list means there is no further page, so PARSE_END is
						// returned before anything is added to parsedItems.
						if (block_items.isEmpty())return MediaConstants.PARSE_END;
						for (Element item : block_items) {
							MediaArticlePreview parcedItem = new MediaArticlePreview();
							// разбираем список всех id+title+thumb+info(short)
							parcedItem.id = Utils
									.SoupGetAttr(
											item.select("div.box4 > a").first(),
											"href")
									.replace("http://www.kino-ray.com/", "");
							parcedItem.title = Utils.SoupGetText(
									item.select("h2").first());
							parcedItem.thumb_url = Utils.SoupGetAttr(
									item.select("img").first(), "src");
							// A relative src such as uploads/x.jpg is prefixed with the site root;
							// a src that already starts with it is kept as it is.
							if (!parcedItem.thumb_url
									.startsWith("http://www.kino-ray.com/"))
								parcedItem.thumb_url = "http://www.kino-ray.com/"
										+ parcedItem.thumb_url;
							// Short mode skips the div.date links; otherwise their texts are
							// joined with ", ", so two links A and B give "A, B".
							if (!isShortMode())
								parcedItem.info_short = Utils.SoupGetGroupText(
										item.select("div.date > a"), ", ");
							// An item that fails isValid is dropped, and parsing goes on with the
							// next block.
							if (parcedItem.isValid()) {
								parsedItems.add(parcedItem);
							}
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one from a selector chain that finds no element,
					// ends the page with PARSE_ERROR.
					return MediaConstants.PARSE_ERROR;
				}
				// A page that yields zero valid items is treated as the end of the list, not as an
				// error.
				if (parsedItems.size() == 0)
					return MediaConstants.PARSE_END;
				return MediaConstants.PARSE_OK;
			}

			/**
			 * Этот presenter выолняется по окончанию фонового процесса. Получает результат с doInBackground()
			 */
			@Override
			protected void onPostExecute(Integer result) {
				ProcessingResultParse(result, parsedItems);
			};
		});
	}
}
