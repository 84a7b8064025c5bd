/*
 * Loads one article page on a background task, scrapes its title, thumbnail, description,
 * info-table rows, vote counts, content type and photo links into inherited fields, and then
 * fetches the first folder listing. GetFiles turns any folder-listing document into either a list
 * of subfolders or a list of files and stores it in the inherited list matching the content type.
 * GetNextLevelList runs GetFiles again for a nested folder URL that GetURLFolder builds from the
 * server base URL, the article id and a folder value. When the page shows a comment count, a
 * MediaReviewAdapter is created whose listener fetches and parses the comments separately.
 */
package com.dordetro.lazymedia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaElement;
import com.dordetro.mediamodel.MediaReview;
import com.dordetro.mediamodel.MediaReviewAdapter;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FSUA_Article extends MediaArticle{
	Context ctx;
	MediaStructure.Server serverFSUA;
	public FSUA_Article(Context _ctx, MediaStructure.Server _server,String _id) {
		super(_server,_id);
		id = _id;
		serverFSUA = _server;
		ctx =_ctx;
		checkRealTypeContent = true;
	}

	/**
	 * Returns 0 in every path; parse failures surface as exceptions to the calling task, which
	 * maps them to PARSE_ERROR.
	 */
	public int GetFiles(Document doc, MediaTypes.TypeContent _typeContent) {

		MediaListFiles curMediaListFiles = new MediaArticle.MediaListFiles(_typeContent);
		// A level-up entry is added first only when IsRootList reports a nested listing, so it
		// sits at index 0 of that list.
		if(!IsRootList()) {
			MediaElement levelup = new MediaElement();
			levelup.typeRecord = MediaTypes.TypeFile.level_up;
			curMediaListFiles.Add(levelup);
		}
		Elements files = doc.select("li.folder");
		// Folder entries take precedence: if any li.folder exists, file entries in the same
		// document are not read.
		if(files.size()>0) {
			for(int i=0;i<files.size();i++) {
				Element curItem = files.get(i);
				MediaElement curElement = new MediaElement();
				String rel = Utils.SoupGetAttr(curItem.select("a.title").first(),"rel");
				curElement.typeRecord = MediaTypes.TypeFile.folder;
				// The rel value passed through Utils.OnlyNumber becomes the folder parameter, so
				// the new URL has the same shape as the one built for the first listing.
				curElement.folderURL = GetURLFolder(Utils.OnlyNumber(rel));
				curElement.folderTitle = curItem.select("a").first().text();
				// All three spans must exist; otherwise first() returns null, and the resulting
				// NullPointerException reaches the caller's catch, which reports PARSE_ERROR.
				curElement.folderDescription = curItem.select("span.material-size").first().text()
						+ " / " + curItem.select("span.material-details").first().text()
						+ " / " + curItem.select("span.material-date").first().text()+" ";
				curMediaListFiles.Add(curElement);
			}
		}else {
			files = doc.select("li.b-file-new");
			ArrayList<String>listMP4=null;
			// This test reads the typeContent field set by Parse, not the _typeContent argument,
			// so the playlist lookup follows the article's detected type.
			if(typeContent == MediaTypes.TypeContent.video){
				String js = Utils.GetHTML("http://cxz.to"+Utils.SoupGetAttr(doc.select("a.b-file-new__link-material").first(),"href"));
				// Collects, in page order, every download_url value inside the playlist block;
				// these are paired with file entries by index below.
				listMP4 = Utils.substringAllPart(Utils.substringPart(js, "playlist: [", "]"),"download_url: '","'");
			}
			for(int i=0;i<files.size();i++) {
				Element curItem = files.get(i);
				MediaElement curElement = new MediaElement();
				curElement.typeRecord = MediaTypes.TypeFile.file;
				curElement.URLContent ="http://cxz.to"+Utils.SoupGetAttr(curItem.select("a.b-file-new__link-material-download").first(),"href");
				// Pairing is by position: with 5 files and 3 playlist URLs, files 0 to 2 get a
				// lite URL and files 3 and 4 keep none.
				if(listMP4!=null && i<listMP4.size()){
					curElement.URLContentLite = Utils.FullUrl(listMP4.get(i), "http://cxz.to");
				}
				
				curElement.filename = Utils.getFilenameFromUrl(curElement.URLContent);
				curElement.filesize = Utils.SoupGetText(curItem.select("span.b-file-new__link-material-size").first());
				curMediaListFiles.Add(curElement);
			}
		}
		// Only the list for the given type is replaced; Photos and the other lists are left
		// unchanged.
		switch(_typeContent) {
		case video:Videos = curMediaListFiles;break;
		case audio:Audio = curMediaListFiles;break;
		case text:Text = curMediaListFiles;break;
		case application:Application = curMediaListFiles;break;
		case unknow:Files = curMediaListFiles;break;
		}
		return 0;
	}

	/**
	 * The scraping runs in an AsyncTask started through RunParceTask; the listener receives
	 * PARSE_OK or PARSE_ERROR on the UI thread.
	 */
	@Override
	public void Parse(final OnLoadArticle loadArticleListener) {
		AsyncTask<Void, Void, Integer> curTask  = new AsyncTask<Void, Void, Integer>() {
			

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					String articleUrl = server.GetArticleUrl(id);
					Connection connect = Utils.JsoupConnect(articleUrl);
					Connection.Response response = connect.execute();
					if(connect.response().statusCode()!=200)return MediaConstants.PARSE_ERROR;
					Document doc = response.parse();
					// Inline comment bodies are removed from the document, and the adapter built
					// from the article URL loads them later through FSUA_OnParceListener.
					if(!doc.select("p.b-item-material-comments__count").isEmpty()) {
						Elements review = doc.select("div.b-item-material-comments__content");
						review.remove();
						reviewAdapter = new MediaReviewAdapter(ctx, articleUrl,null,0,FSUA_OnParceListener);
					}					
					Elements body = doc.select("div.l-tab-item-content.m-themed");
					thumb_url = Utils.SoupGetAttr(doc.select("link[rel=image_src]").first(),"href");
					title =  Utils.SoupGetText(body.select("div.b-tab-item__title-inner span").first());
					try {
						// A count shown as "(12)" loses its brackets and parses to 12; a missing
						// element or non-numeric text leaves 0.
						comments = Integer.parseInt(Utils.SoupGetText(body.select("p.reviews-count").first()).replace("(", "").replace(")", ""));
					}catch(Exception e) {comments=0;}
					description = Utils.SoupGetText(body.select("p.item-decription").first());
					Elements adef = body.select("div.item-info tr");
					// Row 0 of the info table is skipped, and rows with fewer than two cells add
					// nothing.
					int i=1;
					for(;i<adef.size();i++) {
						Elements td = adef.get(i).select("td");
						if(td.size()>=2)  articleDefinition.Add( td.get(0).text(),td.get(1).text());
					}
					String rating = Utils.SoupGetText(body.select("div.b-tab-item__vote-value.m-tab-item__vote-value_type_yes").first());
					// Empty or "0" vote counts are not added to the definition list.
					if(!rating.equals("") && !rating.equals("0")) articleDefinition.Add( "Нравится:",rating);
					rating = Utils.SoupGetText(body.select("div.b-tab-item__vote-value.m-tab-item__vote-value_type_no").first());
					if(!rating.equals("") && !rating.equals("0")) articleDefinition.Add( "Не нравится:",rating);
					// The type comes from the selected header menu link; the first substring that
					// matches, in the order video, audio, texts, games, wins, and no match leaves
					// unknow.
					typeContent = MediaTypes.TypeContent.unknow;
					String typeC = Utils.SoupGetAttr(doc.select("a.m-header__menu-section-link_state_selected").first(),"href");
					if(typeC.contains("video")) typeContent = MediaTypes.TypeContent.video;
					else if(typeC.contains("audio"))typeContent = MediaTypes.TypeContent.audio;
					else if(typeC.contains("texts"))typeContent = MediaTypes.TypeContent.text;
					else if(typeC.contains("games"))typeContent = MediaTypes.TypeContent.application;
					Elements photos = doc.select("a.item[href=#]");
					// The first photo link is skipped; each remaining rel value serves as both
					// content and thumbnail URL and is kept only if isValid passes.
					for(i=1;i<photos.size();i++) {
						MediaElement curElement = new MediaElement();
						curElement.URLContent = Utils.SoupGetAttr(photos.get(i),"rel");
						curElement.URLThumb=curElement.URLContent;
						if(curElement.isValid())Photos.Add(curElement);
					}
					// The first listing uses an empty folder value, and the history stack is
					// seeded with that URL before it is fetched.
					String listFilesURL = GetURLFolder(""); 
					InitHistoryStack(listFilesURL);
					Connection connect_folder = Jsoup.connect(listFilesURL);
					Connection.Response response_folder = connect_folder.execute();
					// A non-200 folder response leaves the file lists unset, yet the task still
					// returns PARSE_OK.
					if(connect_folder.response().statusCode()==200) {
						Document folder = response_folder.parse();
						GetFiles(folder,typeContent);
					}
				}catch(Exception e) {e.printStackTrace();return MediaConstants.PARSE_ERROR;}
				return MediaConstants.PARSE_OK;
			}

			@Override
			protected void onPostExecute(Integer result) {
				switch(result) {
				case MediaConstants.PARSE_OK:;
				}
				loadArticleListener.AfterParce(result);
			}
		};
		RunParceTask(curTask);
	}
	/**
	 * Fetches and parses only the first page of comments; for any later page, doInBackground
	 * returns null, which is passed to ProcessingParse.
	 */
	@SuppressLint("NewApi")
	MediaReviewAdapter.OnParceListener FSUA_OnParceListener = new MediaReviewAdapter.OnParceListener() {
		public void OnParce(final MediaReviewAdapter reviewAdapter){
			AsyncTask<String, Void, ArrayList<MediaReview>> curTask = new AsyncTask<String, Void, ArrayList<MediaReview>>() {

				@Override
				protected void onPreExecute() {
					
				}

				@Override
				protected ArrayList<MediaReview> doInBackground(String... params) {
					ArrayList<MediaReview> resultList=null;
					if(reviewAdapter.isFirstPage()){
						try {
							Connection connect = Utils.JsoupConnect(params[0]);
							Connection.Response response = connect.execute();
							// A non-200 status or an IOException also yields null.
							if(connect.response().statusCode()==200) {
								Elements items = response.parse().select("div.b-item-material-comments__item-right");
								resultList = new ArrayList<MediaReview>();
								for (Element item : items) {
									MediaReview curItem = new MediaReview();
									curItem.info = Utils.SoupGetText(item.select("div.b-item-material-comments__item-time").first()).trim();
									curItem.review = Utils.SoupGetText(item.select("div.b-item-material-comments__item-text").first()).trim();
									
									resultList.add(curItem);
								}
								return resultList;
							}
							
						} catch (IOException e) {
							e.printStackTrace();			
						}
					}
					return resultList;
				}

				@Override
				protected void onPostExecute(ArrayList<MediaReview> result) {
					reviewAdapter.ProcessingParse(result);
				
				}
			};
			final String url = reviewAdapter.GetURL();
		      // From Honeycomb on, the thread-pool executor lets this fetch run alongside other
		      // AsyncTasks instead of queuing behind them on the default serial executor.
		      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    		 curTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
		      }else{
		    	  curTask.execute(url);
		      }
		}
	};
	/**
	 * The superclass runs its part first, then this fetches the given URL and re-runs GetFiles
	 * with the given type; result codes match those of Parse.
	 */
	public void GetNextLevelList(final int position,final String prevFolderStr,final boolean addToStack,final String url,final MediaTypes.TypeContent _typeContent,final OnLoadListMedia loadListMediaListener){
		super.GetNextLevelList(position,prevFolderStr,addToStack,url,_typeContent,loadListMediaListener);
	   new AsyncTask<Void, Void, Integer>() {
			

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					Connection connect_folder = Utils.JsoupConnect(url);
					Connection.Response response_folder = connect_folder.execute();
					if(connect_folder.response().statusCode()!=200)return MediaConstants.PARSE_ERROR;
					Document folder = response_folder.parse();
					GetFiles(folder,_typeContent);
				}catch(Exception e) {
					e.printStackTrace();
					return MediaConstants.PARSE_ERROR;
				}
				return MediaConstants.PARSE_OK;
			}

			@Override
			protected void onPostExecute(Integer result) {
				loadListMediaListener.AfterParce(result);							
			}
		}.execute();
	}
	public String GetURLFolder(String folder) {
		// With BaseURL "B", id "X" and folder "7", the result is
		// "BX?ajax&id=X&download=1&view=1&blocked=0&folder_quality=null&folder_lang=null&folder_translate=null&folder=7".
		return serverFSUA.BaseURL+""+id+"?ajax&id="+id+"&download=1&view=1&blocked=0&folder_quality=null&folder_lang=null&folder_translate=null&folder="+folder;
	}
	
}
