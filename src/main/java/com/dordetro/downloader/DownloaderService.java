/*
 * Android service that runs downloads as DownloaderTask objects, driven by intents built in its
 * static helpers. Each intent carries a "mode" extra with an id or new values, and onStartCommand
 * dispatches on it. manageDownloads then fills free slots with READY rows when a connection is
 * available; a slot is the configured thread count minus listed tasks. A task leaves the tasks
 * list only through ENDTASK, which can also run a reopen deferred in reopenTasks. After each pass
 * AfterManager either broadcasts a refresh while a client is bound or stops the service once no
 * task remains. NotificationInfo rebuilds the status notification from the task count and
 * per-state row counts.
 */
package com.dordetro.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dordetro.lazymedia.ActivityDownloader;
import com.dordetro.lazymedia.LazyMediaApplication;
import com.dordetro.lazymedia.R;
import com.dordetro.lazymedia.Utils;
import com.dordetro.mediamodel.MediaConstants;

import java.util.ArrayList;
import java.util.HashSet;

public class DownloaderService extends Service {
	
	/**
	 * Sent after each management pass while keepService is true.
	 */
	public static final String ACTIVITYDOWNLOADER_BROADCAST_REFRESH=MediaConstants.APP_PACKAGE_NAME+".downloader_refresh";
	
	/**
	 * Values stored in the state column; manageDownloads only starts rows in READY.
	 */
	public static final int DOWNLOADER_STATE_READY=0;
	public static final int DOWNLOADER_STATE_DOWNLOAD=1;
	public static final int DOWNLOADER_STATE_PAUSED=2;
	public static final int DOWNLOADER_STATE_COMPLETE=3;
	public static final int DOWNLOADER_STATE_ERROR=4;

	/**
	 * Values of the "mode" extra; NONE and any unlisted value fall through the switch to a plain
	 * management pass.
	 */
	static final int DOWNLOADER_COMAND_NONE=0;
	static final int DOWNLOADER_COMAND_START=1;
	static final int DOWNLOADER_COMAND_RESUME=2;
	static final int DOWNLOADER_COMAND_STOP=3;
	static final int DOWNLOADER_COMAND_DELETE=4;
	static final int DOWNLOADER_COMAND_ENDTASK=5;
	static final int DOWNLOADER_COMAND_STOP_ALL=6;
	static final int DOWNLOADER_COMAND_REOPEN=7;

	public ArrayList<DownloaderTask> tasks;	
	// Downloads whose reopen waits for their stopped task to end.
	HashSet<Long> reopenTasks=new HashSet<Long>();
	DownloaderBinder downloaderBinder;
	/**
	 * Set true when a client binds through getService; while true the service is never stopped by
	 * AfterManager and refreshes are broadcast instead.
	 */
	private boolean keepService=false;
	/**
	 * Cached result of detectConnection, refreshed only in onStartCommand and setKeepServive.
	 */
	private boolean isConnect=false;

	public boolean hasConnection() {
		return isConnect; 
	}	

	@SuppressWarnings("deprecation")
	public static boolean detectConnection() {
        Context ctx=LazyMediaApplication.getInstance();
		// With the WiFi-only setting, only a WiFi connection counts as available.
		if (LazyMediaApplication.getInstance().GetSetting().DownloaderWIFIConnection) {
            return Utils.hasWifiInternetConnection(ctx);
		} else {
			return Utils.hasInternetConnection(ctx);
		}
	}		

	public static void StartDownload(Context ctx, int _state, String _url, String _path,String _filename, String _ref) {
		Intent notificationIntent = new Intent(ctx, DownloaderService.class)
		.putExtra("mode", DOWNLOADER_COMAND_START)
		.putExtra("state", _state)
		.putExtra("url", _url)
		.putExtra("path", _path)
		.putExtra("filename", _filename)
		.putExtra("ref", _ref);

		ctx.startService(notificationIntent);		
	}	
	
	/**
	 * An intent with no mode only refreshes the connection, runs a management pass and updates the
	 * service's stop decision.
	 */
	public static void TouchManager(Context ctx) {
		Intent notificationIntent = new Intent(ctx, DownloaderService.class);
		ctx.startService(notificationIntent);	
	}
	
	public static void ResumeDownload(Context ctx,long IDDownload) {
		Intent notificationIntent = new Intent(ctx, DownloaderService.class)
		.putExtra("mode", DOWNLOADER_COMAND_RESUME)
		.putExtra("id_download", IDDownload);
		ctx.startService(notificationIntent);
	}

