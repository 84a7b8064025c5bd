/*
 * Loads one page of article previews from the stepashka site and hands them to the base
 * MediaListAdapter. ParcePage registers an AsyncTask through SetCurrentParceTask: the UI thread
 * shows the loading state, the worker thread fetches and parses the page, and onPostExecute passes
 * a result code and the list to ProcessingResultParse. In search mode the page is requested as a
 * form POST; otherwise it is fetched through Utils.JsoupConnect. Each "div.base.shortstory" block
 * becomes one preview, and only previews that pass isValid are kept. The list is created before
 * the task starts, filled on the worker thread and read back on the UI thread.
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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class STEPASHKA_MediaListAdapter extends MediaListAdapter {
    /**
     * Set once in the constructor; it decides between a POST search request and a plain page
     * fetch.
     */
    boolean isSearchMode;
    Context  ctx;

    public STEPASHKA_MediaListAdapter(Context context, boolean _isListArticles, boolean _isThumbSquare,
                                  String _url, MediaTypes.TypePreviewLayout _typePreviewlayout,
                                  ArrayList<MediaArticlePreview> _startList,
                                  int page,boolean _isSearchMode, MediaListAdapter.OnResultParseListener _onRequestDataListener) {
        // Tags the base adapter with the stepashka server type; every other argument passes
        // through unchanged.
        super(context, MediaTypes.TypeServer.stepashka, 1,_isListArticles,_isThumbSquare, _url, _typePreviewlayout, _startList, page, _onRequestDataListener);
        this.isSearchMode=_isSearchMode;
        ctx=context;
    }

    @Override
    protected void ParcePage() {
        // Final so the anonymous task can reach it. AsyncTask runs onPostExecute only after
        // doInBackground returns, so the list is complete before it is read.
        final ArrayList<MediaArticlePreview> parsedItems=new ArrayList<MediaArticlePreview>();
        SetCurrentParceTask(new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                SetStateLoading();
            }

            @Override
            protected Integer doInBackground(Void... params) {

                // Gives the worker thread to the base adapter before any network work starts.
                RunInBackground(Thread.currentThread());
                try {
                    Connection connect;
                    if (isSearchMode) {
                        // GetPostURL and GetPostData both derive from the same URL, which yields
                        // the form target and its fields.
                        String URL=GetURL();
                        connect=Jsoup.connect(GetPostURL(URL))
                                .data(GetPostData(URL)).header("Content-Type",
                                        "application/x-www-form-urlencoded")
                                .header("Accept-Language", "ru-RU,ru;q=0.8,en-US;q=0.5,en;q=0.3")
                                .userAgent(MediaConstants.USER_AGENT)
                                .method(Connection.Method.POST);
                    }
                    else
                        connect=Utils.JsoupConnect(GetURL());

                    Connection.Response response=connect.execute();
                    // Any status other than 200 is reported as PARSE_ERROR without being parsed.
                    // An exception thrown by execute reaches the catch below and gives the same
                    // code.
                    if (connect.response().statusCode() != 200)
                        return MediaConstants.PARSE_ERROR;

                    Document doc=response.parse();

                    // The raw HTML is handed to Utils.writeToFile on every fetch, before any
                    // element is read.
                    Utils.writeToFile(ctx, doc.html());

                    Elements block_items=doc.select("div.base.shortstory");
                    // A page with no story blocks means the listing has ended, not that it failed.
                    if (block_items.isEmpty())
                        return MediaConstants.PARSE_END; //нет элементов
                    for (Element item : block_items) {
                        MediaArticlePreview parcedItem=new MediaArticlePreview();

                        // Both modes take the id from the href of the first h2 link and the title
                        // from its text.
                        if (isSearchMode) {
                            parcedItem.id=Utils.SoupGetAttr(item.select("h2 a").first(), "href");
                            parcedItem.title=Utils.SoupGetText(item.select("h2 a").first());
                        }
                        else {
                            parcedItem.id=Utils.SoupGetAttr(item.select("h2 a").first(), "href");
                            parcedItem.title=Utils.SoupGetText(item.select("h2 a").first());
                        }

                        // The thumbnail is the src of the first image in the block.
                        parcedItem.thumb_url=Utils.SoupGetAttr(item.select("img").first(), "src");
                        // In short mode the description and category info are skipped. The info
                        // joins the texts of the category links, with "," passed as the separator.
                        if (!isShortMode()) {
                            parcedItem.description=Utils.SoupGetText(item.select("div[id^=news]").first());
                            parcedItem.info=Utils.SoupGetGroupText(item.select("p.lcol.argcat a"),",");
                        }

                        if (parcedItem.isValid())
                            parsedItems.add(parcedItem);
                    }
                } catch (Exception e) {
                    // Any failure, whether network or parsing, becomes PARSE_ERROR. Items added
                    // before the failure are still passed to onPostExecute with that code.
                    e.printStackTrace();
                    return MediaConstants.PARSE_ERROR;
                }
                // Blocks that were found but produced no valid preview also give PARSE_END.
                return parsedItems.size() == 0 ? MediaConstants.PARSE_END : MediaConstants.PARSE_OK;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Runs on the UI thread with the code returned by doInBackground.
                ProcessingResultParse(result,parsedItems);
            }
        });
    }
}
