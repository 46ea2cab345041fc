/*
 * Singleton player that drives one Android MediaPlayer, tracks the current song and playback
 * state, and reports state, position and option changes to registered observers. Song order comes
 * from SongHelper, using shuffle and repeat options that are read from and written back to
 * ISettingDAL. Playing a song first saves the outgoing song's position, then loads and starts the
 * new file, records it as its folder's last song and may seek to its saved position. While
 * playing, a timer posts a position update to the main thread each second. Switching to any other
 * state stops the timer. A completed track moves on to SongHelper's next song, if there is one.
 */
package com.garriren.objects;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garriren.data.dal.IFolderDAL;
import com.garriren.data.dal.ISettingDAL;
import com.garriren.data.dal.ISongDAL;
import com.garriren.data.dao.IFolder;
import com.garriren.data.dao.ISetting;
import com.garriren.data.dao.ISong;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MediaController implements IMediaController, MediaSubject {

	public static enum MEDIA_STATE {
		STATE_PLAY, STATE_PAUSE, STATE_STOP,
	};
	
	/**
	 * REPEAT_MODE_NONE is only the field default; OptionMode's constructor always replaces it with
	 * ONE, ALL or OFF.
	 */
	public enum MEDIA_MODE {
        REPEAT_MODE_ONE, REPEAT_MODE_ALL, REPEAT_MODE_OFF, REPEAT_MODE_NONE,
    };
    
    /**
     * Shared with SongHelper and with observers. Its setters are private, so only MediaController
     * changes it, and each change is written to the settings table.
     */
    public static class OptionMode {
        private MEDIA_MODE repeatMode = MEDIA_MODE.REPEAT_MODE_NONE;
        private boolean isShuffle = false;
        
        public OptionMode() {
        	// setting 4: shuffle mode, setting 2: repeat mode
        	isShuffle = ISettingDAL.getInstance().readByID(ISettingDAL.SETTING_SHUFFLE_ON).getBooleanValue();
        	// Any stored value other than the ONE or ALL constants maps to OFF.
        	int repeatOption = ISettingDAL.getInstance().readByID(ISettingDAL.SETTING_REPEAT_MODE).getIntegerValue();
        	if (repeatOption == ISettingDAL.REPEAT_MODE_ONE) {
        		repeatMode = MEDIA_MODE.REPEAT_MODE_ONE;
        	} else if (repeatOption == ISettingDAL.REPEAT_MODE_ALL) {
        		repeatMode = MEDIA_MODE.REPEAT_MODE_ALL;
        	} else {
        		repeatMode = MEDIA_MODE.REPEAT_MODE_OFF;
        	}
        }
        
        public boolean isShuffle() {
            return isShuffle;
        }
        private void setShuffle(boolean isShuffle) {
        	ISetting shuffleSetting = ISettingDAL.getInstance().readByID(ISettingDAL.SETTING_SHUFFLE_ON);
        	shuffleSetting.setBooleanValue(isShuffle);
        	ISettingDAL.getInstance().update(shuffleSetting);
            this.isShuffle = isShuffle;
        }
        public MEDIA_MODE getRepeatMode() {
            return repeatMode;
        }
        private void setRepeatMode(MEDIA_MODE repeatMode) {
            this.repeatMode = repeatMode;
            
            ISetting repeatSetting = ISettingDAL.getInstance().readByID(ISettingDAL.SETTING_REPEAT_MODE);
        	if (repeatMode == MEDIA_MODE.REPEAT_MODE_ONE) {
        		repeatSetting.setIntegerValue(ISettingDAL.REPEAT_MODE_ONE);
        	} else if (repeatMode == MEDIA_MODE.REPEAT_MODE_ALL) {
        		repeatSetting.setIntegerValue(ISettingDAL.REPEAT_MODE_ALL);
        	} else {
        		repeatSetting.setIntegerValue(ISettingDAL.REPEAT_MODE_OFF);
        	}
        	ISettingDAL.getInstance().update(repeatSetting);
        }
    }
	
	private MediaPlayer mMediaPlayer;
	private String mPath;
	// Duration of the loaded song; 0 while nothing is loaded.
	private int mDuration;
	private MEDIA_STATE mStateMedia = MEDIA_STATE.STATE_STOP;
	private static MediaController mInstance; // singleton

	private ArrayList<MediaObserver> mObservers = new ArrayList<MediaObserver>();
	private OptionMode mMediaOptionMode = new OptionMode();
	/**
	 * The position resume() seeks to. pause, seekTo and both 10s seeks set it, and a successful
	 * stop clears it.
	 */
	private int mCurentPosition;
	/**
	 * Replaced in startTimer because a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	private ISong currentSong = null;
	private int fwDuration = 10000;
	private boolean restoreLast = true;

	/**
	 * Both the OptionMode field initializer and the update calls read ISettingDAL, so the settings
	 * table must be readable before the first getInstance call.
	 */
	private MediaController() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// A null mPath, as after setCurrentSong(null), skips the auto-advance.
				if (mPath != null) {
					notifyChangMedia(0);
					setStateMedia(MEDIA_STATE.STATE_STOP);
					// auto next
					next();
				}
			}
		});
		updateFWDuration();
		updateRestoreLast();
		
	}

	/**
	 * Synchronized so that concurrent first calls build only one controller.
	 */
	public static synchronized MediaController getInstance() {
		if (mInstance == null) {
			mInstance = new MediaController();
		}
		return mInstance;
	}

	// state media handle

	public void setStateMedia(MEDIA_STATE stateMedia) {
		// Observers are told on every call, even when the state is unchanged.
		this.mStateMedia = stateMedia;
		if (stateMedia != MEDIA_STATE.STATE_PLAY) {
			stopTimer();
		}
		notifyStateObServer();
	}


	/**
	 * From STOP it reloads the path last played or assigned. With no path, it asks SongHelper for
	 * the next song and does nothing if there is none.
	 */
	@Override
	public void playOption() {
		if (mStateMedia == MEDIA_STATE.STATE_PAUSE) {
			resume();
		} else if (mStateMedia == MEDIA_STATE.STATE_STOP) {
			if (!TextUtils.isEmpty(mPath)) {
				play(mPath, currentSong);
			} else {
				ISong song = SongHelper.getInstance().getSongNext(mMediaOptionMode);
				if (song != null) {
					play(song);
				}
			}
		} else if (mStateMedia == MEDIA_STATE.STATE_PLAY) {
			pause();
		}
	}

	@Override
	public void play(ISong song) {
		// Unlike next and previous, this also passes the song to SongHelper.setSongPlay before
		// loading it.
		SongHelper.getInstance().setSongPlay(song);
		play(song.getPath(), song);
	}

	@Override
	public void play(String path, ISong newSong) {
		if (newSong == null) {
			return;
		}
		
		// Saves the outgoing song's position while currentSong and the player still hold it.
		if (currentSong != null) {
			this.saveStatus();
		}

		// currentSong and mPath are replaced before loading, so after a load failure a playOption
		// call from STOP retries this song.
		this.currentSong = newSong;
		try {
			setStateMedia(MEDIA_STATE.STATE_PLAY);
			mPath = path;
			// reset returns the player to its idle state, which setDataSource needs whatever the
			// player held before.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mPath);
			mMediaPlayer.prepare();
			mDuration = mMediaPlayer.getDuration();
			startMedia();
			
			//save status (a folder deleted in the Library has no last song to keep)
			IFolder iFolder = IFolderDAL.getInstance().readByID(currentSong.getIFolder().getId());
			if (iFolder != null) {
				iFolder.setLastSong(currentSong);
				IFolderDAL.getInstance().update(iFolder);
			}
			
			
			// Seeking happens after start, and only for a saved position above zero when restore
			// is enabled.
			if (newSong.getLastPosition() > 0 && this.restoreLast) {
				seekTo(newSong.getLastPosition());
			} 
			
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing was loaded: the player stops, and the song is not counted as played.
			mDuration = 0;
			setStateMedia(MEDIA_STATE.STATE_STOP);
			return;
		}
		// These steps run once loading succeeded.
		SongHelper.getInstance().notifySongPlayObserver();
		currentSong.setLastPlayDate(Calendar.getInstance().getTime());
		ISongDAL.getInstance().update(currentSong);
	}
	
	@Override
	public void saveStatus() {
		
		// With nothing loaded, the player's position is not the song's, so nothing is saved.
		if (this.currentSong == null || mMediaPlayer == null || mDuration == 0) {
			return;
		}
		// save current position
		if (mMediaPlayer.getCurrentPosition() >= currentSong.getDuration()) {
			currentSong.setLastPosition(0);
			currentSong.setPlaycount(currentSong.getPlaycount() + 1);
		} else {
			currentSong.setLastPosition(mMediaPlayer.getCurrentPosition());
		}
		
		currentSong.setLastPlayDate(Calendar.getInstance().getTime());
		ISongDAL.getInstance().update(currentSong);
	}

	// on resume.
	@Override
	public void resume() {
		setStateMedia(MEDIA_STATE.STATE_PLAY);
		// Seeks back to the position that pause or a seek recorded, then starts again.
		mMediaPlayer.seekTo(mCurentPosition);
		startMedia();
	}

	public MEDIA_STATE getStateMedia() {
		return mStateMedia;
	}

	/**
	 * Observers get onChangeMedia with the start position and duration, then the one-second ticks
	 * begin.
	 */
	private void startMedia() {
		mMediaPlayer.start();
		notifyChangMedia(mMediaPlayer.getCurrentPosition());
		startTimer();
		
	}

	@Override
	public void pause() {
		if (mMediaPlayer == null)
			return;
		setStateMedia(MEDIA_STATE.STATE_PAUSE);
		mCurentPosition = mMediaPlayer.getCurrentPosition();
		mMediaPlayer.pause();

	}

	@Override
	public void seekTo(int position) {
		// Stops the tick timer, seeks, then starts a new timer whose first tick runs at once.
		stopTimer();
		mCurentPosition = position;
		mMediaPlayer.seekTo(position);
		startTimer();
	}

	@Override
	public void previous() {
		ISong song = SongHelper.getInstance().getSongPrevious(mMediaOptionMode);
		if (song != null) {
			play(song.getPath(), song);
		}
	}

	@Override
	public void next() {
		// Also reached from the completion listener; with no next song, playback stays stopped.
		ISong song = SongHelper.getInstance().getSongNext(mMediaOptionMode);
		if (song != null) {
			play(song.getPath(), song);
		}
	}

	@Override
	public void stop() {
		// The state is left unchanged, and errors from the player are only logged. mCurentPosition
		// is cleared only when stop succeeds.
		try {
			mMediaPlayer.stop();
			mCurentPosition = 0;
		} catch (Exception ex) {
			Log.e("Exception", ex.toString());
		}
		
	}

	@Override
	public void seekNext10s() {
		// With fwDuration 10000, a position of 5000 in a 200000 track goes to 15000. A position of
		// 195000 is clamped to 190000.
		// The target is kept in mCurentPosition, so resume() after a seek made while paused keeps it.
		if ((mMediaPlayer.getCurrentPosition() + fwDuration) < mMediaPlayer.getDuration()) {
			mCurentPosition = mMediaPlayer.getCurrentPosition() + fwDuration;
		} else {
			mCurentPosition = mMediaPlayer.getDuration() - fwDuration;
		}
		mMediaPlayer.seekTo(mCurentPosition);
		notifyTimerMediaObServer();
	}

	@Override
	public void seekPrevious10s() {
		// With fwDuration 10000, a position of 25000 goes to 15000 and 8000 goes to 0.
		if (mMediaPlayer.getCurrentPosition() > fwDuration) {
			mCurentPosition = mMediaPlayer.getCurrentPosition() - fwDuration;
		} else {
			mCurentPosition = 0;
		}
		mMediaPlayer.seekTo(mCurentPosition);
		notifyTimerMediaObServer();
	}

	@Override
	public void repeatOption() {
		
		// Cycles ALL to OFF to ONE to ALL, writing each choice to the settings; any other mode
		// stays as it is.
		switch (mMediaOptionMode.getRepeatMode()) {
		case REPEAT_MODE_ALL:
			mMediaOptionMode.setRepeatMode(MEDIA_MODE.REPEAT_MODE_OFF);
			break;
		case REPEAT_MODE_OFF:
			mMediaOptionMode.setRepeatMode(MEDIA_MODE.REPEAT_MODE_ONE);
			break;
		case REPEAT_MODE_ONE:
			mMediaOptionMode.setRepeatMode(MEDIA_MODE.REPEAT_MODE_ALL);
			break;
		default:
			break;
		}
		// notify;
		notifyMediaMode();
	}

	@Override
	public void shuffleOption() { 
		
		// Flips shuffle and stores it in the settings before observers are notified.
		if (mMediaOptionMode.isShuffle()){
			mMediaOptionMode.setShuffle(false);
		} else {
			mMediaOptionMode.setShuffle(true);
		}
		//notify;
		notifyMediaMode();
	}

	// subscribe
	@Override
	public void registerObserver(MediaObserver obs) {
		// Duplicates are allowed, so an observer registered twice gets each notification twice.
		// The list is iterated directly, so callbacks must not register or remove observers.
		mObservers.add(obs);
	}

	@Override
	public void removeObserver(MediaObserver obs) {
		mObservers.remove(obs);
	}

	@Override
	public void notifyStateObServer() {
		for (MediaObserver obs : mObservers) {
			obs.onStateMediaChange(mStateMedia);
		}
	}

	@Override
	public void notifyTimerMediaObServer() {
		for (MediaObserver obs : mObservers) {
			obs.onNotifyTimerMedia(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
		}

	}

	@Override
	public void notifyMediaMode() {
		for (MediaObserver obs : mObservers) {
			obs.onNotificationOptionMode(mMediaOptionMode);
		}
	}

	private void startTimer() {
		// Cancelling and replacing the timer keeps only one tick task running. The first tick runs
		// at once, then every 1000 ms.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// notify observers on the main thread every second
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						notifyTimerMediaObServer();
					}
				});

			}
		}, 0, 1000);

	}

	private void stopTimer() {
		if (timer != null)
			timer.cancel();
	}

	@Override	
	public void  notifyChangMedia(int position) {
		for (MediaObserver obs : mObservers) {
			// The position comes from the caller, while the duration is read from the player.
			obs.onChangeMedia(position, mMediaPlayer.getDuration());
		}
	}
	
	public void updateFWDuration() {
		//Time fast forward (setting 7, in seconds)
		int duration = ISettingDAL.getInstance().readByID(ISettingDAL.SETTING_FW_DURATION).getIntegerValue();
		// A stored 5 gives 5000 ms; zero or a negative value falls back to 10000.
		if (duration <= 0) {
			fwDuration = 10000;
		} else {
			fwDuration = duration * 1000;
		}		
	}
	
	public void updateRestoreLast() {
		// setting 3: restore last position
		restoreLast = ISettingDAL.getInstance().readByID(ISettingDAL.SETTING_RESTORE_LAST).getBooleanValue();
	}
	
	/**
	 * Stops playback and its timer and frees the MediaPlayer. The next getInstance call builds a
	 * fresh controller and MediaPlayer.
	 */
	public void release() {
		stop();
		stopTimer();
		mMediaPlayer.release();
		// The next instance starts with an empty observer list, so observers must register again.
		mInstance = null;
	}
	
	/**
	 * Points the controller at a song without loading it, so playOption from STOP plays this path.
	 * The player drops the song it held, so the next play neither resumes it nor saves its position
	 * to this song. Null leaves no song to play.
	 */
	public void setCurrentSong(ISong song) {
		mMediaPlayer.reset();
		// mDuration 0 is what makes saveStatus skip this song until it is played.
		mDuration = 0;
		setStateMedia(MEDIA_STATE.STATE_STOP);
		currentSong = song;
		mPath = song == null ? null : song.getPath();
	}

}