	/**
	 * newstate reaches only the running task; stopTask marks the row PAUSED.
	 */
	public static void StopDownload(Context ctx,long IDDownload, int newstate) {
		Intent notificationIntent = new Intent(ctx, DownloaderService.class)
		.putExtra("mode", DOWNLOADER_COMAND_STOP)
		.putExtra("id_download", IDDownload)
		.putExtra("state", newstate);
		ctx.startService(notificationIntent);	
	}	

	/**
	 * ENDTASK is the only command that removes a task from the list, so a stopped task keeps its
	 * slot until this arrives.
	 */
	public static void EndDownload(Context ctx,long IDDownload) {
		Intent notificationIntent = new Intent(ctx, DownloaderService.class)
		.putExtra("mode", DOWNLOADER_COMAND_ENDTASK)
		.putExtra("id_download", IDDownload);
		ctx.startService(notificationIntent);	
	}	
	
	public static void DeleteDownload(Context ctx,long IDDownload, boolean deletefile) {
		Intent notificationIntent = new Intent(ctx, DownloaderService.class)
		.putExtra("mode", DOWNLOADER_COMAND_DELETE)
		.putExtra("id_download", IDDownload)
		.putExtra("with_file", deletefile);
		ctx.startService(notificationIntent);	
	}

	public static void ReopenDownload(Context ctx,long IDDownload) {
		Intent notificationIntent = new Intent(ctx, DownloaderService.class)
		.putExtra("mode", DOWNLOADER_COMAND_REOPEN)
		.putExtra("id_download", IDDownload);
		ctx.startService(notificationIntent);
	}	
	
	public static void StopAll(Context ctx,int newstate) {
		Intent notificationIntent = new Intent(ctx, DownloaderService.class)
		.putExtra("mode", DOWNLOADER_COMAND_STOP_ALL)
		.putExtra("state", newstate);
		ctx.startService(notificationIntent);
	}	

	@Override
	public void onCreate() {
		super.onCreate();
		tasks=new ArrayList<DownloaderTask>();
		downloaderBinder = new DownloaderBinder();
		keepService=false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Checked at every command so the pass and notification below use the current connection.
		isConnect=detectConnection();

		String url="";
		String path="";
		String filename="";
		long IDDownload=0; 
		int state=DOWNLOADER_STATE_READY;
		int newstate=DOWNLOADER_STATE_PAUSED;
		String ref="";

		// The intent is null when the system restarts the sticky service; then only the management
		// pass runs.
		if (intent!=null && intent.hasExtra("mode")) switch (intent.getIntExtra("mode", DOWNLOADER_COMAND_NONE)) {
		case DOWNLOADER_COMAND_START:
			state=intent.getIntExtra("state", DOWNLOADER_STATE_READY);
			url=intent.getStringExtra("url");
			path=intent.getStringExtra("path");
			filename=intent.getStringExtra("filename");
			ref=intent.getStringExtra("ref");
			addTask(state,url,path,filename,ref);
			break;	

		case DOWNLOADER_COMAND_RESUME:
			IDDownload=intent.getLongExtra("id_download", 0);
			// The row is made READY first; startTask does nothing if a task for this id is still
			// listed.
			DownloaderDBHelper.setState(IDDownload, DownloaderService.DOWNLOADER_STATE_READY);
			startTask(IDDownload);
			break;


		case DOWNLOADER_COMAND_REOPEN:
			IDDownload=intent.getLongExtra("id_download", 0);
			reopenTask(IDDownload);
			break;			
		
		case DOWNLOADER_COMAND_STOP:
			IDDownload=intent.getLongExtra("id_download", 0);
			newstate=intent.getIntExtra("state", DownloaderService.DOWNLOADER_STATE_PAUSED);
			stopTask(IDDownload,newstate);
			break;

		case DOWNLOADER_COMAND_DELETE:
			IDDownload=intent.getLongExtra("id_download", 0);
			boolean withFile=intent.getBooleanExtra("with_file", false);
			deleteTask(IDDownload,withFile);
			break;

		case DOWNLOADER_COMAND_ENDTASK:
			IDDownload=intent.getLongExtra("id_download", 0);
			endTask(IDDownload);
			break;
		
		case DOWNLOADER_COMAND_STOP_ALL:
			newstate=intent.getIntExtra("state", DownloaderService.DOWNLOADER_STATE_PAUSED);
			StopAllTask(newstate);
			break;	
			
		}  
		manageDownloads();		
		// START_STICKY has the system recreate the service after it is killed, with a null intent.
		return START_STICKY;
	}

