/*
 * Pages through films-online.com.ua listings and turns each div.post into a MediaArticlePreview
 * with id, title, thumbnail and description, plus a quality tag outside short mode. ParcePage
 * registers an AsyncTask that marks the adapter as loading, fetches and scrapes GetURL() in the
 * background, and hands the status and items to ProcessingResultParse. A non-200 response or an
 * exception gives PARSE_ERROR, and a page with no valid posts gives PARSE_END.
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

public class MediaListAdapter_FILMSONLINE extends MediaListAdapter {

    boolean isSearchMode = false;

    public MediaListAdapter_FILMSONLINE(Context context, boolean _isListArticles, boolean _isThumbSquare, String _url, MediaTypes.TypePreviewLayout _typePreviewlayout, ArrayList<MediaArticlePreview> _startList, int position, boolean _isSearchMode, OnResultParseListener _onRequestDataListener) {
        super(context, MediaTypes.TypeServer.filmsonline, 1, _isListArticles, _isThumbSquare, _url, _typePreviewlayout, _startList, position, _onRequestDataListener);
        isSearchMode = _isSearchMode;
    }

    @Override
    protected void ParcePage() {
        // Created for each page outside the task so that both doInBackground and onPostExecute use
        // the same list.
        final ArrayList<MediaArticlePreview> parsedItems = new ArrayList<MediaArticlePreview>();

        SetCurrentParceTask(new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                SetStateLoading();
            }

            @Override
            protected Integer doInBackground(Void... none) {
                RunInBackground(Thread.currentThread());
                try {
                    Connection connect = Utils.JsoupConnect(GetURL());
                    Connection.Response response = connect.execute();
                    if (connect.response().statusCode() == 200) {
                        Document doc = response.parse();

                        Elements block_items = doc.select("div.post");

                        MediaArticlePreview parcedItem;
                        for (Element item : block_items) {
                            parcedItem = new MediaArticlePreview();
                            // The id is the heading link's href, kept exactly as it is.
                            parcedItem.id = Utils.SoupGetAttr(item.select("h2 a").first(), "href");
                            // The phrase смотреть онлайн is removed wherever it appears in the
                            // link text, and the result is then trimmed.
                            parcedItem.title = Utils.SoupGetText(item.select("h2 a").first()).replace("смотреть онлайн", "").trim();
                            // The last img in the post is the thumbnail; its src is passed to
                            // FullUrl together with the site root.
                            parcedItem.thumb_url = Utils.FullUrl(Utils.SoupGetAttr(item.select("img").last(), "src"),"http://films-online.com.ua/");
                            // The description comes from the post's last paragraph and is read
                            // even in short mode.
                            parcedItem.description = Utils.SoupGetText(item.select("p").last(),true);
                            if (!isShortMode()) {
                                parcedItem.info_short = Utils.SoupGetText(item.select("span.qu").first());
                            }
                            // Posts that fail isValid are dropped silently.
                            if (parcedItem.isValid()) {parsedItems.add(parcedItem);}
                        }
                    } else {
                        return MediaConstants.PARSE_ERROR;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return MediaConstants.PARSE_ERROR;
                }
                // A page whose posts all failed isValid also ends the list.
                if (parsedItems.size()==0) {
                    return MediaConstants.PARSE_END;
                } else {
                    return MediaConstants.PARSE_OK;
                }
            }
            @Override
            protected void onPostExecute(Integer result) {
                ProcessingResultParse(result,parsedItems);
            }
        });
    }

}
