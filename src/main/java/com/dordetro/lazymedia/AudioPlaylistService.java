/*
 * Plays a list of audio URLs one after another in a background service and shows the playback
 * state in one ongoing notification with previous, play/stop and next buttons. onStartCommand
 * reads the title, track URLs and display names from the start intent, builds the notification and
 * starts a track. CreateMediaPlayer makes a fresh MediaPlayer for each track, and its listeners
 * drive UpdateNotification and move to the next track when one finishes. The notification buttons
 * send broadcasts, and the receivers registered in onCreate turn them back into StopResume,
 * PlayTrack or stopService calls. trackList and filenameList are parallel lists indexed by
 * currentTrack.
 */
package com.dordetro.lazymedia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.dordetro.mediamodel.MediaConstants;

import java.util.ArrayList;

public class AudioPlaylistService extends Service {
	
	/**
	 * Null while no track is loaded; CloseMediaPlayer releases it and sets it back to null, and
	 * several methods check for null before using it.
	 */
	public MediaPlayer mediaPlayer;
	Context ctx;
	String messageNotification = "";
	/**
	 * Last percentage reported by the buffering listener of the current player.
	 */
	int bufferedDataPercent = 0;
	private Handler handlerUpdateTime;
	/**
	 * Posted on handlerUpdateTime; UpdateNotificationTimePosition posts it again after every run,
	 * which forms a one-second refresh loop.
	 */
	Runnable notificationUpdateTime;
	
	//Notification
	private NotificationManager notificationManager;
	private Notification notification;
	
	/**
	 * Stream URLs handed to setDataSource; filenameList holds the names shown in the notification
	 * at the same indexes.
	 */
	ArrayList<String> trackList;
	ArrayList<String> filenameList;
	/**
	 * Index into both lists; -1 means no track has been chosen yet, and UpdateNotification checks
	 * for that before it reads filenameList.
	 */
	Integer currentTrack;
	
	String title;
	
	public enum StateAudioPlayer{stop, play, prepare, error}	
	/**
	 * Last state passed to UpdateNotification; the time refresh reads it to choose the play or
	 * stop symbol.
	 */
	StateAudioPlayer stateAudioPlayer = StateAudioPlayer.stop;
	
	/**
	 * Broadcast actions sent by the notification buttons; onCreate registers one receiver for each
	 * action.
	 */
	public static String AUDIO_PLAYLIST_START_STOP = MediaConstants.APP_PACKAGE_NAME+".AUDIO_PLAYLIST_START_STOP";
	BroadcastReceiver playlistStartStopReceiver;

	public static String AUDIO_PLAYLIST_PREV = MediaConstants.APP_PACKAGE_NAME+".AUDIO_PLAYLIST_PREV";
	BroadcastReceiver playlistPrevReceiver;
	
	public static String AUDIO_PLAYLIST_NEXT = MediaConstants.APP_PACKAGE_NAME+".AUDIO_PLAYLIST_NEXT";
	BroadcastReceiver playlistNextReceiver;

	public static String AUDIO_PLAYLIST_CLOSE = MediaConstants.APP_PACKAGE_NAME+".AUDIO_PLAYLIST_CLOSE";
	BroadcastReceiver playlistCloseReceiver;
	
	/**
	 * startId of the latest onStartCommand; only the first start, id 1, calls startForeground.
	 */
	int lastStartId = 1;
	
	//Binder
	AudioPlaylistBinder audioPlaylistBinder = new AudioPlaylistBinder();
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    ctx = this;
	    // A Handler made with no arguments uses the looper of the thread running onCreate, so the
	    // time refreshes run on that thread.
	    handlerUpdateTime = new Handler();
	    
	    notificationUpdateTime = new Runnable() {
            public void run() {
            	UpdateNotificationTimePosition();
            }
        };
	    
        playlistStartStopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	StopResume();
            }
        };
        IntentFilter startStopFilter = new IntentFilter(AudioPlaylistService.AUDIO_PLAYLIST_START_STOP);
        registerReceiver(playlistStartStopReceiver, startStopFilter);

        playlistPrevReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	// Previous wraps around: with 5 tracks, pressing it on track 0 goes to track 4.
            	PlayTrack((currentTrack > 0)? currentTrack-1 : trackList.size()-1);
            }
        };
        IntentFilter prevFilter = new IntentFilter(AudioPlaylistService.AUDIO_PLAYLIST_PREV);
        registerReceiver(playlistPrevReceiver, prevFilter);
        
        playlistNextReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	PlayNext();
            }
        };
        IntentFilter nextFilter = new IntentFilter(AudioPlaylistService.AUDIO_PLAYLIST_NEXT);
        registerReceiver(playlistNextReceiver, nextFilter);

        playlistCloseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	// Stopping the service leads to onDestroy, which unregisters these receivers and
            	// removes the notification.
            	stopService(new Intent(context, AudioPlaylistService.class));
            }
        };
        IntentFilter closeFilter = new IntentFilter(AudioPlaylistService.AUDIO_PLAYLIST_CLOSE);
        registerReceiver(playlistCloseReceiver, closeFilter);
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	lastStartId = startId;
    	
    	// A repeat start replaces the running playlist: the old player is released and the old
    	// lists are emptied before the new extras are read.
    	if(mediaPlayer!=null) {
    		CloseMediaPlayer();
    		trackList.clear();
    		filenameList.clear();
    	}
    	
    	currentTrack = -1;
    	
    	Bundle b = intent.getExtras();
		// Underscores and hyphens become spaces and the result is upper-cased, so "night_mix-2"
		// becomes "NIGHT MIX 2".
		title = b.getString("title").replace("_", " ").replace("-", " ").toUpperCase();
		trackList = b.getStringArrayList("tracks");
		filenameList = b.getStringArrayList("filenames");
		
		Integer current = b.getInt("current");
		// -1 from the caller means to start at the first track.
		if(current==-1) current = 0;
		
    	CreateNotification(current);
    	// Later starts reuse notification id 1, which CreateNotification has just re-posted with
    	// notify.
    	if(lastStartId==1) startForeground(1, notification); 
    	PlayTrack(current);
    	// START_NOT_STICKY means the system does not recreate the service by itself after killing
    	// it.
    	return Service.START_NOT_STICKY;
    }

    @Override
	public void onDestroy() {
	    super.onDestroy();
	    unregisterReceiver(playlistStartStopReceiver);
	    unregisterReceiver(playlistNextReceiver);
	    unregisterReceiver(playlistPrevReceiver);
	    unregisterReceiver(playlistCloseReceiver);
	    CloseMediaPlayer();
	    // stopForeground(true) takes down the foreground notification, and CloseNotification then
	    // cancels the rest.
	    stopForeground(true);
	    CloseNotification();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return audioPlaylistBinder;
	}
	
	//Medaplayer
	public void CreateMediaPlayer(String url) {
	
		// Every track gets a new player, and any previous one is released first.
		if(mediaPlayer!=null) {
			CloseMediaPlayer();
		}
		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// PlayNext goes back to index 0 after the last track, so the playlist loops.
				PlayNext();
			}
		});	
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The play state restarts the one-second time refresh before playback begins.
				UpdateNotification(StateAudioPlayer.play);
				mp.start();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				UpdateNotification(StateAudioPlayer.error);
				// Returning true marks the error as handled, so MediaPlayer does not call
				// onCompletion, and the playlist stays on the failed track.
				return true;
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferedDataPercent = percent;
			}
		});
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(url);
			UpdateNotification(StateAudioPlayer.prepare);
			// prepareAsync returns at once and onPrepared starts playback later; the prepare state
			// set just before it disables the play/stop button meanwhile.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// If setDataSource or prepareAsync throws, no playback starts and the notification
			// shows the error text.
			UpdateNotification(StateAudioPlayer.error);
		}
	}
		
	public void CloseMediaPlayer() {
		// Stops the refresh loop first so that it does not read a player that has been released.
		handlerUpdateTime.removeCallbacks(notificationUpdateTime);
		if(mediaPlayer!=null ) {
			if(mediaPlayer.isPlaying()) mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * track must be a valid index into trackList. currentTrack is set before CreateMediaPlayer so
	 * that its prepare update shows the new track name.
	 */
	public void PlayTrack(Integer track) {
		currentTrack = track;
		CreateMediaPlayer(trackList.get(track));
	}
	public void PlayNext() {
		// With 3 tracks, currentTrack 2 moves to 0.
		PlayTrack((currentTrack+1 < trackList.size())? currentTrack+1 : 0);
	}	    		

	/**
	 * Pauses or resumes depending on isPlaying; does nothing while no player exists.
	 */
	public void StopResume() {
		if(mediaPlayer!=null) {
			if(mediaPlayer.isPlaying()) {
				UpdateNotification(StateAudioPlayer.stop);
				mediaPlayer.pause();
			} else {
				UpdateNotification(StateAudioPlayer.play);
				mediaPlayer.start();	
			}			
		}
	}

	//Notification
	public void CreateNotification(Integer track) {
		// Builds the notification and its RemoteViews from scratch; the update methods later edit
		// this same contentView and post it again under id 1.
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);		
		notification = new Notification(R.drawable.notification_playlist_icon, "", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_playlist);
	
		// Tapping the notification opens AudioPlaylist with the current title and lists;
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
		notification.contentIntent = PendingIntent.getActivity(this, 0,
			    new Intent(ctx, AudioPlaylist.class)
		    		.putExtra("title", title)
		    		.putExtra("tracks",trackList)
		    		.putExtra("filenames",filenameList)
		    		.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
			    PendingIntent.FLAG_UPDATE_CURRENT);	    
		
		notification.contentView.setTextViewText(R.id.title, title);
		notification.contentView.setTextViewText(R.id.track,"\u266A"+filenameList.get(track));
		notification.contentView.setTextViewText(R.id.message, SetMessage(ctx.getResources().getString(R.string.textBuffering)));
		// The player control block is hidden below API level 11.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)	notification.contentView.setViewVisibility(R.id.block_player, View.GONE);

		//Слушатель на кнопку старт стоп
	    Intent startIntent = new Intent(AudioPlaylistService.AUDIO_PLAYLIST_START_STOP);
	    // The three button intents share request code 1 but have different actions, so they stay
	    // separate PendingIntents.
	    PendingIntent pendingStartIntent = PendingIntent.getBroadcast(this, 1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    notification.contentView.setOnClickPendingIntent(R.id.play_stop, pendingStartIntent);
	    //Слушатель на кнопку следующий
	    Intent nextIntent = new Intent(AudioPlaylistService.AUDIO_PLAYLIST_NEXT);
	    PendingIntent pendingNextIntent = PendingIntent.getBroadcast(this, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    notification.contentView.setOnClickPendingIntent(R.id.next, pendingNextIntent);
	    //Слушатель на кнопку предыдущий
	    Intent prevIntent = new Intent(AudioPlaylistService.AUDIO_PLAYLIST_PREV);
	    PendingIntent pendingPrevIntent = PendingIntent.getBroadcast(this, 1, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    notification.contentView.setOnClickPendingIntent(R.id.prev, pendingPrevIntent);
		
		notificationManager.notify(1, notification);		

	}
	
	/**
	 * Writes the elapsed time with a play or stop symbol, the total duration and the progress bar,
	 * then posts itself again after 1000 ms. The loop runs while a player exists, even when
	 * paused, until UpdateNotification or CloseMediaPlayer removes it.
	 */
	public void UpdateNotificationTimePosition() {
		if(mediaPlayer!=null ) {
			notification.contentView.setTextViewText(R.id.message,SetMessage(Utils.GetTimeStr(mediaPlayer.getCurrentPosition())+" "+(stateAudioPlayer == StateAudioPlayer.play?"\u25BA":"\u25A0")));
			notification.contentView.setTextViewText(R.id.time, Utils.GetTimeStr(mediaPlayer.getDuration()));
		    // The bar's maximum is the duration and its value is the position, both in
		    // milliseconds.
		    notification.contentView.setProgressBar(R.id.progress, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition(), false);
		    notificationManager.notify(1, notification);
		    handlerUpdateTime.postDelayed(notificationUpdateTime, 1000);
		} else handlerUpdateTime.removeCallbacks(notificationUpdateTime);
	}
	
	public void EnableButtons(boolean state) {
		// Only the play/stop button is switched on or off; previous and next always stay enabled.
		notification.contentView.setBoolean(R.id.play_stop,"setEnabled", state);
	}
		
	public void UpdateNotification(StateAudioPlayer state) {		
		// Removing the pending refresh first means the stop and play cases restart exactly one
		// loop, while prepare and error leave it off.
		handlerUpdateTime.removeCallbacks(notificationUpdateTime);
		stateAudioPlayer = state;
		switch (stateAudioPlayer) {
			case stop: 		EnableButtons(true);
							notification.contentView.setImageViewResource(R.id.play_stop, R.drawable.notification_play); 
							UpdateNotificationTimePosition();break;
			case play: 		EnableButtons(true);
							notification.contentView.setImageViewResource(R.id.play_stop, R.drawable.notification_stop);
							UpdateNotificationTimePosition();break;
			case prepare: 	EnableButtons(false);
							notification.contentView.setImageViewResource(R.id.play_stop, R.drawable.notification_stop);
							notification.contentView.setTextViewText(R.id.message,SetMessage("буферизация..."));break;
			case error:		EnableButtons(true);
							notification.contentView.setImageViewResource(R.id.play_stop, R.drawable.notification_play);
							notification.contentView.setTextViewText(R.id.message, SetMessage(ctx.getResources().getString(R.string.code_audioplayerservice_errorplay)));break;
		}
		if(currentTrack > -1) {
			notification.contentView.setTextViewText(R.id.track,"\u266A"+filenameList.get(currentTrack));
			notification.contentView.setTextViewText(R.id.format, Utils.getExtension(filenameList.get(currentTrack)).toUpperCase());
		}
		// Shows a 1-based number: currentTrack 2 out of 5 tracks gives "#3/5".
		notification.contentView.setTextViewText(R.id.tracknumber, "#"+(currentTrack+1)+"/"+trackList.size());
		notificationManager.notify(1, notification);
	}
	
	public String SetMessage(String m)
	{
		messageNotification = m;
		return messageNotification;
	}
	/**
	 * Removes every notification this app posted through the manager, not just id 1.
	 */
	public void CloseNotification() { notificationManager.cancelAll(); }
	
	//Binder
	class AudioPlaylistBinder extends Binder {
		/**
		 * Bound clients get the service instance itself and can call its methods directly.
		 */
		AudioPlaylistService getService() {
			return AudioPlaylistService.this;
        }		
    }


}
