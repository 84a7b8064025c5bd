/*
 * Loads one article page in a background task and fills the inherited fields from its Open Graph
 * tags, heading, description block, info list and screenshot list. It then fetches the player page
 * named by og:video, reads the flashvars object there as JSON and adds its "file" entry as the
 * single video. A failed fetch of the player page leaves the article without a video but still
 * returns PARSE_OK. Any other exception makes the result PARSE_ERROR.
 */
package com.dordetro.lazymedia;

import android.os.AsyncTask;
import android.util.Log;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.io.IOException;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class UAKINO_Article extends MediaArticle {

	public UAKINO_Article(MediaStructure.Server _server, String _id) {
		super(_server, _id);

		id = _id;

	}

	@Override
	public void Parse(final MediaArticle.OnLoadArticle loadArticleListener) {

		@SuppressWarnings("unchecked")
		AsyncTask<Void, Void, Integer> execParceTask = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Integer doInBackground(Void... u) {
				try {

					Connection connect = Utils
							.JsoupConnect(server.GetArticleUrl(id));

					Connection.Response response = connect.execute();

					if (connect.response().statusCode() != 200) {
						return MediaConstants.PARSE_ERROR;
					}

					Document doc = response.parse();

					// The size token in the cover address is swapped from "cover-120" to
					// "cover-306".
					thumb_url = Utils
							.SoupGetAttr(
									doc.select("meta[property=og:image]").first(),
									"content").replace("cover-120", "cover-306");

					// replace is case-sensitive, so the capitalised and lower-case forms of the
					// same word are removed separately before trimming.
					title = Utils.SoupGetText(doc.select("h1").first())
							.replace("фильм", "").replace("смотреть", "")
							.replace("онлайн", "").replace("Смотреть", "")
							.trim();

					description = Utils.SoupGetText(doc.select(
							"div[id=media_description]").first());

					typeContent = MediaTypes.TypeContent.video;

					Elements adef = doc.select("ul.media_info > li");

					// Starts at index 1, so the first list item is never read; the screenshot loop
					// below does the same.
					for (int i = 1; i < adef.size(); i++) {

						String key = Utils.SoupGetText(adef.get(i).select(
								"span").first());

						String value = Utils.SoupGetText(adef.get(i).select("i")
								.first());

						if (!key.equals("") && !value.equals("")) {
							articleDefinition.Add(key, value);
						}

					}

					Elements photos = doc.select("ul.screenshots > li");

					for (int i = 1; i < photos.size(); i++) {

						MediaElement curElement = new MediaElement();

						curElement.URLContent = Utils.SoupGetAttr(photos.get(i)
								.select("a").first(), "href");

						curElement.URLThumb = Utils.SoupGetAttr(photos.get(i)
								.select("img").first(), "src");

						if (curElement.isValid()) {
							Photos.Add(curElement);
						}

					}

					// The og:video meta tag names the player page; without it, no video is added.
					String PlayerURL = Utils.SoupGetAttr(
							doc.select("meta[property=og:video]").first(),
							"content");

					if (!PlayerURL.equals("")) {

						// Only IOException is caught here, so a JSON error reaches the outer catch
						// and fails the whole parse.
						try {

							Connection connect_download = Utils
									.JsoupConnect(PlayerURL);

							Connection.Response response_downloads = connect_download
									.execute();

							if (response_downloads.statusCode() == 200) {

								Document downloadsPlayer = response_downloads
										.parse();

								// Captures the text after "flashvars = {" up to the first closing
								// brace; it is wrapped in braces again so JSONObject can read it.
								String flashvars = Utils
										.substringPart(downloadsPlayer.html(),
												"flashvars = {", "}").trim();

								if (!flashvars.equals("")) {

									JSONObject json = new JSONObject("{"
											+ flashvars + "}");

									if (json.has("file")) {

										MediaElement curElement = new MediaElement();

										// Only percent-encoded colons and slashes are decoded,
										// e.g. "a%3Ab%2Fc.mp4" becomes "a:b/c.mp4".
										curElement.URLContent = json.getString(
												"file").replace("%3A", ":")
												.replace("%2F", "/");

										Log.w("UAKINO", "url: " + curElement.URLContent);

										// The download name is the cleaned title plus ".mp4".
										curElement.filename = title + ".mp4";

										if (curElement.isValid()) {
											Videos.Add(curElement);
										}

									}

								}

							}

						} catch (IOException e) {

							e.printStackTrace();

						}

					}

				}

				catch (Exception e) {

					e.printStackTrace();

					return MediaConstants.PARSE_ERROR;

				}

				return MediaConstants.PARSE_OK;

			}

			protected void onPostExecute(Integer result) {
				// Every result is passed on to the listener unchanged.
				switch (result) {
					default:
						loadArticleListener.AfterParce(result);
						break;
				}
			}
		};

		RunParceTask(execParceTask);

	}
}