	public void manageDownloads() {
		if (hasConnection()) {
		// Example: 3 threads in settings and 1 listed task give 2 free slots, so at most 2 READY
		// rows are started. Stopped tasks awaiting ENDTASK still count.
		int freeThread=LazyMediaApplication.getInstance().GetSetting().DownloaderThreads-tasks.size();
		if (freeThread>0) {			
			// запускаем ожидающие загрузки на свободные потоки
			DownloaderDBHelper DDBHelper=LazyMediaApplication.getInstance().GetDownloaderDBHelper();
			Cursor c = DDBHelper.database.rawQuery("SELECT _id FROM "+DownloaderDBHelper.TABLE_DOWNLOADS+" WHERE state="+DownloaderService.DOWNLOADER_STATE_READY+" ORDER BY date DESC LIMIT "+freeThread, null);
			if(c.moveToFirst()){
				for (int i=0;i<c.getCount();i++) {
					// startTask runs a nested pass; its existTask check keeps a row picked both
					// here and in that pass from getting a second task.
					startTask(c.getInt(c.getColumnIndex(DownloaderDBHelper._ID)));
					c.moveToNext();
				}
			}
			c.close();
		}
		}
		
				
		AfterManager();		
	}
	
	public void AfterManager() {
		if (keepService) {
			LazyMediaApplication.getInstance().sendBroadcast(new Intent(DownloaderService.ACTIVITYDOWNLOADER_BROADCAST_REFRESH));
		} else if (tasks.size()==0) { 
			// Reached only when no client is bound and no task is listed; removes the foreground
			// notification and ends the service.
			stopForeground(true);
			stopSelf();
		}	
	}

	private void StopAllTask(int newstate) {
		// stopTask never removes from tasks, so indexing stays valid during the loop.
		for (int i=0;i<tasks.size();i++) {
			DownloaderTask curTask=tasks.get(i);
			stopTask(curTask.getIDDownload(),newstate);
		}
		AfterManager();	
	}
	
	private void addTask(int _state,String _url, String _path,String _filename,String _ref) {
		// Stored with the given state; it is started only if that state is READY and a slot is
		// free.
		DownloaderDownload d=new DownloaderDownload(_state, _path, _url, _filename,_ref);
		d.save();
		manageDownloads();
	}

	private void startTask(long IDDownload) {
		if (!existTask(IDDownload)) {
			DownloaderTask curTask=new DownloaderTask(this,IDDownload);
			// Listed before start so the nested pass counts it against the free slots and
			// existTask sees it.
			tasks.add(curTask);
			curTask.start();
			manageDownloads();
			NotificationInfo();
		}
	}

	private void stopTask(long IDDownload,int state) {
		// The row is marked PAUSED whatever state is passed; state only reaches the running task.
		DownloaderDBHelper.setState(IDDownload, DownloaderService.DOWNLOADER_STATE_PAUSED);
		int indexTask=getIndexTask(IDDownload);	
		if (indexTask>-1) {
			DownloaderTask curTask=tasks.get(indexTask);		
			// isStopped keeps an already stopping task from being stopped again.
			if (curTask.isStopped()==false) curTask.StopTask(state);
			manageDownloads();
		}
	}

	private void endTask(long IDDownload) {
		int indexTask=getIndexTask(IDDownload);	
		if (indexTask>-1) {
			tasks.remove(indexTask);
			tasks.trimToSize();		
		}
		// remove is true only for a reopen deferred while the task ran; now that the task is gone
		// the reset runs.
		if (reopenTasks.remove(Long.valueOf(IDDownload))) reopenTask(IDDownload);
		NotificationInfo();
		manageDownloads();
	}
	
	private void reopenTask(long IDDownload) {
		stopTask(IDDownload, DOWNLOADER_STATE_PAUSED);
		// A running task saves its position as it ends, so the reset is done at its ENDTASK.
		if (existTask(IDDownload)) {
			reopenTasks.add(IDDownload);
			return;
		}
		
		DownloaderDownload curDownloader=new DownloaderDownload(IDDownload);
		// Position 0 and READY make the next pass start the download from the beginning; savePos
		// rewrites length unchanged.
		curDownloader.pos_download=0;
		curDownloader.state=DOWNLOADER_STATE_READY;
		curDownloader.savePos();
		NotificationInfo();
		manageDownloads();
	}
	
	
	private void deleteTask(long IDDownload, boolean withFile) {
		// The row is deleted right after stopping; a running task stays listed until its ENDTASK.
		stopTask(IDDownload,DOWNLOADER_STATE_PAUSED);
		DownloaderDownload curDownloader=new DownloaderDownload(IDDownload);
		curDownloader.delete(withFile);
		NotificationInfo();
		manageDownloads();
	}

