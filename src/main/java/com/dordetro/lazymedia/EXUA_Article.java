/*
 * Loads one ex.ua page into the article model and supplies a paged comment loader. Parse runs an
 * AsyncTask through RunParceTask, which reads the thumbnail, title, comment count, date and
 * description. It creates a MediaReviewAdapter wired to EXUA_OnParceListener when a reviews link
 * exists, and collects flv preview URLs from the raw HTML. It then sorts each file row into
 * Videos, Photos, Audio, Text, Application or Files by extension. The listener runs later, when
 * the review adapter calls it, and parses one comments URL on its own AsyncTask.
 */
package com.dordetro.lazymedia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaReview;
import com.dordetro.mediamodel.MediaReviewAdapter;
import com.dordetro.mediamodel.MediaStructure;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EXUA_Article  extends  MediaArticle{
	Context ctx;
	public EXUA_Article (Context _ctx, MediaStructure.Server _server, String _id) {		
		super(_server, _id);
		id = _id;
		ctx = _ctx;
	}
	
	/**
	 * Each call starts a new task for reviewAdapter.GetURL() and hands the result to
	 * ProcessingParse. The result is null on a non-200 status, when there are no comment cells, or
	 * on an exception; otherwise it holds one review per non-empty cell.
	 */
	MediaReviewAdapter.OnParceListener EXUA_OnParceListener = new MediaReviewAdapter.OnParceListener() {			
		@Override
		public void OnParce( final MediaReviewAdapter reviewAdapter) {			
			new AsyncTask<String, Void, ArrayList<MediaReview>>() {
				@Override
				protected void onPreExecute() {
					
				}
				
				@Override
				protected ArrayList<MediaReview> doInBackground(String... params) {					
					ArrayList<MediaReview> resultList = null;
					try {
						Connection connect = Utils.JsoupConnect(params[0]);
						Connection.Response response = connect.execute();
						if (connect.response().statusCode() == 200)
						{													
							Elements td =  response.parse().select("table.comment").select("td");									
							if (!td.isEmpty())
							{								
								resultList = new  ArrayList<MediaReview>();	
								for (Element item : td) {									
									if (!item.html().trim().equals("")) {
										MediaReview curItem = new MediaReview();								
										curItem.info = Utils.SoupGetText(item.select("span.modify_time").first()).replace(",", "").trim();
										// Commas are stripped from the timestamp, and the Russian
										// "no title" placeholder is removed, so untitled comments
										// get an empty title.
										curItem.title =  Utils.SoupGetText(item.select("b").first()).replace("нет заголовка", "").trim();
										curItem.review = Utils.SoupGetText(item.select("p").first()).trim();
										resultList.add(curItem);
									}
								}
							}
						}				
					} catch (Exception e) {
						e.printStackTrace();
					}
					return resultList;
				}
				
				@Override
				protected void onPostExecute(ArrayList<MediaReview> result) {				
					reviewAdapter.ProcessingParse(result);
				}
			}.execute(reviewAdapter.GetURL());
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void Parse(final MediaArticle.OnLoadArticle loadArticleListener) {
				
		RunParceTask(new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected Integer doInBackground(Void... params) {
				int result = MediaConstants.PARSE_OK;
				try {
					Connection connect = Utils
							.JsoupConnect(server.GetArticleUrl(id));
					Connection.Response response = connect.execute();					 
					if (connect.response().statusCode() != 200){
						return MediaConstants.PARSE_ERROR;
					}
					Document doc = response.parse();
					thumb_url = Utils.SoupGetAttr(doc.select("link[rel=image_src]").first(), "href");
					title = Utils.SoupGetAttr(doc.select("meta[name=title]").first(), "content");
					try {					
						// The comment count is the text after ':' in the view_comments link; a
						// missing link or non-numeric text falls into the catch and gives 0.
						comments = Integer.parseInt(Utils.substringAfter(Utils.SoupGetText(doc.select("a[href^=/view_comments]").first()), ':'));
					}catch (Exception e) {
						comments = 0;
					}
					info_short = Utils.SoupGetText(doc.select("span[class=modify_time]").first()).trim();
					// A leading comma is dropped by keeping only the text after the first comma.
					if (info_short.startsWith(",")){
						info_short = Utils.substringAfter(info_short, ',');
					}

					// Takes the paragraphs of the last cell containing an h1 and empties their
					// spans, so span text is left out. If no such cell exists, last() returns
					// null, the chain throws, and the catch returns PARSE_ERROR.
					Elements desc = doc.select("td:has(h1)").last().select("p");	
					if (!desc.isEmpty()) {
						desc.select("span").empty();
						for (Element p : desc) {
							description += p.text() + System.getProperty ("line.separator");
						}									
					}
					// Trims the joined paragraphs and removes non-breaking spaces.
					description = description.trim().replace("\u00A0", "");
					articleDefinition.Add("", info_short);
					String value =  Utils.SoupGetText(doc.select("a:contains(отзывов)").first());								
					if (!value.equals("")){
						// The review adapter gets a comments URL template ending in "?p={s}" and
						// the listener above; it is created only when a link containing the
						// reviews label is present.
						reviewAdapter = new MediaReviewAdapter(ctx, server.BaseURL + "view_comments/"+ id +"/?p={s}", null, 0, EXUA_OnParceListener);
					}
					ArrayList<String> flv = new ArrayList<String>();
					Pattern p = Pattern.compile("http\\:\\/\\/www\\.ex\\.ua\\/show(.+?)flv", Pattern.MULTILINE);
					Matcher  m = p.matcher(doc.html());	
					while (m.find()) {
						flv.add(m.group());
					}
					// Pairs the n-th video file with the n-th flv URL; with three video rows and
					// two URLs, the third row gets "".
					int flvIndex = 0;										
					Elements files =  doc.select("tr:has(img[src=/i/i_disk.jpg])");								
					// Starts at index 1, so the first matching row is skipped.
					for (int i = 1; i < files.size(); i++) {
						MediaElement curElement = new MediaElement();							
						Element item = files.get(i);
						Elements td = item.select("td");							
						// The thumbnail is the picture link's href, cut before '?'.
						curElement.URLThumb = Utils.substringTo(Utils.SoupGetAttr(td.select("a[id^=picture_]").first(), "href"),'?');
						// Only rows with at most four cells are read; a row with fewer than two
						// cells makes td.get(1) throw, which gives PARSE_ERROR for the whole
						// article.
						if (td.size() <= 4) {												
							Element a = td.get(1).select("a").first();
							curElement.id = Utils.SoupGetAttr(a, "href").replace("/get/", "");
							curElement.filename = Utils.SoupGetText(a);	
							curElement.URLContent = "http://ex.ua" + Utils.SoupGetAttr(a, "href");
							// Commas and spaces are removed before parsing, so "1,234 567" becomes
							// 1234567 bytes for ConvertBytes; unparsable text leaves the size
							// empty.
							String size =  Utils.SoupGetText(td.last().select("b").first()).replace(",", "").replace(" ","");
							try{
								curElement.filesize = Utils.ConvertBytes(Long.parseLong(size));
							}catch (Exception e) {
									curElement.filesize = "";
							}
							// The second paragraph is split on "<br />" tags. When the third part
							// has a comma, the text before it is the length and the text after the
							// next ':' is the format; otherwise the format is the text after the
							// first ':'.
							String[] parts =  td.last().select("p:eq(1)").first().html().split("<br />");
							if (parts.length >= 3){	
								if (parts[2].indexOf(",") > -1){
									curElement.length = Utils.substringTo(parts[2], ',');
									curElement.format =  Utils.substringAfter(Utils.substringAfter(parts[2], ','), ':');
								}else{
									curElement.format =  Utils.substringAfter(parts[2], ':');
								}
							}
							// The torrent link is relative and gets the host prefix only when
							// present.
							curElement.URLTorrent = Utils.SoupGetAttr(td.select("a[href*=torrent]").first(), "href");
							if (!curElement.URLTorrent.equals("")){
								curElement.URLTorrent = "http://ex.ua" + curElement.URLTorrent;
							}
							if (curElement.isValid()) {
								// A valid file without a '.' in its name is not added to any
								// group.
								int pos = curElement.filename.lastIndexOf('.');
								if (pos > -1) {
									String ext = curElement.filename.substring(pos+1).toLowerCase();
									// The extension is lower-cased and must match an alternative
									// in full, so "MKV" becomes video and "tar" falls through to
									// Files.
									if (ext.matches("avi|mp4|ts|mt|divx|mov|vob|mkv|flv|3gp|wmv|mpg|swf|rm|mpeg4|iso")) {										
										// Only video rows advance flvIndex, so photos and other
										// files do not shift the pairing.
										curElement.URLContentLite = flvIndex < flv.size() ? flv.get(flvIndex) : "";
										flvIndex++;
										Videos.Add(curElement);
									}
									else if (ext.matches("png|jpg|jpeg|bmp|tif|pcx|tga")) {
										Photos.Add(curElement);
									}
									else if (ext.matches("mp3|flac|ogg|wma|aac|mmf|m4a|wav")) {										
										Audio.Add(curElement);
									}
									else if (ext.matches("fb2|txt|doc|pdf|rtf|djvu|epub")) {										
										Text.Add(curElement);
									}
									else if (ext.matches("apk")) {										
										Application.Add(curElement);
									}
									else Files.Add(curElement);																						
								}
							}
						}
					}
				}
				catch (Exception e) {
					// Any failure, including a missing element in a file row, discards the rest of
					// the parse and reports PARSE_ERROR.
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}
				return result;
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
}
