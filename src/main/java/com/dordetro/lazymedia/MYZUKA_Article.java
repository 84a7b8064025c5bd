/*
 * Loads one myzuka.ru album page with an Android user agent and fills the inherited audio article:
 * title, cover, up to three definition entries and one MediaElement per track in Audio. Each track
 * needs one more request, made in the same background task, to get its play URL. Any failure, even
 * on a single track, turns the result into PARSE_ERROR, although tracks added before it stay in
 * Audio.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaArticleVK;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MYZUKA_Article extends MediaArticleVK {

    Context ctx;

    public MYZUKA_Article(Context _ctx, MediaStructure.Server _server, String _id) {
        super(_server, _id);
        id = _id;
        ctx = _ctx;
    }

    @Override
    public void Parse(final MediaArticle.OnLoadArticle loadArticleListener) {
        RunParceTask(new AsyncTask<Void, Void, Integer>() {
            int errorCode = MediaConstants.PARSE_OK;
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Integer doInBackground(Void... none) {
                try {
                    Connection connect = Utils.JsoupConnectAndroidAgent(server.GetArticleUrl(id));
                    Connection.Response response = connect.execute();
                    if (connect.response().statusCode()!=200) {
                        errorCode = MediaConstants.PARSE_ERROR;
                        return errorCode;
                    }
                    Document doc = response.parse();
                    title = Utils.SoupGetText(doc.select("h1.green").first());
                    thumb_url = Utils.SoupGetAttr(doc.select("img.albumfoto").first(), "src");
                    typeContent = MediaTypes.TypeContent.audio;

                    // Definitions come from the raw HTML of the info table. Release date and type
                    // are the text between their label and the next tag, and genre is the orange
                    // links joined with a comma and a space. Each entry is added only when its
                    // value is non-empty.
                    Elements adef = doc.select("div.in2 > table");

                    String key = "Дата релиза";
                    String value = Utils.substringPart(adef.html(), "Дата релиза: ","<");
                    if (!value.equals("")) {
                        articleDefinition.Add(key, value);
                    }
                    key = "Жанр";
                    value = Utils.SoupGetGroupText(adef.select("a.link_orange"),", ");
                    if (!value.equals("")) {
                        articleDefinition.Add(key, value);
                    }
                    key = "Тип";
                    value = Utils.substringPart(adef.html(), "Тип: ","<");
                    if (!value.equals("")) {
                        articleDefinition.Add(key, value);
                    }

                    // Track rows are those whose id begins with trSong.
                    Elements block_items = doc.select("tr[id^=trSong]");
                    MediaElement curElement;

                    for (Element item: block_items) {
                        curElement = new MediaElement();
                        // The play image's id without its play_ prefix is the track id, so
                        // play_123 gives 123.
                        curElement.id = Utils.SoupGetAttr(item.select("img").first(), "id").replace("play_", "");
                        curElement.URLContent = Utils.GetHTML("http://www.myzuka.ru/Song/GetPlayFileUrl/" + curElement.id ).replace("\"","").replace("\\u0026","&");
                        // jsoup's :eq is zero-based, so these three lines read the fifth, sixth
                        // and seventh cells of the row.
                        curElement.length = Utils.SoupGetText(item.select("td:eq(4)").first());
                        curElement.filesize = Utils.SoupGetText(item.select("td:eq(5)").first());
                        curElement.format = Utils.SoupGetText(item.select("td:eq(6)").first());
                        // The text of the track's song link plus .mp3 becomes the file name.
                        curElement.filename = Utils.SoupGetText(item.select("td.tdTitleSond a[href^=/Song]").first())+".mp3";

                        Audio.Add(curElement);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = MediaConstants.PARSE_ERROR;
                }

                return errorCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The switch has only a default branch, so every result code reaches the listener
                // unchanged.
                switch (result) {
                    default:
                        loadArticleListener.AfterParce(result);
                }
            }
        });
    }

}
