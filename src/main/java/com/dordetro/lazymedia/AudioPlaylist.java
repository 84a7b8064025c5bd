/*
 * Shows and controls the audio playlist held by AudioPlaylistService, which the activity binds to
 * in onStart and unbinds from in onStop. Once connected, the list view is filled from the
 * service's file names. CheckStateService then polls the service once a second on the UI handler,
 * copying track, message, duration, progress and play state into the views. Play/stop, previous,
 * next and close go to the service as broadcasts, while tapping a row or dragging the seek bar
 * calls the service or its MediaPlayer directly. The adapter asks back through OnPlaylistListener
 * for the current track so it can highlight it.
 */
package com.dordetro.lazymedia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dordetro.mediamodel.MediaConstants;

/*
Главный класс для отображения Audio плейлиста и управления
 */
public class AudioPlaylist extends SherlockActivity implements View.OnClickListener  {
    AudioPlaylistAdapter playlistAdapter;
    ListView              playlistListview;
    SeekBar seekbar;
    /**
     * Index of the track last shown as current; starting at -1 makes the first poll with a valid
     * track refresh and scroll the list.
     */
    int                   trackPrev=-1;
    TextView              filename;
    TextView              format;
    TextView              message;
    CheckBox              playStop;

    TextView              time;
    TextView              tracknumber;
    Context               ctx;
    /**
     * Created in onCreate and used by both bindService and unbindService.
     */
    ServiceConnection     serviceConnection;
    /**
     * Set when the service connects and null until then; the polling, seek and current-track
     * callback do nothing while it is null.
     */
    AudioPlaylistService  audioPlaylistServiceRef;

    private Handler       handlerCheckService;   // Хандлер для обновления информации об проигрываемом треке из Playlist сервиса
    Runnable              runnableCheckService;  // runnable для проверки состояния сервиса и трека

    /*
    Callback функция из AudioPlaylistAdapter
    для получения текущий трек
     */
    OnPlaylistListener playlistListener=new OnPlaylistListener() {
        @Override
        public int GetCurrentTrack() {
            // Returns -1 while unbound, which matches no row position, so no row is highlighted.
            if (audioPlaylistServiceRef!=null)
                return audioPlaylistServiceRef.currentTrack;
            else
                return -1;
        }
    };

