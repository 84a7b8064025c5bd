/*
 * Shows a paged list of media previews in one of four row layouts and asks for the next page when
 * rows near the end are drawn. A subclass overrides ParcePage to fetch a page, can start its task
 * through SetCurrentParceTask, and hands the outcome to ProcessingResultParse. That method picks a
 * state setter, which appends rows, drops the trailing null loading row, posts a redraw and tells
 * the listener; it then moves currentPage on. The items list, currentState, currentPage and the
 * measured thumb size are shared by all of these, and one thumb size serves every row until
 * ChangeOrientation clears it.
 */
package com.dordetro.mediamodel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordetro.lazymedia.LazyMediaApplication;
import com.dordetro.lazymedia.R;
import com.dordetro.lazymedia.Utils;
import com.dordetro.lib.ExtendedGallery;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaListAdapter extends BaseAdapter {

    /**
     * List states: NONE lets getView ask for another page, LOAD is set together with the trailing
     * null loading row, and STOP (end, empty or error) stops getView from asking for more.
     */
    public static final int STATELIST_NONE = 0;
    public static final int STATELIST_LOAD = 1;
    public static final int STATELIST_STOP = 2;

    public static final int SHOWMODE_SHORT = 0;
    public static final int SHOWMODE_FULL = 1;

    /**
     * Page number put into the URL by GetURL and moved on by GetNextPage after each result; it is
     * a boxed Integer, so isFirstPage compares it with equals.
     */
    private  Integer currentPage = 0;

    /**
     * Page the adapter began at; isFirstPage uses it to decide whether an empty result means an
     * empty list.
     */
    protected Integer startPage = 0;
    /**
     * Rows in display order; a null entry at the end is the loading row that SetStateLoading adds
     * and SetStateNone or SetStateStop removes.
     */
    protected final ArrayList<MediaArticlePreview> items;
    protected final Context ctx;
    /**
     * Page URL template; GetURL swaps every "{s}" for the current page.
     */
    protected String URL;
    protected boolean isListArticles;
    protected boolean isSearch;
    protected MediaTypes.TypeServer typeServer;
	MediaTypes.TypePreviewLayout typePreviewlayout;
    protected int currentState;
    LayoutInflater inflater;
    int resourceLayout;
    int cellPadding;
    /**
     * Stays false until a parent with nonzero width has been measured; while true, every render
     * mode reuses thumbWidth and thumbHeight.
     */
    boolean detectThumbSize;
    protected boolean isThumbSquare;
    /**
     * Ширина картинки, в пикселях
     */
    int thumbWidth;
    /**
     * Высота картинки, в пикселях
     */
    int thumbHeight;

    OnResultParseListener onRequestDataListener;

	/**
	 * Kept so that ClearParceTask can cancel the task that is running.
	 */
	AsyncTask<Void, Void, Integer> currentParceTask;
	

    public MediaListAdapter(Context context, MediaTypes.TypeServer _typeServer, int startPage, boolean _isListArticles,
                            boolean _isThumbSquare, String _url, MediaTypes.TypePreviewLayout _typePreviewlayout,
                            ArrayList<MediaArticlePreview> _savedList, int savedPage, OnResultParseListener _onRequestDataListener) {
    	super();
    	
        ctx = context;
        typeServer = _typeServer;
        URL = _url;
        isThumbSquare = _isThumbSquare;
        onRequestDataListener = _onRequestDataListener;
		typePreviewlayout = _typePreviewlayout;
		
		// The layout array is indexed by enum ordinal, so its entries must follow the order of
		// TypePreviewLayout.
		resourceLayout = MediaConstants.PreviewLayoutResource[typePreviewlayout.ordinal()];
		
        items = new ArrayList<MediaArticlePreview>();
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentState = STATELIST_NONE;
        cellPadding = ctx.getResources().getDimensionPixelSize(R.dimen.widgetMarginThumb);
        detectThumbSize = false;

        // A saved page of -1 or below means there is no saved state. When a saved list is given,
        // it is restored as-is and no parse is started. Otherwise the first parse is posted, so it
        // starts once the subclass constructor has set its own fields.
        SetStartPage((savedPage > -1) ? savedPage : startPage);
        // Example: savedPage -1 and startPage 1 make page 1 both the start and current page, and
        // the first parse is posted.
        if (_savedList != null) {
            items.addAll(_savedList);
            this.currentPage = savedPage;
            notifyDataSetChanged();
        } else new Handler().post(new Runnable() {
            public void run() {
                ParcePage();
            }
        });
    }

    /* Method to Override */

    protected void ParcePage(){
    }

    /**
     * Example: a PARSE_OK result with 10 rows on page 1 drops the loading row, appends the 10
     * rows, reports OnLoad(this, 1) and leaves currentPage at 2. A result code that matches no
     * case changes no state, yet the page still advances.
     */
    protected void ProcessingResultParse(int result, ArrayList<MediaArticlePreview> parceList){

        switch (result) {
            case MediaConstants.PARSE_OK:
                SetStateNone(parceList);
                break;
            case MediaConstants.PARSE_ERROR:
                SetStateError();
                break;
            case MediaConstants.PARSE_END:
                // Empty is reported only when the very first page yields nothing and nothing is
                // held but the loading placeholder (getItem(0) is null for both); a later empty
                // page, or an empty first page after restored items, is treated as the normal end
                // of the list.
                if (isFirstPage() && (parceList.size() == 0) && (getItem(0) == null))
                    SetStateEmpty();
                else SetStateEnd(parceList);
                break;
        }

        // Runs after the listener calls, so they get the page that was just parsed; it runs after
        // errors too, so the next request uses the following page.
        GetNextPage();
    }

	@Override
	public long getItemId(int position) {
	  	return position;
	}

    @Override
    public int getCount() {
        return items.size();
    }

	@Override
	public MediaArticlePreview getItem(int position) {
    	 MediaArticlePreview result = null;
         if (items.size()>0 && position<items.size())
            	result = items.get(position);
         return result;
	}

    @SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		switch (typePreviewlayout) {
		case thumbs_short:
			convertView = RenderModeThumbShort(position, convertView, parent);
			break;
		case thumbs_long:
			convertView = RenderModeThumbLong(position, convertView, parent);
			break;
		case nothumbs_list:
			convertView = RenderModeList(position, convertView, parent);
			break;
        case horizontal_list:
            convertView = RenderModeHorizontalList(position, convertView, parent);
            break;
		}

        /* Load next items page */
        if ((currentState == STATELIST_NONE) && (position >= (items.size() - MediaConstants.PARCE_ITEM_BEFORE_LOADING)))
            ParcePage();

        return convertView;
	}

    public MediaTypes.TypeServer GetTypeServer() {
        return typeServer;
    }
	

	// Отображаем отдельную позицию списка (отображаем иконку и текст)
	public View RenderModeThumbShort(int position, View convertView, ViewGroup parent) {
		
		MediaArticlePreview mediaArticlePreview = getItem(position);
		ViewHolder holder;
		
		/* is'nt MediaArticlePreview only load */
		if (mediaArticlePreview == null)
			convertView = inflater.inflate(R.layout.progress_loading, parent, false);
		
		/* view */
		else {
			
			if (convertView == null || (convertView != null && convertView.getTag() == null)) {
				convertView = inflater.inflate(resourceLayout, parent, false);
			    holder = new ViewHolder();
			    holder.thumb = (ImageView)convertView.findViewById(R.id.thumb);		    
			    holder.title = (TextView)convertView.findViewById(R.id.title);
			    holder.articles = (TextView)convertView.findViewById(R.id.articles); 
			    convertView.setTag(holder);
			} else holder = (ViewHolder)convertView.getTag();
	
			if (detectThumbSize==false && parent.getWidth()>0) {
				// Example: parent width 720, 3 columns and padding 8 give 720 / 3 - 16 = 224
				// pixels; a square thumb is then 224 high, otherwise 224 times THUMB_SIDE_COEFF.
				thumbWidth =  parent.getWidth() / MediaConstants.NumThumbsList(ctx, true) - (cellPadding*2);
				if (isThumbSquare)  thumbHeight = thumbWidth;
				else  thumbHeight = (int) (thumbWidth * MediaConstants.THUMB_SIDE_COEFF);  
				detectThumbSize = true;
			}
	
			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
			holder.thumb.setLayoutParams(params);
		
			// Помещает текст в TextView
			holder.title.setText(mediaArticlePreview.title);
	
			/* Show/Hide articles and set text */
			if ((holder.articles !=null) && (mediaArticlePreview.articles>0)) {
				holder.articles.setVisibility(View.VISIBLE);
				holder.articles.setText("Статей: " + mediaArticlePreview.articles.toString());
			} else holder.articles.setVisibility(View.GONE);
			
			// Загружаем картинку, если она ещё не назначена этому ImageView
			String t = (String)holder.thumb.getTag();
			if (t==null || !t.equals(mediaArticlePreview.thumb_url))
				LazyMediaApplication.getInstance().LoadImage(holder.thumb, mediaArticlePreview.thumb_url);

			holder.thumb.setTag(mediaArticlePreview.thumb_url);
		}
		
		return convertView;
	}
	
	/**
	 * Same flow as the short mode, plus description, info and info_short text, each set and shown
	 * or hidden by Utils.setTextAndVisibility.
	 */
	public View RenderModeThumbLong(int position, View convertView, ViewGroup parent) {
		
		MediaArticlePreview mediaArticlePreview = getItem(position);
		ViewHolder holder;
		
		/* is'nt MediaArticlePreview only load */
		if (mediaArticlePreview == null)
			convertView = inflater.inflate(R.layout.progress_loading, parent, false);
		
		/* view */
		else {
			
			if (convertView == null || (convertView != null && convertView.getTag() == null)) {
				convertView = inflater.inflate(resourceLayout, parent, false);
			    holder = new ViewHolder();
			    holder.thumb = (ImageView)convertView.findViewById(R.id.thumb);		    
			    holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.description = (TextView)convertView.findViewById(R.id.description);
                holder.info = (TextView)convertView.findViewById(R.id.info);
                holder.info_short = (TextView)convertView.findViewById(R.id.info_short);
			    holder.articles = (TextView)convertView.findViewById(R.id.articles); 
			    convertView.setTag(holder);
			} else holder = (ViewHolder)convertView.getTag();

			if (detectThumbSize==false && parent.getWidth()>0) {
				// Each thumb takes a third of a column. Example: width 720, 1 column and padding 8
				// give 720 / 1 / 3 - 16 = 224.
				thumbWidth =  parent.getWidth() / MediaConstants.NumThumbsList(ctx, false) / 3 - (cellPadding*2);
				if (isThumbSquare)  thumbHeight = thumbWidth;
				else  thumbHeight = (int) (thumbWidth * MediaConstants.THUMB_SIDE_COEFF);  
				detectThumbSize = true;
			}
		
			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
			holder.thumb.setLayoutParams(params);
		
			// Помещает текст в TextView
			holder.title.setText(mediaArticlePreview.title);

            Utils.setTextAndVisibility(holder.description, mediaArticlePreview.description);
            Utils.setTextAndVisibility(holder.info, mediaArticlePreview.info);
            Utils.setTextAndVisibility(holder.info_short, mediaArticlePreview.info_short);

			/* Show/Hide articles and set text */
			if ((holder.articles !=null) && (mediaArticlePreview.articles>0)) {
				holder.articles.setVisibility(View.VISIBLE);
				holder.articles.setText("Статей: " + mediaArticlePreview.articles.toString());
			} else holder.articles.setVisibility(View.GONE);
			
			// Загружаем картинку, если она ещё не назначена этому ImageView
			String t = (String)holder.thumb.getTag();
			if (t==null || !t.equals(mediaArticlePreview.thumb_url))
				LazyMediaApplication.getInstance().LoadImage(holder.thumb, mediaArticlePreview.thumb_url);

			holder.thumb.setTag(mediaArticlePreview.thumb_url);
		}
		
		return convertView;
	}


	// Отображаем отдельную позицию списка
	public View RenderModeList(int position, View convertView, ViewGroup parent) {
		
		MediaArticlePreview mediaArticlePreview = getItem(position);
		ViewHolder holder;
		
		/* is'nt MediaArticlePreview only load */
		if (mediaArticlePreview == null)
			convertView = inflater.inflate(R.layout.progress_loading, parent, false);
		
		/* view */
		else {
			
			if (convertView == null || (convertView != null && convertView.getTag() == null)) {
				convertView = inflater.inflate(resourceLayout, parent, false);
			    holder = new ViewHolder();

			    holder.title = (TextView)convertView.findViewById(R.id.title);

                holder.articles = (TextView)convertView.findViewById(R.id.articles);
                holder.description = (TextView)convertView.findViewById(R.id.description);
                holder.info = (TextView)convertView.findViewById(R.id.info);
                holder.info_short = (TextView)convertView.findViewById(R.id.info_short);

			    convertView.setTag(holder);
			} else holder = (ViewHolder)convertView.getTag();

			// Помещает текст в TextView
			holder.title.setText(mediaArticlePreview.title);

            Utils.setTextAndVisibility(holder.description, mediaArticlePreview.description);
            Utils.setTextAndVisibility(holder.info, mediaArticlePreview.info);
            Utils.setTextAndVisibility(holder.info_short, mediaArticlePreview.info_short);
			
			/* Show articles and set text */
			if ((holder.articles !=null) && (mediaArticlePreview.articles>0)) {
				holder.articles.setVisibility(View.VISIBLE);
				holder.articles.setText("Статей: " + mediaArticlePreview.articles.toString());
			} else if (holder.articles !=null) holder.articles.setVisibility(View.GONE);
		}
		
		return convertView;
	}

    // Отображаем отдельную позицию списка (отображаем иконку и текст)
    public View RenderModeHorizontalList(int position, View convertView, ViewGroup parent) {

        MediaArticlePreview mediaArticlePreview = getItem(position);
        ViewHolder holder;

		/* is'nt MediaArticlePreview only load */
        if (mediaArticlePreview == null)
            convertView = inflater.inflate(R.layout.progress_loading, parent, false);

		/* view */
        else {

            if (convertView == null || (convertView != null && convertView.getTag() == null)) {
                convertView = inflater.inflate(resourceLayout, parent, false);
                holder = new ViewHolder();
                holder.thumb = (ImageView)convertView.findViewById(R.id.thumb);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.articles = (TextView)convertView.findViewById(R.id.articles);
                convertView.setTag(holder);
            } else holder = (ViewHolder)convertView.getTag();

            if (detectThumbSize==false && parent.getWidth()>0) {
                // Padding is subtracted once, not twice. The parent must be an ExtendedGallery,
                // because the cast below throws for any other view.
                thumbWidth =  parent.getWidth() / MediaConstants.NumThumbsHorizontal(ctx) - cellPadding;
                if (isThumbSquare)  thumbHeight = thumbWidth;
                else  thumbHeight = (int) (thumbWidth * MediaConstants.THUMB_SIDE_COEFF);
                detectThumbSize = true;
                ((ExtendedGallery) parent).setMargin(ctx,
                        parent.getWidth(), thumbWidth, ctx.getResources().getDimensionPixelSize(R.dimen.widgetMargin));
            }

            // Помещает текст в TextView
            holder.title.setText(mediaArticlePreview.title);

            /* Show/Hide articles and set text */
            if ((holder.articles !=null) && (mediaArticlePreview.articles>0)) {
                holder.articles.setVisibility(View.VISIBLE);
                holder.articles.setText("Статей: " + mediaArticlePreview.articles.toString());
            } else holder.articles.setVisibility(View.GONE);

            /* set thumb size */
            RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
            holder.thumb.setLayoutParams(params);

            // Загружаем картинку, если она ещё не назначена этому ImageView
            String t = (String)holder.thumb.getTag();
            if (t==null || !t.equals(mediaArticlePreview.thumb_url))
                LazyMediaApplication.getInstance().LoadImage(holder.thumb, mediaArticlePreview.thumb_url);
            holder.thumb.setTag(mediaArticlePreview.thumb_url);
        }

        return convertView;
    }
	

	// спасаем для кэширования найденные View для одной строки ListView
	static class ViewHolder {
	    public ImageView thumb;		    
	    public TextView title;
		public TextView articles;
        public TextView description;
        public TextView info;
        public TextView info_short;
	}
	
	
	public void ChangeOrientation() {
		// Appends nothing; it only clears a pending placeholder, reopens loading and reports
		// OnLoad again. The thumb size is measured again for the new width.
		SetStateNone(null);
		detectThumbSize = false;
		
	}	

    /**
     * True until the first GetNextPage runs, so during the first result it is true for whatever
     * page the adapter started on.
     */
    public boolean isFirstPage() { return currentPage.equals(startPage); }

    /**
     * new Handler() binds to the calling thread's Looper, so the state setters must run on a
     * thread that has one; the post delays the redraw until the current work is done.
     */
    protected void NotifyChanges() {

        Handler h = new Handler();
        h.post(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Reopens loading: the trailing loading row is removed before the new rows are added, so they
     * take its place. OnLoad is reported with the current page.
     */
    protected void SetStateNone(ArrayList<MediaArticlePreview> _items) {
        int last = items.size()-1;

        currentState = STATELIST_NONE;

        // The size check is needed because getItem returns null on an empty list as well, and
        // remove(-1) would throw.
        if ((getItem(last) == null) && (items.size() > 0))
            items.remove(last);

        if (_items != null)
            items.addAll(_items);

        NotifyChanges();

        if(onRequestDataListener != null)
            onRequestDataListener.OnLoad(this, currentPage);
    }

    /**
     * Adds a null row that the render methods draw as a progress row. A second call adds a second
     * null, and only the last one is removed by the next state change.
     */
    protected void SetStateLoading() {
        currentState = STATELIST_LOAD;
        items.add(null);
        NotifyChanges();
    }

    protected void SetStateEmpty(){
        SetStateStop();

        if(onRequestDataListener != null)
            onRequestDataListener.OnEmpty(this, currentPage);
    }

    /**
     * The loading row is dropped before the last rows are added, so those rows end the list and no
     * progress row is left.
     */
    protected void SetStateEnd(ArrayList<MediaArticlePreview> _items) {
        SetStateStop();

        if (_items != null) items.addAll(_items);
        NotifyChanges();

        if(onRequestDataListener != null)
            onRequestDataListener.OnEnd(this, currentPage);
    }

    protected void SetStateError(){
        SetStateStop();
        if(onRequestDataListener != null) onRequestDataListener.OnError(this, currentPage);
    }

    /**
     * Shared by the end, empty and error paths: it blocks further loads from getView and takes the
     * loading row away.
     */
    protected void SetStateStop() {
        int last = items.size()-1;

        currentState = STATELIST_STOP;

        if ((last > -1) && (getItem(last) == null))
            items.remove(last);

        NotifyChanges();
    }
	
	/**
	 * Each callback gets the adapter and the page current at the time of the call; from
	 * ProcessingResultParse that is the page just parsed, before it advances.
	 */
	public interface OnResultParseListener {
	     void OnLoad(MediaListAdapter list, int wPage);
	     void OnEnd(MediaListAdapter list, int wPage);
	     void OnEmpty(MediaListAdapter list, int wPage); // / list is empty
	     void OnError(MediaListAdapter list, int wPage); // / parse error
	}

    /**
     * Returns the live list, including any trailing null loading row.
     */
    public ArrayList<MediaArticlePreview> GetAdapterList(){
        return items;
    }

    protected void AddItem(MediaArticlePreview item) {
        items.add(item);
    }

    public void AddItems(ArrayList<MediaArticlePreview> _items) { items.addAll(_items);  }

    protected String GetURL(){
        // Example: template "list/{s}" with current page 3 gives "list/3".
        return URL.replace("{s}", currentPage.toString());
    }

    public String GetPostURL(String URL){
        // Drops everything from the first '?'. Example: "a/b?x=1" becomes "a/b"; a URL without '?'
        // is returned unchanged.
        int pos = URL.indexOf('?');
        return (pos > -1) ? URL.substring(0, pos) : URL;
    }

    /**
     * Turns the query part into a map, and returns null when there is no '?'. Values are not
     * URL-decoded, and a repeated key keeps its last value. Example: "a?k=1&x=&m=p=q" gives k=1
     * and m=p; "x=" is dropped because split discards the trailing empty string, and "p=q" keeps
     * only p.
     */
    public HashMap<String, String> GetPostData(String URL) {
        int pos = URL.indexOf('?');

        if (pos > -1){
            HashMap<String, String> rez = new HashMap<String, String>();
            String[] items = URL.substring(pos+1).split("&");

            for (int i = 0; i < items.length; i++) {
                String[] post = items[i].split("=");

                if (post.length >= 2)
                    rez.put(post[0], post[1]);
            }

            return rez;
        } else return null;
    }

    private void SetStartPage(int page){
        currentPage = page;
        startPage = page;
    }

    public void SetCurrentPage(int page) { currentPage = page; }

    public int GetCurrentPage(){ return currentPage; }

    /**
     * Post-increment: when currentPage is 4, it returns 4 and leaves currentPage at 5.
     */
    protected int GetNextPage(){
        return currentPage++;
    }

    /**
     * Stores the task and then starts it, so it must not have been started before. From HONEYCOMB
     * on, the MethodListview setting 1 runs it on the thread pool, where it can overlap other
     * tasks; execute() runs it on the serial executor.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void SetCurrentParceTask(AsyncTask<Void, Void, Integer> curTask){
        currentParceTask = curTask;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (LazyMediaApplication.getInstance().GetSetting().MethodListview == 1)
                currentParceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else currentParceTask.execute();
        } else {
            currentParceTask.execute();
        }
    }

    public void ClearParceTask() {
        // Cancels with interrupt. State and any loading row are left as they are; with no task, or
        // a finished one, it does nothing.
        if (currentParceTask != null && currentParceTask.getStatus() != AsyncTask.Status.FINISHED)
            currentParceTask.cancel(true);
    }

    public boolean isShortMode(){ return typePreviewlayout == MediaTypes.TypePreviewLayout.thumbs_short; }

    public void RunInBackground(Thread thread){
    }

}
