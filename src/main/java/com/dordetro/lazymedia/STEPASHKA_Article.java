/*
 * Loads a video article page in a background task. It reads the title and thumbnail from og meta
 * tags, the description from the news block, and a player link from the flashvars parameter. The
 * player text fetched from that link is passed through Utils.UppodEncode with the two class
 * strings and parsed as JSON. A top-level "file" gives a single video. A "pl" string instead holds
 * a nested playlist that GetUppodStructure turns into a folder tree, which becomes the article
 * root before BuildStructureFiles runs. Any exception gives PARSE_ERROR.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaArticleFolders;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;

public class STEPASHKA_Article extends MediaArticleFolders {

	Context ctx;

	/**
	 * This and HASH_STEPASHKA_TO are passed to Utils.UppodEncode to turn the fetched player text
	 * into JSON source.
	 */
	private static String HASH_STEPASHKA_FROM = "GdR0MY4v6utifcslB5n2VZJmL=";
	private static String HASH_STEPASHKA_TO = "1wQo9UaNxDX7zHy3egTWb8kIpr";
	
	public STEPASHKA_Article(Context _ctx, MediaStructure.Server _server, String _id) {
		super(_server, _id);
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
					if (connect.response().statusCode() != 200)
						return MediaConstants.PARSE_ERROR;
					else {
						Document doc = response.parse();

						thumb_url = Utils.SoupGetAttr(doc.select("meta[property=og:image]").first(), "content");
						title = Utils.SoupGetAttr(doc.select("meta[property=og:title]").first(), "content");
						description = Utils.SoupGetText(doc.select("div[id^=news]").first());
						typeContent = MediaTypes.TypeContent.video;

						// Removing "st=" leaves the player link; the value is "" when the page has
						// no flashvars.
						String videoURL = Utils.SoupGetAttr(doc.select("param[name=flashvars]").first(), "value").replace("st=", "");

						// Cuts the title with a pattern for a run of "(" or "/", with optional
						// spaces around it. The result serves as the base of every file name.
						String prefixFile =  Utils.substringTo(title, "(\\s*(\\(|\\/)\\s*)+");

						
						// A page without flashvars still gives PARSE_OK, with no videos.
						if (!videoURL.equals("")) {
							String jsonSource = Utils.UppodEncode(Utils.GetHTML(videoURL), HASH_STEPASHKA_FROM, HASH_STEPASHKA_TO);

							JSONObject json = new JSONObject(jsonSource);
							if (json.has("file")) {
								MediaElement curElement = new MediaElement();
								curElement.URLContent = json.getString("file");
								curElement.filename = prefixFile + "." + Utils.getExtension(curElement.URLContent);
								Videos.Add(curElement);
							} else {
								if(json.has("pl")){
									// "pl" holds JSON as a string, so it is parsed a second time.
									JSONObject jsonPlaylist =  new JSONObject(json.getString("pl"));
									SetRoot(GetUppodStructure(jsonPlaylist.getJSONArray("playlist"),"",prefixFile,null));
									BuildStructureFiles();
								}
								
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}
				return MediaConstants.PARSE_OK;
			}

			@Override
			protected void onPostExecute(Integer result) {
				switch (result) {
				default:
					loadArticleListener.AfterParce(result);
					break;
				}
			}
		});

	}
	
	/**
	 * Builds one folder level from a playlist array, recursing for nested playlists. A cell with
	 * "playlist" becomes a subfolder whose title is the path joined with "/", such as "Season
	 * 1/Part A". A cell with "file" becomes a file named prefix.comment.extension, such as
	 * "Film.Ep 2.mp4" when the extension is mp4. Cells with neither key are skipped. A
	 * JSONException on one cell is logged, and the remaining cells still load.
	 */
	private MediaArticleFolders.MediaElementFolder GetUppodStructure(JSONArray playlist, String title, String prefixFile,  MediaArticleFolders.MediaElementFolder parent){
		
		MediaArticleFolders.MediaElementFolder folderLevel = new MediaArticleFolders.MediaElementFolder();
		String titleFile;
		for(int i=0;i<playlist.length();i++){
			try {
				JSONObject curCell = playlist.getJSONObject(i);
				if(curCell.has("playlist")){
					String titleLevel = title+(title.equals("") ? "" : "/")+curCell.getString("comment");
					JSONArray jsonPlaylist =  curCell.getJSONArray("playlist");
					folderLevel.AddFolder(titleLevel, "", GetUppodStructure(jsonPlaylist,titleLevel,prefixFile,folderLevel));
				} else if(curCell.has("file")){
					String file = curCell.getString("file");
					titleFile = prefixFile + "." + curCell.getString("comment") + "." + Utils.getExtension(file);
					folderLevel.AddFile(titleFile, "", "", "", file, "", "", MediaTypes.TypeLink.file_link);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		// The parent link is set once all children are built; nested calls received this folder as
		// their parent argument.
		folderLevel.folderParent = parent;
		return folderLevel;
	}
}
