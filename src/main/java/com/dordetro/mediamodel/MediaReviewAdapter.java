/*
 * Shows paged reviews in a list view, keeping a null entry at the tail of items as a placeholder
 * row while a page loads. ParcePage adds that placeholder, sets the load state and calls the
 * OnParceListener. ProcessingParse takes the parsed page: a non-empty page replaces the
 * placeholder and advances currentPage, while an empty or null one stops paging. getView asks for
 * the next page when a row near the end is drawn, but only in the none state, so one request runs
 * at a time. GetURL builds each page's address from currentPage.
 */
package com.dordetro.mediamodel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordetro.lazymedia.R;
import com.dordetro.lazymedia.Utils;

import java.util.ArrayList;

public class MediaReviewAdapter extends BaseAdapter {


	/**
	 * Caches a row's three text views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
	    public TextView title;
	    public TextView info;
	    public TextView review;
	}
	
	/**
	 * Paging state: none lets getView request a page, load means a request is running, and stop
	 * means the last page came back empty or null.
	 */
	public static final int STATELIST_NONE  = 0;
	public static final int STATELIST_LOAD  = 1;
	public static final int STATELIST_STOP  = 2;

	public static final int SHOWMODE_SHORT = 0;
	public static final int SHOWMODE_FULL = 1;
	
	protected int currentState;
	protected final Context ctx;
	protected String URL;

	protected Integer currentPage = 0;
	protected Integer startPage = 0;
	
	protected final ArrayList<MediaReview> items;
	OnParceListener onParceListener;
	LayoutInflater inflater;
	
	/**
	 * With a start list the items are shown as given and nothing loads; otherwise the first page
	 * is requested at once, which needs a listener to do anything.
	 */
	public MediaReviewAdapter(Context _ctx , String _url, ArrayList<MediaReview> _startList,int page, OnParceListener _onParceListener ){
		ctx = _ctx;
		URL = _url;
		onParceListener = _onParceListener;
		items = new ArrayList<MediaReview>();
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentState = STATELIST_NONE;

		currentPage = page;
		if(_startList != null){
			items.addAll(_startList);
			notifyDataSetChanged();
		}else{
			ParcePage();
		}  

	}
	
	
	public interface OnParceListener{
		void OnParce(MediaReviewAdapter adapter );
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public MediaReview getItem(int position) {
		// Yields null both past the end and for the loading placeholder, and RenderReview treats
		// either as the progress row.
		MediaReview result = null;
		if((items.size() >  0)&&(position < items.size())){
			result = items.get(position);	
		}
		return result;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = RenderReview(position,convertView,parent);
		if(currentState == STATELIST_NONE){
			// Only the row exactly five from the end triggers a load: with 20 items that is
			// position 15, and with fewer than 5 items no row matches.
			if (position == items.size() - 5) {
				ParcePage();
			}
		}
		return v;
	}
	public View RenderReview(int position, View convertView, ViewGroup parent ){
		final MediaReview mediaReview = getItem(position);
		if (mediaReview == null) {
			// The progress row gets no tag, so if it comes back later as convertView the tag check
			// below inflates a fresh review row.
			convertView = inflater.inflate(R.layout.progress_loading, parent, false);
			return convertView;
		}else{
			View rowView = convertView;
			ViewHolder viewHolder;
			if ((rowView == null)||((rowView != null)&&(rowView.getTag() == null))) {
			    rowView = inflater.inflate(R.layout.preview_review, parent, false);
			    // configure view holder
			    viewHolder = new ViewHolder();
			    viewHolder.title = (TextView) rowView.findViewById(R.id.title);
			    viewHolder.info = (TextView) rowView.findViewById(R.id.info);
			    viewHolder.review = (TextView) rowView.findViewById(R.id.review);
			    rowView.setTag(viewHolder);
			
			} else {
			    viewHolder = (ViewHolder) rowView.getTag();
			}
	
	        Utils.setTextAndVisibility(viewHolder.title,mediaReview.title);
	        Utils.setTextAndVisibility(viewHolder.info,mediaReview.info);
	        Utils.setTextAndVisibility(viewHolder.review,mediaReview.review);
			
			
			return rowView;
	     }
		
	}

	public void ChangeOrientation(){
		// Drops any placeholder and reopens paging without adding items.
		SetStateNone(null);
	}

	public void ProcessingParse(  ArrayList<MediaReview> parsedItems){
		if(parsedItems!= null){
			if(parsedItems.size() >0){
				SetStateNone(parsedItems);
				GetNextPage();
			}else{
				SetStateStop();
			}
		}else{
			SetStateStop();
		}
	}
	
	public boolean isFirstPage(){
		return (currentPage.equals(startPage)) ? true : false;
	}

	protected void SetStateNone( ArrayList<MediaReview> _items ){
		// On an empty list last is -1, and the size check keeps remove from running.
		int last = items.size() -1;          
		currentState = STATELIST_NONE;
        if((getItem(last) == null)&&(items.size() > 0 )){
         	items.remove(last);
        }
        if(_items != null){
        	items.addAll(_items);
        }
		notifyDataSetChanged();
	}
	
	protected void SetStateLoading(){
		currentState = STATELIST_LOAD;
		items.add(null);
		notifyDataSetChanged();		
    }
    
	protected void SetStateStop(){
		  int last = items.size() -1;          
          currentState = STATELIST_STOP;
          if((getItem(last) == null)&&(items.size() > 0 )){
              items.remove(last);
          }
  		  notifyDataSetChanged();          
    }
    
    public ArrayList<MediaReview> GetAdapterList(){
    	return items;
    }
    
    protected void AddItem(MediaReview item){
    	items.add(item);
    }

    public void AddItems( ArrayList<MediaReview> _items){
    	if(_items != null){
    		items.addAll(_items);
    	}
    }
    
    public String GetURL(){
    	// Puts the page number in place of "{s}": with currentPage 3, a template ending in
    	// "page={s}" ends in "page=3".
    	return URL.replace("{s}", currentPage.toString());
    }
    
    public void SetStartPage( int page){
    	currentPage = page;
    	startPage = page;
    }

    public int GetPage(){
    	return currentPage;
    }
    
    
    /**
     * Returns the page before incrementing it: with currentPage 3 it yields 3 and leaves 4.
     */
    protected int GetNextPage(){
    	int result;
    	result = currentPage;
    	currentPage++;
    	return result;
    }
        
    protected void ParcePage(){
	
		if(onParceListener != null){
            SetStateLoading();
            onParceListener.OnParce(this);
		}
	}
	

}
