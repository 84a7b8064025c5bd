/*
 * Loads one film page in a background task and fills the inherited article fields: cover, title,
 * description, labelled details, screenshots, reader reviews and a folder tree of downloadable
 * files. The file list comes from JSON embedded in a page script. Each folder block on the page
 * supplies a key into that JSON, and each key's entry maps a format to an array of file URLs.
 * After the tree is built, BuildStructureFiles runs, and the listener receives PARSE_OK or
 * PARSE_ERROR on the UI thread. GetUniqueUrl cuts an address down to its path from "/films/"
 * onward.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaArticleFolders;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaReview;
import com.dordetro.mediamodel.MediaReviewAdapter;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TREE_Article extends MediaArticleFolders {

	/**
	 * Used only to construct the review adapter during parsing.
	 */
	Context ctx;

	public TREE_Article(Context _ctx, MediaStructure.Server _server, String _id) {
		super(_server, _id);

		id = _id;

		ctx = _ctx;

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

					// A non-200 status ends the parse as an error before any field is set.
					if (connect.response().statusCode() != 200) {
						return MediaConstants.PARSE_ERROR;
					}

					Document doc = response.parse();

					// The image src is joined onto the site root.
					thumb_url = "http://tree.tv/"
							+ Utils.SoupGetAttr(doc.select("div.preview img")
									.first(), "src");

					title = Utils.SoupGetText(doc.select("h1").first());

					description = Utils.SoupGetText(doc.select(
							"div.description").first());

					typeContent = MediaTypes.TypeContent.video;

					Elements def = doc.select("div.sections div.section_item");

					for (int i = 0; i < def.size(); i++) {
						String key = Utils.SoupGetText(def.get(i).select(
								"span.main").first());
						// The value is the span at sibling index 1 in the row, beside the
						// span.main label.
						String value = Utils.SoupGetText(def.get(i).select(
								"span:eq(1)").first());

						// Rows with an empty label or value, and the "Добавил:" row, are left out
						// of the definition list.
						if (!key.equals("") && !key.equals("Добавил:")
								&& !value.equals("")) {
							articleDefinition.Add(key, value);
						}
					}

					Elements photos = doc.select("div.screen_bg a");

					for (int i = 0; i < photos.size(); i++) {
						MediaElement curElement = new MediaElement();

						curElement.URLContent = "http://tree.tv/"
								+ Utils.SoupGetAttr(photos.get(i), "href");

						// The full-size image also serves as its own thumbnail.
						curElement.URLThumb = curElement.URLContent;

						if (curElement.isValid()) {
							Photos.Add(curElement);
						}

					}

					Elements review_items = doc.select("div.comment_big_content");

					// reviewAdapter is replaced only when the page has at least one review;
					// otherwise it keeps its previous value.
					if (!review_items.isEmpty()) {

						ArrayList<MediaReview> resultList = new ArrayList<MediaReview>();

						for (Element item : review_items) {

							MediaReview curItem = new MediaReview();

							curItem.title = Utils.SoupGetText(item.select(
									"a.no_login").first());

							curItem.info = Utils.SoupGetText(item.select(
									"div.right_date").first());
							
							curItem.review = Utils.SoupGetText(item.select(
									"div.right_text").first());

							resultList.add(curItem);

						}

						reviewAdapter = new MediaReviewAdapter(ctx,
								"", resultList, 0,
								null);

					}

					// Takes the text between the parseJSON opening quote and the closing
					// quote-paren in the page body.
					String jsonSource = Utils
							.substringPart(
									doc.select("body").html(),
									"'source' : $.parseJSON('",
									"')");

					// A literal "null" source means there are no files, so the parse succeeds
					// early and BuildStructureFiles is not called.
					if (jsonSource.equals("null")) {
						return MediaConstants.PARSE_OK;
					}

					JSONObject jsonFolders = new JSONObject(jsonSource);

					Elements folders = doc.select("div.folder_name");

					for (int i = 0; i < folders.size(); i++) {

						String folder = Utils.SoupGetText(folders.get(i)
								.select("a").first());
						String formats = "форматы: "
								+ Utils.SoupGetGroupText(folders.get(i).select(
										"select option"), ",");
						String key = Utils.SoupGetAttr(folders.get(i),
								"data-folder");

						// Folders whose data-folder key has no entry in the JSON are skipped.
						if (jsonFolders.has(key)) {

							MediaElementFolder curFolderSection = new MediaElementFolder();

							JSONObject jsonFolder = jsonFolders
									.getJSONObject(key);

							Iterator<String> jsonFormats = jsonFolder.keys();

							while (jsonFormats.hasNext()) {

								String formatKey = jsonFormats.next();

								JSONArray jsonFiles = jsonFolder
										.getJSONArray(formatKey);

								MediaElementFolder curFiles = new MediaElementFolder();

								for (int j = 0; j < jsonFiles.length(); j++) {

									// Each file address is rewritten from the player path to the
									// download path.
									String fileURL = jsonFiles.get(j)
											.toString()
											.replace("/player/", "/download/");

									// The format key gets a "p" suffix as its quality label, e.g.
									// "720" becomes "720p".
									curFiles.AddFile(
											Utils.getFilenameFromUrl(fileURL),
											"", formatKey + "p", "",
											fileURL, "", "",
											MediaTypes.TypeLink.file_link);

								}

								// For folder "Season 1" and format "480" this gives the item
								// "Season 1.480", labelled "формат: 480p".
								String folderItem = folder + "." + formatKey;
								String formatItem = "формат: " + formatKey + "p";

								// With several folders, each format becomes a subfolder of a
								// per-folder section. With a single folder, the formats hang
								// directly off dirs, one level shallower. Either way, folderParent
								// is set to the node the folder is added to.
								if (folders.size() > 1) {
									curFiles.folderParent = curFolderSection;
									curFolderSection.AddFolder(folderItem,
											formatItem, curFiles);
									curFolderSection.folderParent = dirs;
								} else {
									curFiles.folderParent = dirs;
									dirs.AddFolder(folderItem, formatItem,
											curFiles);
								}

							}

							// The section is attached to dirs only after all its formats are
							// added, labelled with the comma-joined format names.
							if (folders.size() > 1) {
								dirs.AddFolder(folder, formats, curFolderSection);
							}

						}

					}

					// Runs once, after every folder has been added to dirs.
					BuildStructureFiles();

				}

				catch (Exception e) {

					// Any exception, whether from the network, HTML parsing or JSON, yields
					// PARSE_ERROR, and fields already filled stay set.
					e.printStackTrace();

					return MediaConstants.PARSE_ERROR;

				}

				return MediaConstants.PARSE_OK;

			}

			protected void onPostExecute(Integer result) {
				// The switch has only a default branch, so every result reaches the listener
				// unchanged.
				switch (result) {
					default:
						loadArticleListener.AfterParce(result);
						break;
				}
			}
		};

		RunParceTask(execParceTask);

	}

	@Override
	public String GetUniqueUrl(String url){		
		// E.g. "a/films/42" gives "/films/42"; an address without "/films/" is returned unchanged.
		int pos = url.indexOf( "/films/" );		
		return  pos > -1 ?
					url.substring(pos) : url;				
	}
	
}
