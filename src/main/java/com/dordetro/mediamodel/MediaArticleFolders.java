/*
 * Keeps an article's media as a tree of folders, and the folder the user is in decides the flat
 * list that is shown. ProcessEmbeds sorts embed URLs into the root folder by substring: some
 * become files at once, others become folders that hold a listener and a URL and are fetched only
 * when opened. GetNextLevelList moves currentDir on an AsyncTask, either up to folderParent or
 * down into a child, and loads and caches a lazy child the first time it is opened.
 * BuildStructureFiles then rebuilds Videos from currentDir on the UI thread. dirs and currentDir
 * are the state that all of these read and change.
 */
package com.dordetro.mediamodel;

import android.os.AsyncTask;
import android.util.Log;

import com.dordetro.lazymedia.Utils;
import com.dordetro.mediamodel.MediaTypes.TypeContent;
import com.dordetro.mediamodel.MediaTypes.TypeFile;
import com.dordetro.mediamodel.MediaTypes.TypeLink;

import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MediaArticleFolders extends MediaArticle {
	public final static String HTTP="http";
	public final static String MP4="mp4";

  public static final String REGEXP_EMBED_YOUTUBE="embed[src~=.+(youtube).+]";
  public static final String REGEXP_EMBED_SOURCES="iframe[src~=.+(youtube|/vk|sibnet|tvc|videokub|dailymotion|moviki).+]";
  public static final String REGEXP_EMBED_RTDRU="object[data~=.+(rtdru.rt|doc.rt).+] param[name=flashvars]";

  public MediaArticleFolders(MediaStructure.Server _server, String _id) {
    super(_server,  _id);
  }

	/**
	 * Pairs an embed's display title with its URL as input for ProcessEmbeds, which replaces an
	 * empty title with a numbered one.
	 */
	public class MediaElementEmbedItem {
		String title;
		String embedUrl;
		public MediaElementEmbedItem(String _title, String _embedUrl) {
			this.title=_title;
			this.embedUrl=_embedUrl;
		}
	} 
	
  /**
   * One level of the tree. A null folderParent marks the root, and IsRootList depends on that;
   * Files keeps insertion order, which is both the display order and the index space
   * GetNextLevelList uses.
   */
  public class MediaElementFolder {
    public MediaElementFolder folderParent = null;
    public ArrayList<MediaElementFolderItem> Files=new ArrayList<MediaElementFolderItem>();
    public MediaElementFolder() {
      folderParent=null;
    }
    public void AddLevelUp() {
      MediaElementFolderItem newItem=new MediaElementFolderItem();
      newItem.typeRecord= TypeFile.level_up;
      Files.add(newItem);
    }    
    /**
     * Adds a lazy folder: dirNext stays null, so the first open in GetNextLevelList calls
     * _providerListener.GetData(_listenerURL) and caches what it returns.
     */
    public void AddFolder(String _title, String _description, 
                          String _listenerURL, MediaElementProviderListener _providerListener) {
      MediaElementFolderItem newItem=new MediaElementFolderItem();
      newItem.typeRecord= TypeFile.folder;
      newItem.folderTitle=_title;
      newItem.folderDescription=_description;
      newItem.listenerURL=_listenerURL;
      newItem.providerListener=_providerListener;
      newItem.dirNext=null;
      Files.add(newItem);
    }
    /**
     * Adds a folder with a ready subtree; _dirNext's folderParent is left as the caller set it,
     * and IsRootList reads it after navigating in.
     */
    public void AddFolder(String _title, String _description, MediaElementFolder _dirNext) {
      MediaElementFolderItem newItem=new MediaElementFolderItem();
      newItem.typeRecord= TypeFile.folder;
      newItem.folderTitle=_title;
      newItem.folderDescription=_description;
      newItem.dirNext=_dirNext;
      Files.add(newItem);
    }
    /**
     * Adds a playable file item; the loaders below pass empty strings for the values a source does
     * not supply.
     */
    public void AddFile(String _filename, String _filesize, 
                        String _format, String _length,
                        String _URLContent, String _URLContentLite, 
                        String _URLContentTorrent, TypeLink _typeLink) {
      MediaElementFolderItem newItem=new MediaElementFolderItem();
      newItem.typeRecord= TypeFile.file;      
      newItem.typeLink=_typeLink;      
      
      newItem.filename=_filename;
      newItem.filesize=_filesize;
      newItem.format=_format;
      
      newItem.length=_length;
      newItem.URLContent=_URLContent;
      newItem.URLContentLite=_URLContentLite;
      newItem.URLTorrent=_URLContentTorrent;
      Files.add(newItem);       
    }

    /**
     * Copies every element of mediaFiles.Files into this folder as a file, in list order.
     */
    public void AddFile(MediaListFiles mediaFiles) {
    	MediaElement cur;
    	for (int i=0;i<mediaFiles.Files.size();i++) {
    		cur=mediaFiles.Files.get(i);
        AddFile(cur.filename,cur.filesize,cur.format,cur.length,cur.URLContent,cur.URLContentLite,cur.URLTorrent,cur.typeLink);
    		
    	}
    }
    
    /**
     * A null argument adds nothing, so callers can pass the result of a lookup that found nothing.
     */
    public void AddFile(MediaElement mediaElement) {
    	if (mediaElement != null) {
        AddFile(mediaElement.filename,mediaElement.filesize,mediaElement.format,mediaElement.length,mediaElement.URLContent,mediaElement.URLContentLite,mediaElement.URLTorrent,mediaElement.typeLink);
      }
    }
  }

  /**
   * Root of the tree; currentDir is the folder now shown and starts at the root, and SetRoot
   * replaces both together.
   */
  public MediaElementFolder dirs=new MediaElementFolder();
  public MediaElementFolder currentDir=dirs;

  /**
   * A list entry that can lead further: dirNext is a loaded or prebuilt child, while listenerURL
   * and providerListener describe a child that is not loaded yet.
   */
  public class MediaElementFolderItem extends MediaElement {
    public MediaElementFolder dirNext=null;
    public String listenerURL=null;
    public MediaElementProviderListener providerListener=null;
  }


  public void SetRoot(MediaElementFolder root) {
    dirs=root;
    currentDir=dirs;
  }

  /**
   * GetData runs on the AsyncTask's background thread; a null return leaves navigation where it
   * was.
   */
  public interface MediaElementProviderListener { //listener for load folder and files by url
    public MediaElementFolder GetData(String URL);
  }

  /**
   * Turns each embed into root entries, choosing by the first matching substring in the order
   * "/vk", "youtube", "sibnet", "tvc", "videokub", "dailymotion", with a separate "moviki" check
   * after that chain. Entries go into dirs, not currentDir. An untitled embed gets prefixTitle
   * plus a counter that grows only for untitled ones, so prefix "Film" with titles "", "Trailer",
   * "" gives "Film 1", "Trailer", "Film 2".
   */
  public void ProcessEmbeds(String prefixTitle, ArrayList<MediaElementEmbedItem> listEmbed) {
  	int it=1;    
    String embedTitle;
    String embedUrl;
  	// These listeners only forward to this instance's loaders, so each fetch waits until its
  	// folder is opened.
  	MediaElementProviderListener vkListener=new MediaElementProviderListener() {
      public MediaElementFolder GetData(String URL) {
          return GetDataVK(URL);
      }
    };

    MediaElementProviderListener sibnetListener=new MediaElementProviderListener() {
      public MediaElementFolder GetData(String URL) {
          return GetDataSibnet(URL);
      }
    };

    MediaElementProviderListener dailymotionListener=new MediaElementProviderListener() {
      public MediaElementFolder GetData(String URL) {
          return GetDataDailymotion(URL);
      }
    };


    for (int i=0;i<listEmbed.size();i++){
  	  embedTitle=listEmbed.get(i).title;
  	  if (embedTitle.equals("")){
  		  embedTitle=prefixTitle+" "+(it++);    		  
  	  }
  	  embedUrl=listEmbed.get(i).embedUrl;
  	  // The vk, sibnet and dailymotion branches only add a folder, and no request is made here.
  	  if (embedUrl.contains("/vk")) {
  		  dirs.AddFolder(embedTitle,"Источник: vkontakte", embedUrl,vkListener);            		  
  	  } else
  		if (embedUrl.contains("youtube")) {
  			
  		  // YouTube, tvc, videokub and moviki URLs are resolved right here during ProcessEmbeds
  		  // and added as files; an empty list or a null element adds nothing.
  		  ArrayList<MediaElement> youtubeLink=Utils.GetYoutubeMediaElement(embedUrl);
        if (youtubeLink.size()>0) {
        	MediaListFiles mediaFile=new MediaListFiles(TypeContent.video);
        	mediaFile.AddAll(youtubeLink);
        	dirs.AddFile(mediaFile);
        }
  		} else
  	    if (embedUrl.contains("sibnet")) {
  		    dirs.AddFolder(embedTitle,"Источник: sibnet", embedUrl,sibnetListener);

  	    } else
	      if (embedUrl.contains("tvc")) {
            MediaElement tvcMediaElement=GetTvcruEmbed(embedTitle,embedUrl);
            if (tvcMediaElement!=null){
  	          dirs.AddFile(tvcMediaElement);
  	        }            		  
	      } else
	        if (embedUrl.contains("videokub")) {
	        	MediaElement videokubMediaElement=GetVideokubEmbed(embedUrl);
            if (videokubMediaElement!=null) {
  	          dirs.AddFile(videokubMediaElement);
  	        }            		  
          } else
	        if (embedUrl.contains("dailymotion")) {
	          dirs.AddFolder(embedTitle,"Источник: dailymotion", embedUrl,dailymotionListener);
          }
  	    if (embedUrl.contains("moviki")) {
    	    ArrayList<MediaElement> movikiLink=GetMovikiMediaElement(prefixTitle,embedUrl);
    	    if (movikiLink.size()>0) {
              MediaListFiles mediaFile=new MediaListFiles(TypeContent.video);
              mediaFile.AddAll(movikiLink);
              dirs.AddFile(mediaFile);
            }
    	  }            		  
  	  }    
  }

  /**
   * Rebuilds Videos from currentDir. For a non-root folder a level_up row goes first, so Files
   * index i appears at row i+1, and GetNextLevelList undoes that shift. Each item is copied into a
   * plain MediaElement, so dirNext, listenerURL and providerListener stay only in the tree.
   */
  public void BuildStructureFiles() {
  	Videos.Clear();
  	if (IsRootList()==false) {
  	  MediaElement root=new MediaElement();
      root.typeRecord=TypeFile.level_up;
  	  Videos.Add(root);
    }
  	MediaElement curElement;
  	MediaElement source;
  	for (int i=0;i<currentDir.Files.size();i++) {
  	  source=currentDir.Files.get(i);	
  	  curElement=new MediaElement();
  	  curElement.typeRecord=source.typeRecord;
  	  curElement.typeLink=source.typeLink;
  	  curElement.folderURL=source.folderURL;
  	  curElement.folderTitle=source.folderTitle;
  	  curElement.folderDescription=source.folderDescription;
  	  curElement.filename=source.filename;
  	  curElement.filesize=source.filesize;
  	  curElement.format=source.format;
  	  curElement.length=source.length;
  	  curElement.URLContent=source.URLContent;
  	  curElement.URLContentLite=source.URLContentLite;
  	  curElement.URLTorrent=source.URLTorrent;
  	  Videos.Add(curElement);
  	}
  }
   
  @Override
  public boolean IsRootList() {
  	return (currentDir.folderParent==null);
  }
  
  @Override
  public void GetNextLevelList(final int position, final String prevFolderStr, final boolean addToStack, final String url,
                               final TypeContent _typeContent, final OnLoadListMedia loadListMediaListener) {

    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(final Void... params) {
        // In a non-root list, row 0 is the level-up row that BuildStructureFiles inserted, so
        // choosing it moves to the parent.
        if  ((IsRootList()==false) && (position==0)) {
          if (currentDir.folderParent!=null) {
            currentDir=currentDir.folderParent;
          }
        } else {
          // Turns a list row back into a Files index: in a non-root folder, row 3 is index 2; at
          // the root, row 3 is index 3.
          int posList;
          posList=position;
          if (IsRootList()==false) {
            posList--;
          }

          MediaElementFolderItem curItem=currentDir.Files.get(posList);
          if (curItem.dirNext!=null) {
            currentDir=curItem.dirNext;
          } else {
            // On the first open of a lazy folder, the fetched folder is linked to its parent for
            // the way back and stored in dirNext, so later opens reuse it without another request.
            // A null result leaves currentDir unchanged.
            if (curItem.providerListener!=null) {
              MediaElementFolder folder=curItem.providerListener.GetData(curItem.listenerURL);
              if (folder!=null) {
                folder.folderParent=currentDir;
                curItem.dirNext=folder;
                currentDir=folder;
              }
            }
          }
        }        
        return false;
  }

      @Override
      protected void onPostExecute(final Boolean result) {
        // Runs on the UI thread after the background step and reports PARSE_OK whatever the
        // navigation did.
        BuildStructureFiles();
        loadListMediaListener.AfterParce(MediaConstants.PARSE_OK);
      }
    }.execute();
  }
  
  @Override
  public String GetRootLevelUpList() {
  	return "";
  }
  
  /**
   * Reads the first flashvars param and adds one file for each non-empty url240, url360, url480
   * and url720 value, in that order. The extension is .flv when no_flv equals "0" and .mp4
   * otherwise, so title "Clip" with no_flv=1 names the 480 entry "Clip.480.mp4". If the request or
   * parsing fails, an empty folder comes back instead of null, so GetNextLevelList still enters
   * it.
   */
  public MediaElementFolder GetDataVK(String URL) {
	
    MediaElementFolder result=new MediaElementFolder();
    String flashvars=""; //param[name=flashvars] -> value
    String title="";
    String ext="";
    String duration="";
	  String file="";
    try{
      Connection connectOld=Utils.JsoupConnect(URL);
      Connection.Response responseOld=connectOld.execute();
      if (connectOld.response().statusCode()==200) {
        Element videoinfo=responseOld.parse().select("param[name=flashvars]").first();
        flashvars=Utils.SoupGetAttr(videoinfo,"value");
        title=Utils.substringPart(flashvars,"md_title=","&");
        if (Utils.substringPart(flashvars,"no_flv=","&").equals("0")){
      	  ext=".".concat("flv");
        } else {
      	  ext=".".concat(MP4);
        }
          // A missing or non-numeric duration makes parseInt throw; the catch keeps the files but
          // leaves their length empty.
          try {
        	duration=Utils.GetFormattedTime(Integer.parseInt(Utils.substringPart(flashvars,"duration=","&")));
          } catch (Exception e) {
        	// no usable duration, keep it empty
          }
        Log.w("VK FLASHVARS",title+":"+ext+":"+duration);
        file=Utils.substringPart(flashvars,"url240=","&");
    	  if (!file.equals("")){
  	        result.AddFile(title.concat(".240").concat(ext),"","240p",duration,file,"","",TypeLink.file_link);
    	  }
  	    file=Utils.substringPart(flashvars,"url360=","&");
    	  if (!file.equals("")){
  	        result.AddFile(title.concat(".360").concat(ext),"","360p",duration,file,"","",TypeLink.file_link);
    	  }
  	    file=Utils.substringPart(flashvars,"url480=","&");
    	  if (!file.equals("")){
  	        result.AddFile(title.concat(".480").concat(ext),"","480p",duration,file,"","",TypeLink.file_link);
    	  }
  	    file=Utils.substringPart(flashvars,"url720=","&");
    	  if (!file.equals("")){
  	        result.AddFile(title.concat(".720").concat(ext),"","720p",duration,file,"","",TypeLink.file_link);
    	  } 
        }
      } catch(Exception e){
        e.printStackTrace();
      }
    return  result;
  }

  /**
   * Returns null unless the page has a non-empty 'file' value, and a null result keeps the user in
   * the current folder. The title is the h1 text plus the URL's extension, or the file name from
   * the URL when the h1 text is empty; size and time come from the td.video_size and td.video_time
   * cells.
   */
  public MediaElementFolder GetDataSibnet(String URL) {
    MediaElementFolder result=null;
    try {
      Connection connect = Utils.JsoupConnect(URL);
      connect.followRedirects(true);

      org.jsoup.Connection.Response response_sibnet = connect.execute();

      if (connect.response().statusCode() == 200) {
        Document body = response_sibnet.parse();
        String urlContent = Utils.substringPart(body.html(), "'file' : '", "'").trim();
        if (!(urlContent.equals(""))) {
          result=new MediaElementFolder();
          String title = Utils.SoupGetText(body.select("h1").first());
          if (title.equals("")) {
            title = Utils.getFilenameFromUrl(urlContent);
          } else {
            title = title + "." + Utils.getExtension(urlContent);
          }
          result.AddFile(title, Utils.SoupGetText(body.select("td.video_size").first()), "",
                           Utils.SoupGetText(body.select("td.video_time").first()), urlContent, "", "", TypeLink.file_link);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  	return  result;
  }

  /*
  The video id is taken from meta[property=og:video] (content, between "video/" and "?"),
  the embed page then holds a "var info = {...}" object with the stream_h264_*_url links.
   */

  public MediaElementFolder GetDataDailymotion(String url) {
    // When an og:video meta tag is present, the id between "video/" and "?" selects the embed page
    // to read; otherwise the fetched page itself is used. The text after "var info = {" up to the
    // next "}" is wrapped back into a JSON object, and each stream key is added only if it is
    // present and starts with "http", in the order LD, HQ, HD720, HD1080. result is created before
    // parsing, so a JSON error returns an empty folder, while a failed request returns null.
    MediaElementFolder result=null;
    String sourceHTML;
    String foldercode;
    String folderURL;
    String json;
    try {
      Connection connect = Utils.JsoupConnect(url);
      connect.followRedirects(true);

      org.jsoup.Connection.Response response_dailymotion = connect.execute();

      if (connect.response().statusCode() == 200) {
        Document body = response_dailymotion.parse();
        foldercode=Utils.SoupGetAttr(body.select("meta[property=og:video").first(),"content");
        if (!(foldercode.equals(""))) {
          foldercode=Utils.substringPart(foldercode,"video/","?");
          folderURL="http://www.dailymotion.com/embed/video/"+foldercode;
          sourceHTML=Utils.GetHTML(folderURL);
        } else {
          sourceHTML=body.html();
        }
        json="{"+Utils.substringPart(sourceHTML,"var info = {","}").trim()+"}}";
        result=new MediaElementFolder();
        JSONObject jsonObject = new JSONObject(json);
        String title=jsonObject.getString("title");
        if ((jsonObject.has("stream_h264_ld_url")) && (jsonObject.getString("stream_h264_ld_url").startsWith(HTTP)))  {
          result.AddFile(title+".LD."+MP4,"","LD","",jsonObject.getString("stream_h264_ld_url"),"","",TypeLink.file_link);
        }
        if ((jsonObject.has("stream_h264_hq_url")) && (jsonObject.getString("stream_h264_hq_url").startsWith(HTTP))) {
          result.AddFile(title+".HQ."+MP4,"","HQ","",jsonObject.getString("stream_h264_hq_url"),"","",TypeLink.file_link);
        }
        if ((jsonObject.has("stream_h264_hd_url")) && (jsonObject.getString("stream_h264_hd_url").startsWith(HTTP))) {
          result.AddFile(title+".HD720."+MP4,"","HD720","",jsonObject.getString("stream_h264_hd_url"),"","",TypeLink.file_link);
        }
        if ((jsonObject.has("stream_h264_hd1080_url")) && (jsonObject.getString("stream_h264_hd1080_url").startsWith(HTTP))) {
          result.AddFile(title+".HD1080."+MP4,"","HD1080","",jsonObject.getString("stream_h264_hd1080_url"),"","",TypeLink.file_link);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return  result;
  }

  
  /**
   * Returns an empty list on failure, never null. With no div#playlist items, the page's own
   * video_url gives one entry named title plus ".mp4". Otherwise each item's link title names it,
   * and its get('...') URL, cut by Utils.substringTo at '?', is fetched for its video_url. Only
   * filename and URLContent are set.
   */
  public ArrayList<MediaElement> GetMovikiMediaElement(String title,String embedUrl) {
  	ArrayList<MediaElement> result=new ArrayList<MediaElement>();
    String movikiUrl;
    String movikiItemTitle;
    MediaElement item;
    String videoUrl;
		try{
	    Connection connect=Utils.JsoupConnect(embedUrl);
	    connect.followRedirects(true);
	    org.jsoup.Connection.Response response=connect.execute();
           
	    if (connect.response().statusCode()==200)  {
         Document body=response.parse();
         Elements elementsMoviki=body.select("div[id=playlist] li");
         if (elementsMoviki.isEmpty()) {
        	videoUrl=Utils.substringPart(body.html(),"video_url: '","'").trim();
        	if (!(videoUrl.equals(""))) {
        	  item=new MediaElement();
        	  item.filename=title.concat(".").concat(MP4);
        	  item.URLContent=videoUrl;
        	  result.add(item);
        	}
        } else {
    	  for (int i=0;i<elementsMoviki.size();i++){
    		movikiItemTitle=Utils.SoupGetAttr(elementsMoviki.get(i).select("a").first(),"title");
            // Each playlist entry has its own try, so one failing entry is skipped and the others
            // still load.
            try {
              movikiUrl=Utils.substringTo(Utils.substringPart(elementsMoviki.get(i).html(),"get('","'").trim(),'?');
              connect=Utils.JsoupConnect(movikiUrl);
              connect.followRedirects(true);
    	      response=connect.execute();
        	  if (connect.response().statusCode()==200)  {
        	    body=response.parse();
                videoUrl=Utils.substringPart(body.html(),"video_url: '","'").trim();
        	    if (!(videoUrl.equals(""))) {
        	      item=new MediaElement();
        	      item.filename=movikiItemTitle.concat(".").concat(MP4);
        	      item.URLContent=videoUrl;
        	      result.add(item);
        	    }
        	  }
            } catch (Exception e) {
        	   e.printStackTrace();
            }
          }
        }
       }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
  }
}
