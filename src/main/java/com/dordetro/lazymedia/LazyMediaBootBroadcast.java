package com.dordetro.lazymedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordetro.downloader.DownloaderService;

public class LazyMediaBootBroadcast extends BroadcastReceiver{
	
	/**
	 * Downloads are resumed when a connection exists and all stopped otherwise, and in both cases
	 * the downloader screen is told to refresh.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {		
    	// Если нет подключения к интернету - то все закачки останавливаем (нефиг жрать впустую трафик)
    	if (DownloaderService.detectConnection())DownloaderService.TouchManager(context);
    	else DownloaderService.StopAll(context,0);
    	// сообщим что пора обновлять
    	LazyMediaApplication.getInstance().sendBroadcast(new Intent(DownloaderService.ACTIVITYDOWNLOADER_BROADCAST_REFRESH));
	}
}
