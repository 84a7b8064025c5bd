/*
 * Loads one film article page, fills the inherited article fields and collects its media links,
 * with the work running on an AsyncTask started by RunParceTask. doInBackground reads the title,
 * thumbnail and description, and builds a review adapter from the comment blocks. It then gathers
 * video URLs in up to three ways: a regex scan for CDN flv links, a comma-separated "file" list
 * embedded in the page, or, when that list is absent, a JSON playlist fetched from a "pl" URL
 * whose entries go through AddToFiles. onPostExecute reports the parse code to the caller's
 * OnLoadArticle listener whatever its value.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Класс статьи. Хранит информацию и ссылки из статьи медиа сервера
 */
public class NOWFILMS_Article extends MediaArticle {
	/**
	 * Kept for building the review adapter, which needs a Context.
	 */
	Context ctx;
	
	/**
	 * Конструирует статью
	 * @param _server Переменная с информацией об URL сервера и настройками парсера
	 * @param _id идентификатор Статьи для URL сервера
	 */
	public NOWFILMS_Article(Context _ctx, MediaStructure.Server _server, String _id) {
		super(_server, _id);
		id = _id;
		ctx = _ctx;
	}
	
	/**
	 * Парсит полученный код
	 */
	@Override
	public void Parse(final OnLoadArticle loadArticleListener) {
		// The listener is final so that the anonymous task can call it back from onPostExecute on
		// the UI thread.
		RunParceTask(new AsyncTask<Void, Void, Integer>() {
	       	@Override
	        protected void onPreExecute() {
	       	}
	       	@Override
	       		protected Integer doInBackground(Void...arg0) {
		       		try {
		       			Connection connect = Utils.JsoupConnect(
		       					server.GetArticleUrl(id)
		       					);
		       			Connection.Response response = connect.execute(); 
		                if (connect.response().statusCode() == 200) {
		                    Document doc = response.parse();
		                    
		                    // Thumbnail, title and description are read only from the main content
		                    // block; when an element is missing, first() gives null and that null
		                    // is what the Utils helpers receive.
		                    Elements block = doc.select("div[id=dle-content]");
		                    thumb_url = Utils.FullUrl(
		                    		Utils.SoupGetAttr(block.select("img").first(), "src")
		                    		, "http://nowfilms.ru/"
		                    		);
		                    title = Utils.SoupGetText(block.select("h1").first());
		                    description = Utils.SoupGetText(block.select("div.full_r").first(), true);
		                    // Every article parsed here is marked as video content, whatever links
		                    // are found below.
		                    typeContent = MediaTypes.TypeContent.video;
                    
		                    
		                    Elements review_items = doc.select("div[id^=comment-id]");
		                    // The review adapter is created only when comment blocks exist;
		                    // comments with empty text are skipped, so the adapter can still end
		                    // up with an empty list.
		                    if (!review_items.isEmpty()) {
		                    	ArrayList<MediaReview> resultList = new ArrayList<MediaReview>();
		                    	for (Element item: review_items) {
		                    		MediaReview curItem = new MediaReview();
		                    		curItem.title = Utils.SoupGetText(item.select("a").first());
		                    		curItem.review = Utils.SoupGetText(item.select("div[id^=comm-id]").first());
		                    		if (!curItem.review.equals("")) {
		                    			resultList.add(curItem);
		                    		}
		                    	}
		                    	reviewAdapter = new MediaReviewAdapter(ctx, "", resultList, 0, null );
		                    }
		                    
		                    //add all urls in video list (string, which contains http://cdn.nowfilms.ru && flv)
		                    Pattern p = Pattern.compile("http\\:\\/\\/cdn\\.nowfilms\\.ru(.+?)flv", Pattern.MULTILINE);
		                    Matcher m = p.matcher(doc.html());
		                    while (m.find()) {
		                    	MediaElement curElement = new MediaElement();
		                    	curElement.URLContent = m.group();
		                    	curElement.filename = Utils.getFilenameFromUrl(curElement.URLContent);
		                    	Videos.Add(curElement);
		                    }
		                    
		                    //if find array with files
		                    String playlistUrl = Utils.substringPart(doc.html(), "\"file\":\"", "\"").trim();
		                    if (!playlistUrl.equals("")) {
		                    	// The value is a comma-separated list, so "a.mp4,b.mp4" gives two
		                    	// video elements, each named from its own URL.
		                    	String[] listFiles = playlistUrl.split(",");
		                    	for (int i=0; i<listFiles.length; i++) {
		                    		MediaElement curElement = new MediaElement();
			                    	curElement.URLContent = listFiles[i];
			                    	curElement.filename = Utils.getFilenameFromUrl(curElement.URLContent);
			                    	Videos.Add(curElement);
		                    	}
		                    }
		                    else {
		                    	// When no file list exists, the playlist address is taken from
		                    	// pl:"..." first and otherwise from pl=... up to the next quote.
		                    	playlistUrl = Utils.substringPart(doc.html(), "pl:\"", "\"").trim();
		                    	
		                    	if (playlistUrl.equals("")) {
		                    		playlistUrl = Utils.substringPart(doc.html(), "pl=", "\"").trim();
		                    	}
		                    	if (!playlistUrl.equals("")) {
		                    		String playlist = Utils.GetHTML(playlistUrl);
		                    		// A failed download or a response that is not JSON throws
		                    		// here, and the catch below turns that into PARSE_ERROR.
		                    		JSONObject json = new JSONObject(playlist);
		                    		
		                    		if (json.has("playlist") && !json.isNull("playlist")) {
		                        		JSONArray jsonList = json.getJSONArray("playlist");
		                        		for (int i=0; i<jsonList.length(); i++) {
		                        			JSONObject curObject = jsonList.getJSONObject(i);
		                        			// An entry with its own playlist is a group, such as a
		                        			// season, and each of its children is added with the
		                        			// group's comment as a prefix; an entry without one is
		                        			// a single file added with no prefix.
		                        			if (curObject.has("playlist") && !curObject.isNull("playlist")) {
		                        				JSONArray jsonSubList = curObject.getJSONArray("playlist");
		                        				String prefix = "";
		                        				if (curObject.has("comment") && !curObject.isNull("comment")) {
		                        					// Example: a plain-text group comment "Season 1"
		                        					// gives the prefix "Season 1.", so a child commented
		                        					// "Episode 2" whose file has the extension mp4 is
		                        					// named "Season 1.Episode 2.mp4".
		                        					prefix = Utils.Html2Text(curObject.getString("comment")) + ".";
		                        				}
		                        				for (int j=0; j<jsonSubList.length(); j++) {
		                        					AddToFiles(prefix, jsonSubList.getJSONObject(j));
			                        			}
		                        			}
		                        			else {
		                        				AddToFiles("", curObject);
		                        			}
		                        		}
		                    		}
		                    	}
		                    }
		                }
		                else {
		                	return MediaConstants.PARSE_ERROR;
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
        		case MediaConstants.PARSE_OK:
        		case MediaConstants.PARSE_ERROR:
        		// Through the default branch every result code, including an unexpected one,
        		// reaches AfterParce.
        		default:
        			loadArticleListener.AfterParce(result);
        			break;
        		}
	        }
		});
	}

	/**
	 * Builds a display name from the prefix, the entry's comment and the URL's extension, then
	 * files the element by that extension. Both "file" and "comment" are required, and a missing
	 * key throws JSONException to the caller.
	 */
	public void AddToFiles(String  prefix, JSONObject curObject ) throws JSONException {
		MediaElement curElement = new MediaElement();
		curElement.URLContent = curObject.getString("file");
		String ext = Utils.getExtension(curElement.URLContent);
		curElement.filename = prefix+Utils.Html2Text(curObject.getString("comment")) + "." + ext;
		
		// matches requires the whole extension to equal one of the listed names; an extension in
		// neither list, such as txt, is added nowhere.
		if (ext.matches("avi|mp4|ts|mt|divx|mov|vob|mkv|flv|3gp|wmv|mpg|swf|rm|mpeg4|iso")) {
			Videos.Add(curElement);
		}
		else if (ext.matches("mp3|flac|ogg|wma|aac|mmf|m4a|wav")) {
			Audio.Add(curElement);
		}
	}
}
