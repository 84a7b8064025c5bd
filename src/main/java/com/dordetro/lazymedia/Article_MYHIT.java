/*
 * Loads one film page from the site into the article fields on a background task, then reports
 * PARSE_OK or PARSE_ERROR to the caller's listener on the UI thread. The page supplies the poster,
 * title, description, the key/value definition list and the comments. A separate playlist request
 * then supplies the video links. When the playlist lists several quality codes, a second request
 * with the iPad user agent returns a template URL, and AddMediaElement builds one MediaElement per
 * known code from it.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaReview;
import com.dordetro.mediamodel.MediaReviewAdapter;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Модель my-hit.org
 */
public class Article_MYHIT extends MediaArticle {
    /**
     * Context kept only to build the review adapter.
     */
    Context ctx;
    public Article_MYHIT(Context ctx, MediaStructure.Server server, String id) {
        super(server, id);
        this.id = id;
        this.ctx=ctx;
    }

    /**
     * Fills the fields inherited from MediaArticle inside doInBackground, off the UI thread, and
     * calls loadArticleListener.AfterParce with the result code once the task ends.
     */
    public void Parse(final OnLoadArticle loadArticleListener) {
        RunParceTask(new AsyncTask<Void, Void, Integer>() {
            protected void onPreExecute ()  {
            };
            @Override
            protected Integer doInBackground(Void... queries) {

                Document doc;
                try {
                    Connection conn =  Utils.JsoupConnect(server.GetArticleUrl(id));
                    Connection.Response response = conn.execute();
                    // Any status other than 200 ends the parse with PARSE_ERROR before any field
                    // is set.
                    if (conn.response().statusCode() == 200) {
                         doc = response.parse();
                    } else {
                        return MediaConstants.PARSE_ERROR;
                    }

                    // The relative href of the image_src link is made absolute against the site
                    // root.
                    thumb_url=Utils.FullUrl(Utils.SoupGetAttr(doc.select("link[rel=image_src]").first(),"href"),"http://my-hit.org/");
                    // Strips an empty "()" from the heading, e.g. "Film ()" becomes "Film".
                    title = Utils.SoupGetText(doc.select("h1").first()).replace("()", "").trim();
                    description = Utils.SoupGetText(doc.select("div[itemprop=description] p").first());

                    typeContent= MediaTypes.TypeContent.video;
                    Elements adef = doc.select("ul.list-unstyled > li");
                    // Starts at index 1, so the first list item is skipped; each other item gives
                    // its bold text as the key and its links joined by commas as the value.
                    for (int i=1; i<adef.size(); i++) {
                          String key  =Utils.SoupGetText(adef.get(i).select("b").first());
                          String value = Utils.SoupGetGroupText(adef.get(i).select("a"), ",");
                             articleDefinition.Add(key,value);
                    }

                // Обсуждения
                Elements review_items = doc.select("div.comment");
                // The adapter is created only when the page has at least one comment block, and
                // comments whose body text is empty are not added to it.
                if (!review_items.isEmpty()) {
                        ArrayList<MediaReview> resultList= new ArrayList<MediaReview>();
                        for (Element item : review_items) {
                            MediaReview curItem=new MediaReview();
                            curItem.title=Utils.SoupGetText(item.select("a b").first());
                            curItem.review=Utils.SoupGetText(item.select("div.body p").first());
                            if (!curItem.review.equals(""))
                                resultList.add(curItem);
                        }
                        reviewAdapter = new MediaReviewAdapter(ctx,"",resultList,0, null);
                    }
                String playlistUrl="";
                // Errors in the playlist lookup are caught here, so the article still returns
                // PARSE_OK with the fields already filled, just without videos.
                try {
                    // The playlist address is the active navigation link, made absolute, with
                    // "playlist.txt" appended.
                    String baseUrlPlaylist=Utils.FullUrl(Utils.SoupGetAttr(doc.select("ul.nav.nav-list li.active a").first(), "href"), "http://my-hit.org/")+"playlist.txt";
                    playlistUrl =Utils.GetHTML(baseUrlPlaylist,MediaConstants.USER_AGENT);
                    // Takes the value of the first file field and turns each "\/" into "/".
                    playlistUrl=Utils.substringPart(playlistUrl,"file\":\"","\"").replace("\\/", "/");
                    // A "[" in the file value marks a list of quality codes; otherwise the value
                    // is added as a single link with no format.
                    if (playlistUrl.contains("[")) {
                        // Для определения ссылок под разные форматы требуется другой UserAgent
                        String playlistIPAD=Utils.GetHTML(baseUrlPlaylist,MediaConstants.USER_AGENT_IPAD);
                        String listFormats = Utils.substringPart(playlistUrl, "[", "]");
                        String baseVideoUrl = Utils.substringPart(playlistIPAD, "file\":\"", "\"").replace("\\/", "/");
                        // The character right after "_f" is the quality code, e.g. ".../a_f6.mp4"
                        // becomes ".../a_f@.mp4", and code 8 then yields ".../a_f8.mp4"; with no
                        // "_f" past index 0 no links are added.
                        int pos=baseVideoUrl.indexOf("_f");
                        if (pos>0) {
                            baseVideoUrl=baseVideoUrl.substring(0,pos+2)+"@"+baseVideoUrl.substring(pos+3,baseVideoUrl.length());
                            String[] listItem = listFormats.split(",");
                            // Codes 4 to 9 map to labels from 240p to 1080p; any other code in the
                            // list is ignored.
                            for (String f : listItem) {
                                if (f.equals("9"))
                                    AddMediaElement(baseVideoUrl.replace("@", "9"), "1080p");
                                if (f.equals("8"))
                                    AddMediaElement(baseVideoUrl.replace("@", "8"), "720p");
                                if (f.equals("7"))
                                    AddMediaElement(baseVideoUrl.replace("@", "7"), "480p");
                                if (f.equals("6"))
                                    AddMediaElement(baseVideoUrl.replace("@", "6"), "360p");
                                if (f.equals("5"))
                                    AddMediaElement(baseVideoUrl.replace("@", "5"), "320p");
                                if (f.equals("4"))
                                    AddMediaElement(baseVideoUrl.replace("@", "4"), "240p");
                            }
                        }
                } else
                        AddMediaElement(playlistUrl, "");
                } catch (Exception e) {
                }
                } catch (Exception e) {
                    e.printStackTrace();
                    return MediaConstants.PARSE_ERROR;
                }
                return MediaConstants.PARSE_OK;
            }

            @Override
            protected void onPostExecute (Integer result) {
                switch (result) {
                    case MediaConstants.PARSE_ERROR:
                        // При ошибке плагин самостоятельно ничего не выводит.
                    break;
                }
                // The listener is called for both PARSE_OK and PARSE_ERROR.
                loadArticleListener.AfterParce(result);

            }
        });
    }

    /**
     * Builds the file name from the title and format, e.g. "Film" with "720p" gives
     * "Film.720p.mp4" and an empty format gives "Film.mp4", and adds the element to Videos only
     * when isValid accepts it.
     */
    public void AddMediaElement(String url,String format) {
        MediaElement curElement = new MediaElement();
        curElement.URLContent = url;
        curElement.format=format;
        curElement.filename = title + (format.equals("") ? "" : "." + format ) +".mp4";
        if ( curElement.isValid())
            Videos.Add(curElement);

    }
}
