/*
 * Pages through molot.tv listing or search pages and turns each film block into a
 * MediaArticlePreview. ParcePage registers an AsyncTask through SetCurrentParceTask: onPreExecute
 * marks the adapter as loading, doInBackground fetches GetURL() and fills parsedItems, and
 * onPostExecute hands the status and items to ProcessingResultParse. A page with no usable items
 * reports PARSE_END, and a non-200 response or an exception reports PARSE_ERROR.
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

public class MOLOT_MediaListAdapter extends MediaListAdapter {

    /**
     * Set once in the constructor; it picks which selector is used on each page.
     */
    boolean isSearchMode = false;

    public MOLOT_MediaListAdapter(Context context, boolean _isListArticles, boolean _isThumbSquare, String _url, MediaTypes.TypePreviewLayout _typePreviewlayout, ArrayList<MediaArticlePreview> _startList, int position, boolean _isSearchMode, OnResultParseListener _onRequestDataListener) {
        super(context, MediaTypes.TypeServer.molot, 0, _isListArticles, _isThumbSquare, _url, _typePreviewlayout, _startList, position, _onRequestDataListener);
        isSearchMode = _isSearchMode;
    }

    @Override
    protected void ParcePage() {
        // Created for each page outside the task, so doInBackground, which fills it, and
        // onPostExecute, which hands it on, share the same list.
        final ArrayList<MediaArticlePreview> parsedItems = new ArrayList<MediaArticlePreview>();

        SetCurrentParceTask(new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                SetStateLoading();
            }

            @Override
            protected Integer doInBackground(Void... none) {
                // Passes the worker thread to the adapter base before any network work starts.
                RunInBackground(Thread.currentThread());
                try {
                    Connection connect = Utils.JsoupConnect(GetURL());
                    // With redirects off, a redirecting URL returns a 3xx status, and the check
                    // below reports it as PARSE_ERROR instead of parsing the target page.
                    connect.followRedirects(false);
                    Connection.Response response = connect.execute();
                    if (connect.response().statusCode()!=200) {
                        return MediaConstants.PARSE_ERROR;
                    }
                    // Logs the status code and URL at warning level for every page that loaded.
                    Log.w("MOLOT URL " + connect.response().statusCode(),GetURL());
                    Document doc = response.parse();
                    Elements block_items = new Elements();
                    // In search mode only the first page uses the results container selector, and
                    // later pages stay empty and end the list; normal listings match blocks that
                    // carry a movie id attribute.
                    if (isSearchMode) {
                        if (isFirstPage()) {
                            block_items = doc.select("div.items div.film_desc");
                        }
                    } else {
                        block_items = doc.select("div.film_desc[data-movie_id]");
                    }

                    // A page with no matching blocks ends the list at once.
                    if (block_items.isEmpty()) {
                        return MediaConstants.PARSE_END;
                    } else {
                        MediaArticlePreview parcedItem;
                        for (Element item : block_items) {
                            parcedItem = new MediaArticlePreview();
                            // The id is the film link's href with its first character cut off, so
                            // /film-name becomes film-name.
                            parcedItem.id = Utils.SoupGetAttr(item.select("div.name_film a").first(), "href").substring(1);

                            parcedItem.title = Utils.SoupGetText(item.select("div.name_film a").first());
                            parcedItem.thumb_url = "http://molot.tv/"+Utils.SoupGetAttr(item.select("div.img img").first(), "src");
                            // Short mode keeps only the id, title and thumbnail.
                            if (!isShortMode()) {
                                parcedItem.description = Utils.SoupGetText(item.select("div.txt").first());
                                parcedItem.info_short = Utils.SoupGetText(item.select("div.type_film").first());
                            }
                            // Entries whose id contains [actors] are skipped, and so are entries
                            // that fail isValid.
                            if (!parcedItem.id.contains("[actors]")) {
                                if (parcedItem.isValid()) {
                                    parsedItems.add(parcedItem);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return MediaConstants.PARSE_ERROR;
                }
                // A page whose blocks were all filtered out still counts as the end of the list.
                if (parsedItems.size()==0) {
                    return MediaConstants.PARSE_END;
                } else {
                    return MediaConstants.PARSE_OK;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                ProcessingResultParse(result, parsedItems);
            }
        });
    }
}
