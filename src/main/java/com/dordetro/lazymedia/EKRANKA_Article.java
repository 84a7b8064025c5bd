/*
 * Loads one video page in the background with Jsoup and fills the inherited article fields:
 * thumbnail, title, description, definition pairs, reviews and video files. Parse hands an
 * AsyncTask to RunParceTask, whose doInBackground returns PARSE_OK or PARSE_ERROR, and
 * onPostExecute passes that code to the listener. Files come from one of three page layouts: links
 * grouped under h3 series headers, a single embedded link resolved through GetVKExternalUrl and
 * parsed by ParseVKEmbedURL, or several embedded links listed as numbered variants. In both list
 * layouts, VKVideoFiles is filled first, then InitHistoryStack and BuildStructureFiles run.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaArticleVK;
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

public class EKRANKA_Article extends MediaArticleVK {

    Context ctx;

    public EKRANKA_Article(Context _ctx, MediaStructure.Server _server, String _id) {
        super(_server, _id, true);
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
                    Connection connect = Utils.JsoupConnect(server.GetArticleUrl(id));
                    Connection.Response response = connect.execute();
                    // Any status other than 200 ends the parse with PARSE_ERROR before any field
                    // is set.
                    if (connect.response().statusCode() != 200) {
                        return MediaConstants.PARSE_ERROR;
                    }
                    Document doc = response.parse();
                    //  thumb + title
                    Elements desc = doc.select("div[id=videoparams]");
                    // The image src is appended to the fixed site root, so it is treated as a
                    // relative path.
                    thumb_url = "http://ekranka.tv/" + Utils.SoupGetAttr(doc.select("div[id=videoimage] img").first(), "src");
                    title = Utils.SoupGetText(desc.select("b").first());
                    //  description
                    description = Utils.SoupGetText(doc.select("div[id=videotext] noindex p").first());
                    // content
                    typeContent = MediaTypes.TypeContent.video;
                    // definitions: "name <a>value</a>" separated by &nbsp;
                    Elements def = desc.select("p:eq(2)");
                    if (!def.isEmpty()) {
                        // Splits on the literal "&nbsp;" in html() output. Items without "<a>" are
                        // skipped. The label keeps its text up to "<a>", and the value loses tags
                        // and colons, so "Year: <a>2010</a>" gives ("Year:", "2010").
                        String[] itemsStr = def.html().split("&nbsp;");
                        for (String item : itemsStr) {
                            int pos = item.indexOf("<a>");
                            if (pos > -1)
                                articleDefinition.Add(
                                        item.substring(0, pos).trim(),
                                        item.substring(pos).replace("<a>", "").replace("</a>", "").replace(":", "").trim());
                        }
                    }
                    // reviews
                    Elements review_items = doc.select("div.konfunMessages[id=konfunMessages] div.item");
                    // Reviews are only built when the page has review items; otherwise
                    // reviewAdapter is not assigned here.
                    if (!review_items.isEmpty()) {
                        MediaReview curItem;
                        ArrayList<MediaReview> resultList = new ArrayList<>();
                        for (Element item : review_items) {
                            curItem = new MediaReview();
                            curItem.title = Utils.SoupGetText(item.select("b").first());
                            curItem.info = Utils.SoupGetText(item.select("i").first());
                            curItem.review = Utils.SoupGetText(item.select("p").first());
                            resultList.add(curItem);
                        }
                        reviewAdapter = new MediaReviewAdapter(ctx, "", resultList, 0, null);
                    }
                    // serial extract
                    Elements ser = doc.select("h3");
                    // Any h3 anywhere in the page selects the series walk; otherwise the
                    // embedded-paragraph branch runs.
                    if (!ser.isEmpty()) {
                        VKVideoFiles = new ArrayList<>();
                        // The '*' selector returns every descendant of the files block in document
                        // order, so headers, paragraphs and links are visited in the order they
                        // appear.
                        Elements listTags = doc.select("div[id=videofiles] *");
                        String curSeries = "";
                        String curTagStr;
                        Boolean flagFindP = false;
                        Boolean flagFindA = false;
                        for (Element curTag : listTags) {
                            curTagStr = curTag.tag().getName();
                            // new series header
                            if (curTagStr.equals("h3")) {
                                // A header starts a new series and resets both flags, so each
                                // series yields at most one file.
                                curSeries = Utils.SoupGetText(curTag);
                                flagFindP = false;
                                flagFindA = false;
                            }
                            // paragraph marked with the vkontakte icon
                            if (!flagFindP) {
                                if (curTagStr.equals("p")) {
                                    if (Utils.SoupGetAttr(curTag, "style").contains("vkontakte.ru.gif")) {
                                        flagFindP = true;
                                    }
                                }
                            }
                            // first link after that paragraph
                            if (flagFindP) {
                                if (!flagFindA) {
                                    if (curTagStr.equals("a")) {
                                        // substring(1) drops the first character of href before it
                                        // is joined to the site root; for example, "/v/1" becomes
                                        // the root plus "v/1". An empty href throws here, and the
                                        // whole parse returns PARSE_ERROR.
                                        String vk_url = "http://ekranka.tv/" + Utils.SoupGetAttr(curTag, "href").substring(1);
                                        if (!vk_url.equals("")) {
                                            VKVideoFiles.add(new VKVideoFile(curSeries, vk_url));
                                        }
                                        // The flag is set on the first link after the marked
                                        // paragraph, so later links in the same series are
                                        // ignored.
                                        flagFindA = true;
                                    }
                                }
                            }
                        }
                        // Called only after VKVideoFiles is complete, first InitHistoryStack and
                        // then BuildStructureFiles, the same order the variant branch uses.
                        InitHistoryStack("");
                        BuildStructureFiles("");
                    } else {
                        Elements embedCodes = doc.select("p[style*=vkontakte.ru.gif]");
                        // Exactly one embedded paragraph is resolved and parsed directly with the
                        // page title. Zero or several go to the variant list, so a page with none
                        // gets an empty file list.
                        if (embedCodes.size() == 1) {
                            String vk_url = GetVKExternalUrl("http://ekranka.tv/" + Utils.SoupGetAttr(embedCodes.select("a").first(), "href").substring(1));
                            if (!vk_url.equals("")) {
                                ParseVKEmbedURL(vk_url, title);
                            }
                        } else {
                            VKVideoFiles = new ArrayList<>();
                            for (int i = 0; i < embedCodes.size(); i++) {
                                String vk_url = "http://ekranka.tv/" + Utils.SoupGetAttr(embedCodes.get(i).select("a").first(), "href").substring(1);
                                String fileDescription = Utils.SoupGetText(embedCodes.get(i));
                                if (!vk_url.equals("")) {
                                    // Variants are numbered from 1, so the first paragraph becomes
                                    // "Вариант 1", and its text is kept as the file description.
                                    VKVideoFiles.add(new VKVideoFile("Вариант " + (i + 1), fileDescription, vk_url));
                                }
                            }
                            InitHistoryStack("");
                            BuildStructureFiles("");
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the steps above ends the parse with PARSE_ERROR, and fields
                    // assigned before it keep their values.
                    e.printStackTrace();
                    return MediaConstants.PARSE_ERROR;
                }
                return MediaConstants.PARSE_OK;
            }

            @Override
            protected void onPostExecute(Integer result) {
                switch (result) {
                    default:
                        break;
                }
                // onPostExecute runs on the main thread, and the listener receives the result code
                // whether the parse succeeded or failed.
                loadArticleListener.AfterParce(result);
            }
        });
    }
}
