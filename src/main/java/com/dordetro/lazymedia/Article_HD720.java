/*
 * Loads one article page for its server in a background task and fills the inherited article
 * fields from the page's text block. Non-blank comment messages become a review adapter. Video
 * entries come from the series dropdown, or from matching iframes when there is no dropdown.
 * ProcessEmbeds and BuildStructureFiles then turn them into the file structure. The result code
 * reaches the caller's listener on the UI thread through onPostExecute.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaArticleFolders;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaReview;
import com.dordetro.mediamodel.MediaReviewAdapter;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Article_HD720 extends MediaArticleFolders
{
	Context ctx;
	
	public Article_HD720(Context  _ctx,MediaStructure.Server _server, String _id)
	{
	  super(_server,_id);
	  id=_id;
	  ctx=_ctx;
	 }
	

	@Override
	public void Parse(final MediaArticle.OnLoadArticle loadArticleListener)
	{
	   RunParceTask(new AsyncTask<Void, Void, Integer>()
	   {
		      @Override
		      protected void onPreExecute() {}
		      
		      @Override
		      protected Integer doInBackground(Void... params)
		      {
				 try 
				 	{
				    	Connection connect = Utils.JsoupConnectAndroidAgent(server.GetArticleUrl(id));
					    Connection.Response response=connect.execute();
					    // A non-200 response returns PARSE_ERROR before any parsing.
					    if (connect.response().statusCode()!=200) return MediaConstants.PARSE_ERROR;
				    	
					    Document doc = response.parse();
					    Elements block=doc.select("div.text-block");
					    
					    // The image src is appended to a fixed site address, so this expects a
					    // relative path in src.
					    thumb_url="http://hd-720.ucoz.ru/"+Utils.SoupGetAttr(block.select("img").first(),"src");
					    
				    title=Utils.SoupGetText(block.select("div.eTitle span b span").first());
				    
				    description=Utils.SoupGetText(block.select("td.eText").first());
				    
				    typeContent=MediaTypes.TypeContent.video;
				    
				    
				    Elements review_items = doc.select("div.cMessage");

				    // The review adapter is created whenever any cMessage exists, even if every
				    // message is blank and the list ends up empty.
				    if (!review_items.isEmpty())
				    {
				      ArrayList<MediaReview> resultList= new ArrayList<MediaReview>();
					         
				      for (Element item : review_items)
				      {
				       MediaReview curItem=new 	MediaReview();
				       curItem.review=Utils.SoupGetText(item).trim();
				       // Messages whose trimmed text is empty are dropped.
				       if (!curItem.review.equals(""))
				         resultList.add(curItem);
				        }
				        
				         
				         reviewAdapter=new MediaReviewAdapter(ctx,
				        		 "",
				        		 resultList, 
				        		 0, 
				        		 null);
				      }

				    ArrayList<MediaElementEmbedItem> listEmbed=new ArrayList<MediaElementEmbedItem>();
				    
				    
					// Ищем данные для вкладки Видео
					Elements list=doc.select("select[id=series] option");
					
					// When the series dropdown has options, each option's text becomes the entry
					// name and its value the embed URL, and page iframes are ignored.
					if (!list.isEmpty()) {
						for (int i=0;i<list.size();i++)
							listEmbed.add(new MediaElementEmbedItem(Utils.SoupGetText(list.get(i)), Utils.SoupGetAttr(list.get(i),"value")));
					}
					else
					{
					    // Fallback for pages without a series list: every matching iframe is named
					    // after the article title.
					    Elements singleEmbeds=doc.select("iframe[src~=.+(youtube|/vk|sibnet|tvc|videokub|dailymotion|moviki).+]");
						if (singleEmbeds!=null && singleEmbeds.size()>0) {
							for (int i=0;i<singleEmbeds.size();i++)
								listEmbed.add(new MediaElementEmbedItem(title,Utils.SoupGetAttr(singleEmbeds.get(i),"src")));
						}
					}

					ProcessEmbeds(title,listEmbed);
				    BuildStructureFiles();

				} 
				 catch (Exception e)
				 {
				    e.printStackTrace();	
				    // Any exception, such as a missing element, reports PARSE_ERROR, and fields
				    // already assigned keep their values.
				    return MediaConstants.PARSE_ERROR;
				}


			      
			      return MediaConstants.PARSE_OK;
		      }
	      
		      @Override
		      protected void onPostExecute(Integer result ) {
		         loadArticleListener.AfterParce(result);
		      }
	     }); 
		 
	}
}
