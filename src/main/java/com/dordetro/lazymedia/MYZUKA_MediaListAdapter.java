/*
 * Pages through myzuka.ru album listings with an Android user agent. It collects album previews
 * from two layouts on the same page: fixed-size grid blocks and the rows of table.rectable. Both
 * are appended to one list, grid blocks first. ParcePage sets the loading state in onPreExecute,
 * fetches and scrapes in doInBackground, and hands the results to ProcessingResultParse in
 * onPostExecute. In search mode, any page with items reports PARSE_END rather than PARSE_OK.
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

public class MYZUKA_MediaListAdapter extends MediaListAdapter {


    /**
     * Decides whether a page with results reports PARSE_END (search) or PARSE_OK.
     */
    boolean isSearchMode;
    public MYZUKA_MediaListAdapter(Context context, boolean _isListArticles, boolean _isThumbSquare, String _url, MediaTypes.TypePreviewLayout _typePreviewlayout, ArrayList<MediaArticlePreview> _startList, int position, boolean _isSearchMode, OnResultParseListener _onRequestDataListener) {
        super(context, MediaTypes.TypeServer.myzuka, 1, _isListArticles, _isThumbSquare, _url, _typePreviewlayout, _startList, position, _onRequestDataListener);
        isSearchMode = _isSearchMode;
        // Sets the current page to 1 once the base constructor has run.
        SetCurrentPage(1);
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
                protected Integer doInBackground(Void... none) {
                    RunInBackground(Thread.currentThread());
                    try {
                        Connection connect = Utils.JsoupConnectAndroidAgent(GetURL());
                        Connection.Response response = connect.execute();
                        if (connect.response().statusCode() == 200) {
                            Document doc = response.parse();

                            // Grid blocks are found by their exact inline style string, so any
                            // change to that attribute on the page makes this select nothing.
                            Elements block = doc.select("div[style=float: left; padding: 10px 20px 20px; width: 190px; height: 330px; display: inline;]");
                            if (!block.isEmpty()){
                                MediaArticlePreview parcedItem;
                                for (Element item : block) {
                                    parcedItem = new MediaArticlePreview();
                                    // The album link gives the id, which is its raw href with the
                                    // leading slash kept. Together with the artist link it also
                                    // gives the title, so artist A and album B give A "B".
                                    Element albom_block   = item.select("a[href^=/Album]").first();
                                    String artist_name = Utils.SoupGetText(item.select("a[href^=/Artist]").first());
                                    String albom_name  = Utils.SoupGetText(albom_block);
                                    parcedItem.id          = Utils.SoupGetAttr(albom_block, "href");
                                    parcedItem.title       = artist_name+" \""+albom_name+"\"";
                                    parcedItem.thumb_url   = Utils.SoupGetAttr(item.select("img").first(),"src");
                                    if (!isShortMode()) {
                                        // Takes the text between Год релиза: and the next space,
                                        // so a year such as 2010 gives Дата релиза: 2010.
                                        parcedItem.info = "Дата релиза: " + Utils.substringPart(item.text(), "Год релиза: "," ");
                                        parcedItem.info_short = Utils.SoupGetText(item.select("div:eq(1) > a").first());
                                    }
                                    if (parcedItem.isValid()) {
                                        parsedItems.add(parcedItem);
                                    }
                                }
                            }

                            // Table rows are read in addition to the grid blocks, not instead of
                            // them.
                            block = doc.select("table.rectable tr");

                            if (!block.isEmpty()) {
                                MediaArticlePreview parcedItem;
                                for (Element item : block) {
                                    parcedItem = new MediaArticlePreview();

                                    // :eq is zero-based, so the album link must sit in the third
                                    // cell, and info_short below comes from the fourth cell.
                                    Element albom_block   = item.select("td:eq(2) a[href^=/Album]").first();
                                    String artist_name = Utils.SoupGetText(item.select("a[href^=/Artist]").first());
                                    String albom_name  = Utils.SoupGetText(albom_block);
                                    parcedItem.id          = Utils.SoupGetAttr(albom_block, "href");
                                    parcedItem.title       = artist_name+" \""+albom_name+"\"";
                                    parcedItem.thumb_url   = Utils.SoupGetAttr(item.select("img").first(),"src");

                                    if (!isShortMode()) {
                                        parcedItem.info_short = Utils.SoupGetText(item.select("td:eq(3)").first());
                                    }
                                    // Rows that fail isValid are skipped.
                                    if (parcedItem.isValid()) {
                                        parsedItems.add(parcedItem);
                                    }

                                }
                            }
                        } else {
                            return MediaConstants.PARSE_ERROR;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return MediaConstants.PARSE_ERROR;
                    }
                    // An empty result is PARSE_END in both modes.
                    if (parsedItems.size() == 0) {
                        return MediaConstants.PARSE_END;
                    } else {
                        if (isSearchMode) {
                            return MediaConstants.PARSE_END;
                        } else {
                            return MediaConstants.PARSE_OK;
                        }
                    }
                }

                @Override
                protected void onPostExecute(Integer result) {
                    ProcessingResultParse(result, parsedItems);
                }
            });
    }

}
