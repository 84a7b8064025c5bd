/*
 * Loads one article page for its server in a background task and fills the inherited article
 * fields. It fetches the page, reads the thumbnail, title and description from the post block, and
 * collects label/value definitions from the info spans. It gathers iframe embeds from a fixed set
 * of video hosts, then ProcessEmbeds and BuildStructureFiles turn them into the file structure.
 * The result code reaches the caller's listener on the UI thread through onPostExecute.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticle;
import com.dordetro.mediamodel.MediaArticleFolders;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaStructure;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Article_FILMSONLINE extends MediaArticleFolders
{
	Context ctx;
	
	public Article_FILMSONLINE(Context  _ctx,MediaStructure.Server _server, String _id)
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
				    Elements block=doc.select("div.post_single");
			       
				    // The thumbnail URL and the title both come from the first img.alignnone, from
				    // its src and alt attributes.
				    thumb_url=Utils.SoupGetAttr(block.select("img.alignnone").first(),"src");
				    title=Utils.SoupGetAttr(block.select("img.alignnone").first(),"alt");
				    // Takes the first p inside div.entry whose sibling index exceeds 2, skipping
				    // the leading paragraphs.
				    description=Utils.SoupGetText(block.select("div.entry p:gt(2)").first(),true);
					    
				    typeContent=MediaTypes.TypeContent.video;
				    
				    Elements adef=doc.select("div.info span");
				    // The loop starts at 1, so the first info span is skipped. Each remaining
				    // span's b text is the label. The value is its links' text joined with commas,
				    // or the span's own text when it has no links.
				    for (int i=1;i<adef.size();i++) {
				    	String value;
				    	if (adef.get(i).select("a").isEmpty()) {
				    		value=Utils.SoupGetText(adef.get(i),false);
				    	}
				    	else
				    		value=Utils.SoupGetGroupText(adef.get(i).select("a"),",");
				    			
				    	articleDefinition.Add(Utils.SoupGetText(adef.get(i).select("b").first()), value);
				    }
				    				    
				    ArrayList<MediaElementEmbedItem> listEmbed=new ArrayList<MediaElementEmbedItem>();
				    // The src must contain one of these host fragments with at least one character
				    // before and after it.
				    Elements singleEmbeds=doc.select("iframe[src~=.+(youtube|/vk|sibnet|tvc|videokub|dailymotion|moviki).+]");
					if (singleEmbeds!=null && singleEmbeds.size()>0) {
						for (int i=0;i<singleEmbeds.size();i++)
							listEmbed.add(new MediaElementEmbedItem(title,Utils.SoupGetAttr(singleEmbeds.get(i),"src")));
					}

					ProcessEmbeds(title,listEmbed);
					BuildStructureFiles();
						    
			} catch (Exception e) {
				
			    e.printStackTrace();	
			    // Any exception, including a missing element along the way, reports PARSE_ERROR,
			    // and fields already assigned keep their values.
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
