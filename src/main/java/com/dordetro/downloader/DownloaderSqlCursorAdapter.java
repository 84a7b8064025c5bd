/*
 * Binds a list of DownloaderDownload records to list rows, each built from
 * R.layout.downloader_item and cached through a view holder. For every row getView shows the
 * stored state caption and the file name. Depending on state it then shows either the URL with
 * byte progress or the saved path with the total size. When a DownloaderService is bound and holds
 * a task for the row's ID, that task's own download object replaces the stored figures and the
 * MultiProgress bar is shown. The checkbox reads and reports selection through the
 * OnDownloaderCheckListener, and tapping the info area opens, pauses or resumes the download
 * through static DownloaderService calls.
 */
package com.dordetro.downloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordetro.lazymedia.ActivityDownloader;
import com.dordetro.lazymedia.R;
import com.dordetro.lazymedia.Utils;

import java.util.ArrayList;

public class DownloaderSqlCursorAdapter extends BaseAdapter
{

    /**
     * Each element is one row, read by position in getView, getCount, getItem and getItemId.
     */
    private ArrayList<DownloaderDownload> downloads;    
  
    /**
     * May be null, and getView and the click handler then skip every task lookup and action.
     */
    private DownloaderService downloaderService;
    ActivityDownloader.OnDownloaderCheckListener downloaderCheckListener;

    LayoutInflater lInflater;
    private Context ctx;
    
    public DownloaderSqlCursorAdapter(Context context, ArrayList<DownloaderDownload> _downloads, DownloaderService _downloaderService, ActivityDownloader.OnDownloaderCheckListener _downloaderCheckListener) {
        
        this.ctx = context;
        this.downloads = _downloads;
        
        this.downloaderService = _downloaderService;
        this.downloaderCheckListener = _downloaderCheckListener;
        
        lInflater = (LayoutInflater) ctx
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        
    }

    /**
     * Indexed directly by a download's state value, so state values must fall in 0 to 4 or getView
     * throws ArrayIndexOutOfBoundsException.
     */
    String[] captionStates = {
        "ОЖИДАНИЕ ОЧЕРЕДИ",
        "ЗАГРУЗКА",
        "ПАУЗА",
        "ГОТОВО",
        "ОШИБКА"
    };
    
	class DownloaderViewHolder {
        TextView filename;   
        TextView info;
        TextView state;
        TextView infoProgress;
        
        MultiProgress multiProgress;
        
        CheckBox check;
        
