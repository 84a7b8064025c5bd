/*
 * Fetches one page of the article list from its server in a background task and turns each table
 * row that has a program_img cell into a preview. The previews collected in doInBackground are
 * handed to ProcessingResultParse in onPostExecute. The result is PARSE_END when the page has no
 * such rows or none of them is valid, PARSE_ERROR on a non-200 status or an exception, and
 * PARSE_OK otherwise.
 */
package com.dordetro.lazymedia;

import android.content.Context;
import android.os.AsyncTask;

import com.dordetro.mediamodel.MediaArticlePreview;
import com.dordetro.mediamodel.MediaConstants;
import com.dordetro.mediamodel.MediaListAdapter;
import com.dordetro.mediamodel.MediaTypes;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RULIT_MediaListAdapter extends MediaListAdapter {
	
	boolean isSearchMode;
	public RULIT_MediaListAdapter(Context context, 
			boolean _isListArticles,
			boolean _isThumbSquare,
			String _url, 
			MediaTypes.TypePreviewLayout _typePreviewlayout, 
			ArrayList<MediaArticlePreview> _startList, 
			int position,
			boolean _isSearchMode,
			MediaListAdapter.OnResultParseListener _onRequestDataListener) {
		
	super(context,MediaTypes.TypeServer.rulit, 1, _isListArticles, _isThumbSquare, _url,  _typePreviewlayout, _startList, position, _onRequestDataListener);
		isSearchMode = _isSearchMode;
	}

	
	@Override
	protected void ParcePage(){
		// This list is filled on the background thread and read in onPostExecute, which runs only
		// after doInBackground has returned.
		final ArrayList<MediaArticlePreview> parsedItems = new ArrayList<MediaArticlePreview>();
    	SetCurrentParceTask( new AsyncTask<Void, Void, Integer>() {
    		@Override
			protected void onPreExecute() {
    			SetStateLoading();
    		}
			@Override
			protected Integer doInBackground(Void... params) {
	    		RunInBackground(Thread.currentThread());
	    		try {
					Connection connect = Utils.JsoupConnect(GetURL());
					Connection.Response response =  connect.execute();
					if(connect.response().statusCode() != 200)
							return MediaConstants.PARSE_ERROR;
					else {
						
						Document doc = response.parse(); 
						Elements block =  doc.select("table.program_list tr:has(td[id=program_img])");
						// A page with no matching rows ends the list rather than counting as an
						// error.
						if(block.isEmpty())
							return MediaConstants.PARSE_END;

						for(Element item:block) {
							MediaArticlePreview parcedItem = new MediaArticlePreview();
							
							// The href with the site prefix removed serves as the article id.
							parcedItem.id = Utils.SoupGetAttr(item.select("a").first(), "href").replace("http://www.rulit.net/", "");
							// The title is the info-link text followed by the name-link text in
							// quotes, for example A "B".
							parcedItem.title = Utils.SoupGetText(item.select("span[id=program_info] > a").first()) + " \""+Utils.SoupGetText(item.select("span[id=program_name] > a").first())+"\"";

							parcedItem.thumb_url = Utils.SoupGetAttr(item.select("img").first(), "src");
							// Short mode leaves info_short and info unset.
							if(!isShortMode()) {
								parcedItem.info_short = Utils.SoupGetText(item.select("span.date_value").first());
								parcedItem.info = Utils.SoupGetText(item.select("span:eq(3) a").first());
							}

							// Invalid rows are dropped. If every row is dropped, the result at the
							// end is PARSE_END.
							if(parcedItem.isValid())
								parsedItems.add(parcedItem);
						}
					}
    	        }catch(Exception e){
	    	            e.printStackTrace();
	    	            return MediaConstants.PARSE_ERROR;
	      	     }
	          return (parsedItems.size() == 0) ? MediaConstants.PARSE_END : MediaConstants.PARSE_OK;
	        }
			@Override
    	    protected void onPostExecute(Integer result) {
				ProcessingResultParse(result,parsedItems);
	        }
    	 });
        }

}