    /*
    Кнопка Play/Stop
     */
    CompoundButton.OnCheckedChangeListener playStopListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                // The new checked state is ignored; the service is told to toggle, and the next
                // poll sets the box back from the service's own state.
                sendBroadcast(new Intent(AudioPlaylistService.AUDIO_PLAYLIST_START_STOP));
        }
    };

    @Override
    public  void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        LazyMediaApplication.getInstance().GetSetting().SetCurrentTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        ctx = this;
        filename = (TextView) findViewById(R.id.filename);
        message  = (TextView) findViewById(R.id.message);
        time      = (TextView) findViewById(R.id.time);
        format   = (TextView) findViewById(R.id.format);
        tracknumber = (TextView) findViewById(R.id.tracknumber);
        playStop = (CheckBox) findViewById(R.id.btn_play_stop);
        playStop.setOnCheckedChangeListener(playStopListener);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags seek, because the setProgress calls in CheckStateService arrive
                // with fromUser false; playback is paused for the seek and restarted only if it
                // was playing before.
                if (fromUser && (audioPlaylistServiceRef!=null) && (audioPlaylistServiceRef.mediaPlayer!=null) ) {
                    boolean isPlaing = audioPlaylistServiceRef.mediaPlayer.isPlaying();
                    audioPlaylistServiceRef.mediaPlayer.pause();
                    audioPlaylistServiceRef.mediaPlayer.seekTo(progress);
                    if (isPlaing)
                        audioPlaylistServiceRef.mediaPlayer.start();
                }
            }
        });

        handlerCheckService = new Handler();

        /*
        Запуск таймера для проверки состояния плеер через каждую секунду
         */
        runnableCheckService = new Runnable() {
            @Override
            public void run() {
               // The loop keeps going because CheckStateService posts this runnable again each
               // time it runs with a bound service.
               CheckStateService();
        }
    };

    /*
    Соединение к AudioPlaylistService
    После подключения сервиса заполняется listview
     */
        serviceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is the service's local binder, so the service object is used directly
            // within this process.
            audioPlaylistServiceRef = ((AudioPlaylistService.AudioPlaylistBinder) iBinder).getService();
            getSupportActionBar().setSubtitle(audioPlaylistServiceRef.title);
            if ( audioPlaylistServiceRef!=null) {
                // The adapter is given the service's own filenameList, so the rows show the
                // service's names.
                playlistAdapter = new AudioPlaylistAdapter(ctx, audioPlaylistServiceRef.filenameList,playlistListener);
                playlistListview = (ListView) findViewById(R.id.filelist);
                playlistListview.setAdapter(playlistAdapter);
                playlistListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                        // The adapter is refreshed right away so the highlight moves without
                        // waiting for the next poll.
                        audioPlaylistServiceRef.PlayTrack(position);
                        playlistAdapter.notifyDataSetChanged();
                    };
                });
                // This first call starts the one-second polling loop.
                CheckStateService();
            };
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Аудио проигрыватель");
        findViewById(R.id.btn_prev).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    protected void  onStart() {
        super.onStart();
        /*
        При отсутствии сервиса просто закрываем Activity
        */
        if (!bindService(new Intent(MediaConstants.APP_PACKAGE_NAME + ".AudioPlaylistService").setPackage(getPackageName()), serviceConnection,0))
            finish();
    } ;

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending runnable stops the polling before the service is unbound.
        if ( handlerCheckService!=null)
                handlerCheckService.removeCallbacks(runnableCheckService);

        unbindService(serviceConnection);
    };

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportMenuInflater().inflate(R.menu.audio_playlist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res=true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.im_close: {
                // Tells the service to close, then leaves the screen.
                sendBroadcast(new Intent(AudioPlaylistService.AUDIO_PLAYLIST_CLOSE));
                finish();
                break;
            }
            default:
                res=super.onOptionsItemSelected(item);
        }
        return res;
    }

    /*
    Вызывается по таймеру для проверки состояния
    плеера. Если изменился трек, то перерисовываем AudioPlaylistAdapter
    */
    public void CheckStateService() {
        if (audioPlaylistServiceRef!=null) {
            // currentTrack must be a valid index into filenameList here.
            String trackName=audioPlaylistServiceRef.filenameList.get(audioPlaylistServiceRef.currentTrack);
            filename.setText(trackName);
            message.setText(audioPlaylistServiceRef.messageNotification);
            format.setText(Utils.getExtension(trackName).toUpperCase());
            // Shows a one-based position over the track count, e.g. currentTrack 2 of 10 tracks
            // gives "#3/10".
            tracknumber.setText("#"+(audioPlaylistServiceRef.currentTrack+1)+"/"+audioPlaylistServiceRef.trackList.size());
            if (audioPlaylistServiceRef.mediaPlayer!=null) {
                // The list is redrawn and scrolled only when the current track changes, not on
                // every poll.
                if (trackPrev != audioPlaylistServiceRef.currentTrack) {
                    playlistAdapter.notifyDataSetChanged();
                    trackPrev=audioPlaylistServiceRef.currentTrack;
                    playlistListview.setSelection(trackPrev);
                }
                switch (audioPlaylistServiceRef.stateAudioPlayer) {
                    // Both stop and play show duration and progress; only the check box state
                    // differs.
                    case stop:
                    case play:
                        int duration=audioPlaylistServiceRef.mediaPlayer.getDuration();
                        format.setVisibility(View.VISIBLE);
                        time.setVisibility(View.VISIBLE);
                        seekbar.setMax(duration);
                        seekbar.setProgress(audioPlaylistServiceRef.mediaPlayer.getCurrentPosition());
                        // Secondary progress is the buffered percentage of the maximum, using
                        // integer division, e.g. max 245000 at 40 percent gives 2450*40 = 98000.
                        seekbar.setSecondaryProgress((seekbar.getMax()/100)*audioPlaylistServiceRef.bufferedDataPercent);
                        time.setText(Utils.GetTimeStr(duration));
                        // The listener is detached while the box is set from the service state, so
                        // the change does not send a start/stop broadcast back to the service.
                        playStop.setOnCheckedChangeListener(null);
                        playStop.setChecked((audioPlaylistServiceRef.stateAudioPlayer== AudioPlaylistService.StateAudioPlayer.stop) ? false: true);
                        playStop.setOnCheckedChangeListener(playStopListener);
                        break;
                    // While preparing or after an error, the bar is zeroed, format and time are
                    // hidden, and the box is shown checked.
                    case prepare:
                    case error:
                        seekbar.setMax(0);
                        seekbar.setProgress(0);
                        seekbar.setSecondaryProgress(0);
                        format.setVisibility(View.GONE);
                        time.setVisibility(View.GONE);
                        playStop.setOnCheckedChangeListener(null);
                        playStop.setChecked(true);
                        playStop.setOnCheckedChangeListener(playStopListener);
                        break;
                }
            }
            // The repost sits inside the bound branch, so the loop stops on its own when the
            // reference is null.
            handlerCheckService.postDelayed(runnableCheckService, 1000);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_prev: {
                sendBroadcast(new Intent(AudioPlaylistService.AUDIO_PLAYLIST_PREV));
                break;
            }
            case R.id.btn_next: {
                sendBroadcast(new Intent(AudioPlaylistService.AUDIO_PLAYLIST_NEXT));
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Callback для взаимодействия с AudioPlaylistAdapter
    public interface OnPlaylistListener {
        /**
         * Index of the track the service is playing, or -1 when the activity is not bound.
         */
        int        GetCurrentTrack();
   }
}