        RelativeLayout infoSpace;
        
    }
	
    
    @Override
    public View getView(final int pos, View view, ViewGroup parent) {

        final DownloaderViewHolder holder;
        // A null view means no row can be recycled, so one is inflated and its holder is stored as
        // the view's tag; otherwise the cached holder is read back from the tag.
        if (view == null) {
        	
        	LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

            view = layoutInflater.inflate(R.layout.downloader_item, null);
            holder = new DownloaderViewHolder();    		
        	
            holder.filename = (TextView) view.findViewById(R.id.filename);
            holder.state = (TextView) view.findViewById(R.id.state);
            holder.info = (TextView) view.findViewById(R.id.info);        
            holder.infoProgress = (TextView) view.findViewById(R.id.info_progress);        
            
            holder.multiProgress = (MultiProgress) view.findViewById(R.id.multiprogress);
            
            holder.check = (CheckBox) view.findViewById(R.id.check);
             holder.infoSpace = (RelativeLayout) view.findViewById(R.id.infoSpace);
            
            view.setTag(holder);
        } else {
            holder = (DownloaderViewHolder) view.getTag();
        }

        // Hidden first because a recycled row may still show the bar from another download; it is
        // shown again only for a task that is downloading.
        holder.multiProgress.setVisibility(View.GONE);
        final DownloaderDownload curDownload = downloads.get(pos);
        
        holder.filename.setText( curDownload.filename );
        holder.state.setText(captionStates[curDownload.state]);

        // Complete rows show the total size and the saved path, and the other states show
        // done/total bytes and the source URL; DOWNLOAD falls through to PAUSED.
        switch(curDownload.state)
        {
	        case DownloaderService.DOWNLOADER_STATE_READY:

		          holder.infoProgress.setText( getProgressInfo(curDownload, false) );
	        	   
	        	
	        	holder.info.setText( curDownload.url );
	        	break;

	        case DownloaderService.DOWNLOADER_STATE_DOWNLOAD:
        	
	        case DownloaderService.DOWNLOADER_STATE_PAUSED:
	        	holder.infoProgress.setText( getProgressInfo(curDownload, false) );
	        	   
	        	holder.info.setText( curDownload.url );
	        	break;	        	
	        	
	        case DownloaderService.DOWNLOADER_STATE_COMPLETE:
	        	
	        	holder.infoProgress.setText( Utils.ConvertBytes(curDownload.length) );
	        	holder.info.setText(curDownload.path);
	        	
	        	break;
	        	
	        case DownloaderService.DOWNLOADER_STATE_ERROR:

		        holder.infoProgress.setText( getProgressInfo(curDownload, false) );
	        	   
	        	holder.info.setText( curDownload.url );
	        	
        }        
        
        // Если ссылка на задание активна
        if(downloaderService != null)
        {
        	// Live task data wins over the stored record; an index below 0 means the service holds
        	// no task for this ID.
        	int indexTask = downloaderService.getIndexTask(curDownload.IDDownload);
        	
	        if(indexTask > -1)
	        {
	        	DownloaderTask curTask = downloaderService.tasks.get(indexTask);
	        	
	        	if(curTask.isDownload())
	        	{

		        	holder.multiProgress.setVisibility(View.VISIBLE);
		        	holder.multiProgress.SetProgress(curTask.download.getProgress());
		        	
		        	// For a running task the percentage text replaces the caption in the state
		        	// field, and the separate progress field is cleared.
		        	holder.state.setText( getProgressInfo(curTask.download, true) );      
		        	holder.infoProgress.setText("");
		        	
	        	}else{
	        		// The caption comes from the task's state, which StopTask sets at once, so it
	        		// can be newer than the list's record.
	        		holder.state.setText(captionStates[curTask.download.state]);
	        	}
	        }
        }        
        
        // The old listener is removed before setChecked, otherwise restoring the check on a
        // recycled row would report a change under the previous download's ID.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked( downloaderCheckListener.isCheck(curDownload.IDDownload) );
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	  downloaderCheckListener.OnCheck(curDownload.IDDownload, isChecked, pos);
          }
        });
        
        // Tapping a finished item opens the file. Otherwise the tap pauses a running task (state
        // 2) or resumes it, and it does nothing without a connection or before the service is bound.
        holder.infoSpace.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            if( curDownload.isComplete() )
            {
            	Utils.OpenFileExtApp(v.getContext(), curDownload.path, curDownload.filename);
            }else{
	            if(downloaderService != null && downloaderService.hasConnection())
	            {
	            	// Whether the service holds a task for this ID, not the state shown in the
	            	// row, decides between pausing and resuming.
	            	if( downloaderService.existTask(curDownload.IDDownload) ){	            		
	            		
	            		DownloaderService.StopDownload(v.getContext(), curDownload.IDDownload, DownloaderService.DOWNLOADER_STATE_PAUSED);	            		
	            	}else{	            		

	            		DownloaderService.ResumeDownload(v.getContext(), curDownload.IDDownload);
	            	}

	            }            	
            }
            
            }
        });
        
        
        
        return view;
    }
    
    /**
     * Returns an empty string until a byte is stored (pos_download 0 or less); otherwise
     * "done/total" through Utils.ConvertBytes, prefixed with getProgress() and "%" when
     * withPercent is true.
     */
    public String getProgressInfo(DownloaderDownload curDownload, boolean withPercent)
    {
    	String res = "";
    	
    	if(curDownload.pos_download > 0){
    		if( withPercent )    		
    			res = curDownload.getProgress() + "% ("+ Utils.ConvertBytes(curDownload.pos_download) + "/" + Utils.ConvertBytes(curDownload.length) + ")";
    		else
       		 	res = Utils.ConvertBytes(curDownload.pos_download) + "/" + Utils.ConvertBytes(curDownload.length);
    	}
    	
    	return res;
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return downloads.size();
    }

    // элемент по позиции
    @Override
    public DownloaderDownload getItem(int position) {
        return downloads.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // Row IDs are download IDs, not positions, so each ID stays tied to its record.
        return downloads.get(position).IDDownload;
    }
}
