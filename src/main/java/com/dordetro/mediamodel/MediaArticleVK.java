/*
 * Builds the playable video list for an article whose media sits in embedded VK players.
 * GetNextLevelList records the folder path and the URL history, then runs BuildStructureFiles on a
 * background AsyncTask and reports PARSE_OK or PARSE_ERROR to the listener on the UI thread. An
 * empty URL yields the top level: one folder per VKVideoFiles entry, followed by RootFiles. Any
 * other URL yields a level-up entry plus one file entry per quality found in the player's
 * flashvars. HistoryFolderStr, flagUseTitle and flagExternalURL are shared state read during that
 * build, so they must be set before the task runs.
 */
package com.dordetro.mediamodel;

import android.os.AsyncTask;
import android.util.Log;

import com.dordetro.lazymedia.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MediaArticleVK extends MediaArticle {

	/**
	 * Describes one playlist entry; BuildStructureFiles copies FileName, Description and URL into
	 * a folder element's folderTitle, folderDescription and folderURL.
	 */
	public class VKVideoFile {	    	
		
		public String	FileName;		
		public String	Description;
		public String   URL;						
			    	
					public VKVideoFile(String _Filename,String _URL)
			    	{
			    		FileName = _Filename;
			    		Description = "";
			    		URL = _URL;
			    	}
					
					public VKVideoFile(String _Filename, String _Description, String _URL)
			    	{
			    		FileName = _Filename;
			    		Description =_Description;
			    		URL = _URL;
			    	}
	}
							
	/**
	 * Folder path given to GetNextLevelList; it ends every file name built from the embed page, so
	 * it must be set before BuildStructureFiles runs.
	 */
	String HistoryFolderStr="";
	boolean flagUseTitle=true;
	/**
	 * When true, the URL given to BuildStructureFiles is a page that hosts the player in an
	 * iframe, and GetVKExternalUrl is used to reach the player URL first.
	 */
	boolean flagExternalURL;
	/**
	 * Files appended after the playlist folders at the top level, and after the quality entries
	 * when ParseVKEmbedURL is called with flagRootFiles true.
	 */
	public MediaListFiles RootFiles=new MediaListFiles(MediaTypes.TypeContent.video);		
		
		// Список ссылок на видео в плейлисте
		public ArrayList<VKVideoFile> VKVideoFiles;

		public MediaArticleVK(MediaStructure.Server _server, String _id) {
			super(_server, _id);
			flagExternalURL = false;
		}	
		
		public MediaArticleVK(MediaStructure.Server _server, String _id, boolean _flagExternalUrl) {
			super(_server, _id);
			flagExternalURL = _flagExternalUrl;
		}
			
		
		// Получение списка файлов по ссылке url
		// 
		// position - позиция выбранного элемента
		// prevFolderStr - путь для иерархической структуры списка
		// addToStack - добавить текущий URL в стэк для возврата назад
		// url - ссылка на список файлов    	 
		// _typeContent - тип контента
		// loadListMediaListener - событие после построения списка	
		
		@Override
		public void GetNextLevelList(
									 final int position,
									 String prevFolderStr,
									 boolean addToStack,
									 final String url,
									 final MediaTypes.TypeContent _typeContent,
									 final OnLoadListMedia loadListMediaListener)
		{		
			
			HistoryFolderStr = prevFolderStr;
			
			// The URL being left is pushed before currentURLListFiles is replaced, so going back
			// pops the previous list; the stack is created on the first push.
			if (addToStack)
			{				
				if (HistoryListURL == null)
					HistoryListURL = new Stack<String>();
				HistoryListURL.push(currentURLListFiles);
				currentURLListFiles = url;
			}				  
			
			
			AsyncTask<Void, Void, Integer> httpTask= new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
								// Runs off the UI thread; any exception from the build becomes
								// PARSE_ERROR, and Videos may then hold a partial list.
								try {
									BuildStructureFiles(url);									
								} catch (Exception e) {
										e.printStackTrace();
										return MediaConstants.PARSE_ERROR;
								}													
								return MediaConstants.PARSE_OK;
							 }
						
			@Override
			protected void onPostExecute(Integer result) {														
						// onPostExecute runs on the UI thread, so the listener may update views.
						loadListMediaListener.AfterParce(result);
			}
					
			}; 				
		
			// Запуск
			httpTask.execute();		
			
		}
		
		public void SetUseTitle(boolean flag)
		{
			flagUseTitle = flag;
			
		}
		
		@Override
		public String GetURLFolder(String folder) {
					// Folder URLs are stored as complete links, so they are returned unchanged.
					return folder;
		}				

		// Ищем на внешней странице iframe с плеером vk
		public String GetVKExternalUrl(String URL)
		{
						try {							
							
							Connection conn = Jsoup.connect(URL);
							Connection.Response response = conn.execute();
							// Only a 200 response is parsed, and the src of the first iframe whose
							// src contains //vk is returned; any other status or an exception
							// gives an empty string.
							if (conn.response().statusCode() == 200) {
								Document doc = response.parse();
								Element iframe = doc.select("iframe[src*=//vk]").first();	
								return Utils.SoupGetAttr(iframe,"src");
				            }
						} catch (Exception e) {
							e.printStackTrace();
						}
						return "";
					}
		
		public void ParseVKEmbedURL(String embedVKURL,String name) throws IOException
		{
				Log.w("VK", ">" + embedVKURL);
			
			// Парсим данные контента с vk.
			
				String hq_ext;			
				
			try {
				
				Connection connectOld = Utils.JsoupConnect(embedVKURL);  				
				Connection.Response responseOld = connectOld.execute();
			
				// A non-200 reply returns without adding entries, leaving only what the caller
				// already put in Videos.
				if (connectOld.response().statusCode() != 200)
						return;
				
			    Document DocVK = responseOld.parse();
			   
			    
				Element Elem = DocVK.select("param[name=flashvars]").first();			
				String AttrValueStr = Utils.SoupGetAttr(Elem,"value");
			
				// A no_flv value of 0 gives .flv names; any other value, including a missing one,
				// gives .mp4.
				String no_flv = Utils.substringPart(AttrValueStr,"no_flv=","&");
				if (no_flv.equals("0"))
					hq_ext = ".flv"; 
				else
					hq_ext = ".mp4";
			
			
				// Duration
				String duration = "";
				// A missing or non-numeric duration is swallowed here, leaving the duration blank
				// in every entry.
				try 
				{
				String durationStr = Utils.substringPart(AttrValueStr,"duration=","&");
				duration = Utils.GetFormattedTime(Integer.parseInt(durationStr));
				} catch (Exception e) {}			
				
				// Считываем все записи			
			
				String url240 = Utils.substringPart(AttrValueStr,"url240=","&"); 
				// Each quality is added only when its url key is non-empty, in the order 240, 360,
				// 480, 720. For name Movie.S1 and no_flv 0, the 360 link becomes an entry named
				// Movie.S1.360.flv with format 360p.
				if (!url240.equals(""))
				{
					MediaElement RecEl = new MediaElement(name + ".240" + hq_ext,"","240p",duration,url240);
					Videos.Add(RecEl);
				}				
			
				String url360 = Utils.substringPart(AttrValueStr,"url360=","&");
				if (!url360.equals(""))
				{
					MediaElement RecEl = new MediaElement(name + ".360" + hq_ext,"","360p",duration,url360);
					Videos.Add(RecEl);
				}
			
				String url480 = Utils.substringPart(AttrValueStr,"url480=","&");
				if (!url480.equals(""))
				{
					MediaElement RecEl = new MediaElement(name + ".480" + hq_ext,"","480p",duration,url480);
					Videos.Add(RecEl);
				}
			
				String url720 = Utils.substringPart(AttrValueStr,"url720=","&");
				if (!url720.equals(""))
				{
					MediaElement RecEl = new MediaElement(name + ".720" + hq_ext,"","720p",duration,url720);					
					Videos.Add(RecEl);
				}		
							
				
			} catch (Exception e) {
					// Exceptions inside the try are printed and swallowed, so entries added before
					// a failure stay in Videos and BuildStructureFiles still returns normally.
					e.printStackTrace();
			}
		}
		
		public void ParseVKEmbedURL(String embedVKURL,String name,boolean flagRootFiles) throws IOException
		{
			ParseVKEmbedURL(embedVKURL,name);
			
			// BuildStructureFiles passes false here, so root files are appended on this path only
			// by callers that ask for them.
			if (flagRootFiles)
				BuildRootFiles();			
		}				
		
		public void BuildStructureFiles(String embedURL) throws IOException
		{	
			
			// clear videos			
			Videos.Clear();
			
			int i;
			
			// An empty URL means the top level of the playlist; this path reads VKVideoFiles,
			// which must be filled first.
			if (embedURL.equals(""))
			{
				
				
				for (i=0;i<VKVideoFiles.size();i++)
				{
					MediaElement curElement = new MediaElement();
				
					curElement.typeRecord = MediaTypes.TypeFile.folder;
					curElement.folderURL = VKVideoFiles.get(i).URL;
					curElement.folderTitle = VKVideoFiles.get(i).FileName;
					curElement.folderDescription = VKVideoFiles.get(i).Description;
					Videos.Add(curElement);		
				}
												
				// в конец списка добавляем корневые файлы
				BuildRootFiles();
				
			}
			else
			{
			// идем вниз
			MediaElement curElement = new MediaElement();
			// The level-up entry goes first, so this level's list starts with a way back.
			curElement.typeRecord = MediaTypes.TypeFile.level_up;
			Videos.Add(curElement);
			
							// Парсим в зависимости от сайта VK или внешнего проигрывателя
															
							String upstr = "";
				  		
				  			// With title Movie and HistoryFolderStr S1 the prefix is Movie.S1;
				  			// with flagUseTitle false it is S1 alone.
				  			if (flagUseTitle)
				  				upstr = title + ".";
				  			
				  			upstr = upstr + HistoryFolderStr;
				  		
				  			
				  			// External pages are first resolved to the player URL found in their
				  			// iframe.
				  			if (flagExternalURL)
				  				ParseVKEmbedURL(GetVKExternalUrl(embedURL),upstr,false);	
				  			else
				  				ParseVKEmbedURL(embedURL,upstr,false);	
			}
		}
			
			public void BuildRootFiles()
			{
				int i;
				
				// Copies the entries one by one into Videos, after whatever is already there.
				if (!RootFiles.IsEmpty())
					for (i=0;i<RootFiles.GetSize();i++)
							Videos.Add(RootFiles.Get(i));				
			}
						
					
			@Override
			public ArrayList<String> ParceVKFromText(String html)
			{
				// Ищем все ссылки на VK плейлисты
				
				ArrayList<String> result = new ArrayList<String>();
				// Finds each double-quoted link that contains video_ext; the lazy match ends at
				// the next quote, and the link is stored with its quotes removed. A link that
				// appears twice is added twice.
				Pattern p = Pattern.compile("\"https?\\:\\/\\/(www\\.)?vk.[com|ru].*?video_ext.+?\"",Pattern.MULTILINE);				
				
					Matcher m = p.matcher(html);					
				while (m.find())
					{											
						result.add(m.group().replace("\"", ""));
					}
			
				
				return result;
			}
			
								
}