	public boolean existTask(long IDDownload) {
		return getIndexTask(IDDownload)!=-1;
	}
	
	/**
	 * Linear scan returning the first matching index, or -1 when none matches.
	 */
	public int getIndexTask(long IDDownload) {
		int ret=-1;
		for (int i=0;i<tasks.size();i++) {
			if (IDDownload==tasks.get(i).getIDDownload()) {
				ret=i;
				break;
			}
		}
		return ret;
	}
	
	public void setKeepServive(boolean f) {
		// Connection is refreshed before the pass, since a bound client can call this outside
		// onStartCommand.
		isConnect=detectConnection();
		keepService=f;
		manageDownloads();
	}	

	@Override
	public IBinder onBind(Intent arg0) {
		return downloaderBinder;
	}	

	public class DownloaderBinder extends Binder {		
		public DownloaderService getService() {
			// Every call marks the service as kept, so a bound client keeps it alive.
			setKeepServive(true);
			return DownloaderService.this;
		}
	}

	@SuppressWarnings("deprecation")
	private void NotificationInfo() {
		// Counts every listed task, including stopped ones awaiting ENDTASK.
		int activeTasks=tasks.size();
		Context ctx=getApplicationContext();
		Intent notificationIntent = new Intent(ctx, ActivityDownloader.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_CANCEL_CURRENT replaces the pending intent from the previous refresh.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

		String text="";
		if (!hasConnection()) {
			if (LazyMediaApplication.getInstance().GetSetting().DownloaderWIFIConnection) {
				text="Нет доступной WiFI сети для скачивания";
			} else { 
				text="Нет доступной сети для скачивания";
			} 
		}else {
			// Example: 2 complete, 0 paused and 1 error rows give two comma-joined parts; all zero
			// falls back to the open-manager text.
			int allComplete=DownloaderDBHelper.countByState(DownloaderService.DOWNLOADER_STATE_COMPLETE);
			int allPaused=DownloaderDBHelper.countByState(DownloaderService.DOWNLOADER_STATE_PAUSED);
			int allErrors=DownloaderDBHelper.countByState(DownloaderService.DOWNLOADER_STATE_ERROR);
			if (allComplete>0) text="загружено: "+allComplete;
			if (allPaused>0) text+=(text.equals("") ? "" : ", ")+"на паузе: "+allPaused;
			if (allErrors>0) text+=(text.equals("") ? "" : ", ")+"с ошибкой: "+allErrors;
			if (text.equals(""))  text="Нажмите, чтобы открыть менеджер загрузок";
		}		
		
		NotificationCompat.Builder mBuilder =	new NotificationCompat.Builder(ctx);
		mBuilder.setContentText(text).setContentIntent(contentIntent)
		.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

		Notification notification;
		String nContent="";
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  

		// Both ids are cleared first so only the notification posted below remains.
		nm.cancel(2);
		nm.cancel(3);

		if (activeTasks==0) {	
			nContent="Нет активных загрузок";
			mBuilder.setContentTitle(nContent).setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true).setOngoing (false);		
			// With no tasks the notification is dismissible and not ongoing; its id depends on
			// keepService.
			if (keepService) nm.notify(2, mBuilder.build());  else nm.notify(3, mBuilder.build());
		}
		else {
			int allTasks=DownloaderDBHelper.countByState(DownloaderService.DOWNLOADER_STATE_READY);			
			// Example: 2 listed tasks and 3 READY rows give "2 of 5".
			nContent="Активных загрузок: "+activeTasks+" из "+(allTasks+activeTasks);
			mBuilder.setContentTitle(nContent).setSmallIcon(android.R.drawable.stat_sys_download).setAutoCancel(true).setOngoing (true);
			notification=mBuilder.build();
			nm.notify(2,notification);
			// Uses the same id as notify, so the foreground notification and the posted one are a
			// single entry.
			startForeground(2, notification);
		}
	}	
}
