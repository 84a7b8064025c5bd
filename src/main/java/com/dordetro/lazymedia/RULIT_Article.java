/*
 * Loads one article page from its server in a background AsyncTask and fills in the title,
 * thumbnail, description and labelled key/value details. It collects every "http:" mp3 link found
 * anywhere in the page HTML as audio. If the page has a download button, it also follows that page
 * to collect text file links. A non-200 status or an exception on the main page gives PARSE_ERROR.
 * A failure on the download page is only logged, and the article still reports PARSE_OK. The
 * result reaches the listener on the UI thread.
 */
package com.dordetro.lazymedia;

import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RULIT_Article extends MediaArticle {

	public RULIT_Article(MediaStructure.Server _server, String _id) {
		super(_server, _id);
		// Sets id again after the superclass constructor.
		id = _id;
	}	
	
	@Override
	public void Parse(final MediaArticle.OnLoadArticle loadArticleListener){
		RunParceTask(new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Integer doInBackground(Void... params) {
				try {

					Connection connect = Utils.JsoupConnect(server.GetArticleUrl(id));
					Connection.Response response =  connect.execute();
					if(connect.response().statusCode() != 200)
							return MediaConstants.PARSE_ERROR;
					else {
						Document doc = response.parse();

						title = Utils.SoupGetText(doc.select("div[id=program_info_title]").first());
						thumb_url = Utils.SoupGetAttr(doc.select("table[class=program] img").first(), "src");
						description = Utils.SoupGetText(doc.select("td[id=program_desc] p").first()).trim();
						typeContent = MediaTypes.TypeContent.text;

						Elements adef =  doc.select("span[id=program_info]");
						String key = "";
						String value = ""; 
						for(Element item:adef) {
							key = Utils.SoupGetText(item).trim();
							// The key is the whole span text, link text included. The value is the
							// link text with newlines removed, or the date span text when there is
							// no link text.
							value = Utils.SoupGetText(item.select("a").first()).trim().replace("\n", "");
							
							if(value.equals(""))
								value = Utils.SoupGetText(item.select("span.date_value").first());

							// A pair is kept only when the key is non-empty and the value has at
							// least 3 characters.
							if(!key.equals("") && value.length()>=3) {
								articleDefinition.Add(key, value);
							}
						}
						
						// Non-greedy, so each match ends at the first ".mp3", and it cannot run past a
						// quote, space or tag into another link. Only "http:" links match. Files are
						// named "title 0.mp3", "title 1.mp3", and so on.
						Pattern p = Pattern.compile("http\\:([^\"'\\s<>]+?)\\.mp3", Pattern.MULTILINE);
						Matcher m = p.matcher(doc.html());
						
						int i = 0;
						while (m.find()) {
							MediaElement curElement = new MediaElement();
							curElement.id = id;
							curElement.filename = title+" "+i+".mp3";
							// group() is the whole match, so "http:" and ".mp3" are included in
							// the URL.
							curElement.URLContent = m.group();
							Audio.Add(curElement);
							i++;
						}
						
						String downloads = Utils.SoupGetAttr(doc.select("a:has(img[src$=button-download.gif])").first(), "href");
						if(!downloads.equals("")) {
							try {
								connect = Utils.JsoupConnect(downloads);
								response =  connect.execute();
								if(response.statusCode() == 200) {
									doc = response.parse();
									Elements urls =  doc.select("a[href*=html?t]:has(span.download)");
									for(Element item:urls) {
										String url =  Utils.SoupGetAttr(item, "href");
										MediaElement curElement = new MediaElement();
										// id keeps the link as it was on the page, before the
										// redirect is resolved.
										curElement.id = url;
										url = Utils.GetRedirectURL(url, "");
										// Only links whose resolved URL lacks "&out=" are added to
										// Text.
										if(!url.contains("&out=")) {
											curElement.filename = Utils.getFilenameFromUrl(url);
											Text.Add(curElement);
										}
										curElement.URLContent = url;
									}
								}

							}catch(IOException e){
								e.printStackTrace();
							}
						}
						
					}
				}catch(Exception e) {
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}
				return MediaConstants.PARSE_OK;
			}
			@Override
			protected void onPostExecute(Integer result) {
				// Every result code, error or not, goes to the listener.
				switch(result){
					default :
						loadArticleListener.AfterParce(result);
						break;
				}
			}
		});
	}
}
