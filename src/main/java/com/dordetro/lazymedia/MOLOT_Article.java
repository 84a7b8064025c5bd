/*
 * Loads one molot.tv article page in a background task and fills the inherited article fields:
 * title, description, thumbnail, a key/value definition list, optional reviews and a tree of video
 * files. Parse hands an AsyncTask to RunParceTask. Its doInBackground scrapes the article page,
 * then fetches the player playlist that the page points to, and onPostExecute passes the status
 * code to the listener. A non-200 article page or an exception outside the playlist step gives
 * PARSE_ERROR. Any failure inside the playlist step still reports PARSE_OK, so the article opens
 * with its metadata.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaArticleFolders;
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

public class MOLOT_Article extends MediaArticleFolders {

    /**
     * Context kept for building the review adapter inside the background task.
     */
    Context         ctx;
    public MOLOT_Article(Context _ctx, MediaStructure.Server _server, String _id) {
        super(_server, _id);
        id = _id;
        ctx = _ctx;
    }

    @Override
    public void Parse(final MediaArticle.OnLoadArticle loadArticleListener) {
        RunParceTask(new AsyncTask<Void, Void, Integer>() {
            // Shared by the early return and both catch blocks; it starts as PARSE_OK and is
            // lowered only on a non-200 article page or an exception outside the playlist step.
            int errorCode = MediaConstants.PARSE_OK;
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Integer doInBackground(Void... none) {
                try {
                    Connection connect = Utils.JsoupConnect(server.GetArticleUrl(id));
                    Connection.Response response = connect.execute();
                    // Any status other than 200 stops here with PARSE_ERROR before any field is
                    // set.
                    if (connect.response().statusCode()!=200) {
                        errorCode = MediaConstants.PARSE_ERROR;
                        return errorCode;
                    }

                    Document doc = response.parse();
                    thumb_url = "http://molot.tv/"+ Utils.SoupGetAttr(doc.select("div.edit_block img").first(), "src");
                    title = Utils.SoupGetText(doc.select("h1").first());
                    description = Utils.SoupGetText(doc.select("div.description").first());
                    typeContent = MediaTypes.TypeContent.video;

                    Elements def = doc.select("div.info_film table tr.item");
                    String key;
                    String value;

                    // Starts at 1, so the first tr.item row is never read. Each other row gives a
                    // label and a value: the linked names joined with a comma when the data cell
                    // holds links, otherwise the cell's plain text. Rows where either one is empty
                    // are dropped.
                    for (int i = 1; i < def.size(); i++) {
                        key = Utils.SoupGetText(def.get(i).select("td.lab").first());
                        Elements links = def.get(i).select("td.dat a");
                        if (links.isEmpty()) {
                            value = Utils.SoupGetText(def.get(i).select("td.dat").first());
                        } else {
                            value = Utils.SoupGetGroupText(links, ",");
                        }
                        if (!key.equals("") && !value.equals("")) {articleDefinition.Add(key, value);}
                    }
                    // Reviews are built only when at least one div.j_item exists; otherwise
                    // reviewAdapter keeps whatever value it already had.
                    Elements review_items = doc.select("div.j_item");
                    if (!review_items.isEmpty()) {
                        MediaReview curItem;
                        ArrayList<MediaReview> resultList = new ArrayList<MediaReview>();
                        for (Element item : review_items) {
                            curItem = new MediaReview();
                            curItem.title = Utils.SoupGetText(item.select("div.name a").first());
                            curItem.info = Utils.SoupGetText(item.select("div.date").first());
                            curItem.review = Utils.SoupGetText(item.select("div.text p").first());
                            resultList.add(curItem);
                        }
                        reviewAdapter = new MediaReviewAdapter(ctx, "", resultList, 0, null);
                    }


                    typeContent = MediaTypes.TypeContent.video;
                    MediaElementFolder curFiles;
                    String playlist = "";
                    // Playlist errors are caught separately so that the metadata scraped above is
                    // still reported as a successful parse.
                    try {
                        // The poster link's data-get-playlist attribute holds the playlist path,
                        // which is fetched relative to the site root as a second request.
                        playlist = Utils.SoupGetAttr(doc.select("div.poster a[href=#paly_film]").first(), "data-get-playlist");
                        Connection connect_playlist = Utils.JsoupConnect("http://molot.tv/"+playlist);

                        Connection.Response response_playlist = connect_playlist.execute();
                        if (connect_playlist.response().statusCode()==200) {
                            Document doc_playlist = response_playlist.parse();
                            // Each item element is one episode, and the playlist's first title
                            // element gives the base name of every generated file.
                            Elements items = doc_playlist.select("item");
                            String title_playlist = Utils.SoupGetText(doc_playlist.select("title").first());
                            for (int i=0;i<items.size();i++) {
                                // Matches namespaced jwplayer:source elements, each with a file
                                // URL and a quality label such as 720p.
                                Elements files = items.get(i).select("jwplayer|source");
                                // Reset for each item, so a template is never carried from one
                                // episode to the next.
                                String stream_template = "";

                                curFiles = new MediaElementFolder();
                                for (int j = 0; j < files.size(); j++) {
                                    String file = Utils.SoupGetAttr(files.get(j), "file");
                                    // Every letter p is removed from the label, so 720p becomes
                                    // 720.
                                    String format = Utils.SoupGetAttr(files.get(j), "label").replace("p","");
                                    // With a single item, playlist title Film and format 720, this
                                    // gives Film.720.mp4. With several items, the second one gives
                                    // Film.Серия 2.720.mp4.
                                    String filename = title_playlist+(items.size()>1?".Серия "+(i+1):"")+"." + format + ".mp4";
                                    // Sources on the cstreaming host are added as they are. Their
                                    // URL, with the quality number replaced by {X}, becomes the
                                    // template, so .../cstreaming/v_720.mp4 gives
                                    // .../cstreaming/v_{X}.mp4. Every occurrence of the number in
                                    // the URL is replaced.
                                    if (file.contains("cstreaming")) {
                                        curFiles.AddFile(filename,"",format,"", file,"","",MediaTypes.TypeLink.file_link);
                                        stream_template = file.replace(format,"{X}");
                                    } else {
                                        // Other sources are ignored until a cstreaming source has
                                        // set the template. After that, their quality is put into
                                        // the template, so label 480p yields
                                        // .../cstreaming/v_480.mp4 instead of the source's own
                                        // URL.
                                        if (!stream_template.equals("")) {
                                            curFiles.AddFile(filename,"",format,"", stream_template.replace("{X}", format),"","",MediaTypes.TypeLink.file_link);
                                        }
                                    }
                                }
                                // A one-item playlist becomes the root folder directly. With
                                // several items, each becomes a subfolder of dirs, labelled by
                                // episode number and linked back to dirs as its parent.
                                if (items.size()==1) {
                                    SetRoot(curFiles);
                                } else {
                                    curFiles.folderParent = dirs;
                                    dirs.AddFolder(title,"серия "+(i+1),curFiles);
                                }
                            }
                            // Called once, after every item folder has been attached.
                            BuildStructureFiles();
                        }
                    }catch (Exception e) {
                        // Keeps the parse successful, so the listener gets PARSE_OK with the
                        // metadata. Folders added before the failure stay in place, but
                        // BuildStructureFiles is skipped.
                        errorCode = MediaConstants.PARSE_OK;
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = MediaConstants.PARSE_ERROR;
                }

                return errorCode;
            }


            @Override
            protected void onPostExecute(Integer result) {
                // Runs on the main thread with the code that doInBackground returned.
                loadArticleListener.AfterParce(result);
            }
        });
    }

}
