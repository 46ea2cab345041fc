/*
 * Runs the music player's main screen: a two-page pager with a song list and a detail page, plus
 * shared playback buttons, a seek bar and song labels. On API 23 and above, startMyApp runs at
 * once if the storage check passes; otherwise it runs from onRequestPermissionsResult once every
 * requested permission is granted. Below API 23 it runs directly. startMyApp builds the
 * data-access instances, then the SongHelper singleton, then the views and listeners. Button taps
 * and seek-bar releases go to the MediaController singleton, whose observer callbacks, like
 * SongHelper's, redraw the icons, times and labels here. Ringing calls and the
 * audio-becoming-noisy broadcast pause playback, and onDestroy saves status and releases what
 * startMyApp set up.
 */
package com.garriren;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.garriren.data.dal.IFolderDAL;
import com.garriren.data.dal.ISettingDAL;
import com.garriren.data.dal.ISongDAL;
import com.garriren.data.dao.ISong;
import com.garriren.objects.ImageViewButton;
import com.garriren.objects.MediaController;
import com.garriren.objects.MediaObserver;
import com.garriren.objects.SongHelper;
import com.garriren.objects.SongObserver;
import com.garriren.objects.Utils;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements SongObserver, MediaObserver {
    // local constants
    private int REQUEST_CODE_LIB = 0;
    /**
     * Result code that, paired with REQUEST_CODE_LIB, makes onActivityResult play the folder
     * SongHelper currently holds.
     */
    public static final int RESULT_CODE_PLAY = 1000;
    private AdView mAdView;

    // View
    private ViewPager mViewPagerMain;
    private PagerAdapter mPagerAdapter;
    /**
     * Pages given to PagerAdapter, the song list first and the detail page second.
     */
    private ArrayList<Fragment> mFragments;
    private DetailFragment mDetailFragment;
    private ListSongFragment mListSongFragment;
    private TabLayout mTabLayout;
    private ImageViewButton mIvPrevious, mIvNext, mIvPlayAndPause, mIvShuffleOption, mIvRepeatOption;
    private ImageViewButton mIvSeekPrevious10s, mIvSeekNext10s;
    private TextView mTvPosition, mTvDuration, mTvTitleSong, mTvArtist;
    private SeekBar mSeekBarTimer;

    // phone listener
    PhoneStateListener phoneStateListener;

    // disable loudspeaker sound when unplugged headphones
    BroadcastReceiver mNoisyReceiver;

    // flag
    private boolean isPausedByCall = false;

    // ===========================================================================
    // Activity methods
    // ===========================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runtime permission checks exist from API 23; older versions grant permissions at
        // install, so the app starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permission is requested only when both storage permissions are denied; if either one
            // is already granted, the app starts at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is matched in onRequestPermissionsResult; the answer arrives
                // later, so startMyApp is not called on this path.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                startMyApp();
            }
        } else {
            startMyApp();
        }
    }

    private void startMyApp() {
        // The data-access instances and SongHelper are created before initView, because initEvent
        // calls SongHelper.getInstance() to register this activity.
        initDatabaseHelper();
        createSongManager();
        initView();
    }

    private void loadAds() {
        // Starts the Mobile Ads SDK with the app id from resources before the banner request is
        // built and loaded.
        MobileAds.initialize(this, getString(R.string.ad_app_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void createSongManager() {
        // Builds the singleton that the later getInstance calls in initEvent, onDestroy and
        // playCurrentFolder return.
        SongHelper.createInstance(this);
    }

    private void initDatabaseHelper() {
        ISongDAL.createInstance(this);
        IFolderDAL.createInstance(this);
        ISettingDAL.createInstance(this);
    }

    private void initView() {
        // init 2 fragments
        mListSongFragment = ListSongFragment.getNewInstance();
        mDetailFragment = DetailFragment.getNewInstance();

        mFragments = new ArrayList<>();
        mFragments.add(mListSongFragment);
        mFragments.add(mDetailFragment);

        // view pager
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), mFragments);

        // button
        mIvPrevious = findViewById(R.id.iv_previous);
        mIvNext = findViewById(R.id.iv_next);
        mIvPlayAndPause = findViewById(R.id.iv_play_pause);
        mIvRepeatOption = findViewById(R.id.iv_repeat);
        mIvShuffleOption = findViewById(R.id.iv_shuffle);
        mSeekBarTimer = findViewById(R.id.sb_timer);
        mTvPosition = findViewById(R.id.tv_current_position);
        mTvDuration = findViewById(R.id.tv_duration);
        mTvTitleSong = findViewById(R.id.tv_title_song);
        mTvArtist = findViewById(R.id.tv_artist);
        mIvSeekPrevious10s = findViewById(R.id.iv_seek_previous_10s);
        mIvSeekNext10s = findViewById(R.id.iv_seek_next_10s);
        mViewPagerMain = findViewById(R.id.vp_main);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPagerMain.setAdapter(mPagerAdapter);
        // With autoRefresh true, the tabs are rebuilt whenever the adapter's content changes, so
        // they stay in step with the pages.
        mTabLayout.setupWithViewPager(mViewPagerMain, true);

        // Must run after every view field above is assigned, since it attaches listeners to them.
        initEvent();
        loadAds();
        // Runs after initEvent has registered this activity as an observer, so any callbacks it
        // triggers reach the newly built views.
        MediaController.getInstance().notifyMediaMode();
    }

    private void initEvent() {
        // Both registrations make the observer methods below update this activity's views;
        // onDestroy removes them again.
        MediaController.getInstance().registerObserver(this);
        SongHelper.getInstance().registerObserver(this);

        // button event 
        mIvPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaController.getInstance().previous();
            }
        });
        mIvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaController.getInstance().next();
            }
        });
        mIvPlayAndPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaController.getInstance().playOption();
            }
        });
        mIvShuffleOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaController.getInstance().shuffleOption();
            }
        });
        mIvRepeatOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaController.getInstance().repeatOption();
            }
        });
        mIvSeekNext10s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaController.getInstance().seekNext10s();
            }
        });
        mIvSeekPrevious10s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaController.getInstance().seekPrevious10s();
            }
        });

        // Only releasing the thumb issues a seek. Progress changes while dragging, and the
        // setProgress calls from onNotifyTimerMedia, never send a seek. The progress uses the
        // scale whose max is set in onChangeMedia.
        mSeekBarTimer.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                MediaController.getInstance().seekTo(seekBar.getProgress());
            }
        });
        // telephone event
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // A ringing call pauses playback only if it is currently playing, and it records
                // that it did so.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    if (MediaController.getInstance().getStateMedia() == MediaController.MEDIA_STATE.STATE_PLAY) {
                        MediaController.getInstance().pause();
                        isPausedByCall = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call: Play music
                    if(isPausedByCall) {
                        MediaController.getInstance().playOption();
                        isPausedByCall = false;
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    isPausedByCall = false;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService can return null, for example on devices without telephony, so the call
        // listener is then simply not installed.
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // disable loudspeaker
        mNoisyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Pause the playback
                if (MediaController.getInstance().getStateMedia() == MediaController.MEDIA_STATE.STATE_PLAY)
                    MediaController.getInstance().pause();
            }
        };
        // ACTION_AUDIO_BECOMING_NOISY is broadcast when output is about to move to the
        // loudspeaker, for example when headphones are unplugged; the receiver pauses only if
        // playing.
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mNoisyReceiver, filter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the request from onCreate. Any denied entry finishes the activity without
        // starting it. An empty grantResults array skips the loop and calls startMyApp.
        if (requestCode == 1) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
            startMyApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A refused permission finishes before startMyApp ran, so nothing was set up to release.
        if (mNoisyReceiver == null) {
            return;
        }
        // Status is saved while MediaController is still unreleased, and observers are removed
        // before either singleton is released.
        MediaController.getInstance().saveStatus();
        MediaController.getInstance().removeObserver(this);
        SongHelper.getInstance().removeObserver(this);
        SongHelper.getInstance().release();
        MediaController.getInstance().release();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Passing the same listener with LISTEN_NONE stops call callbacks, which would
            // otherwise keep referring to this destroyed activity.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        unregisterReceiver(mNoisyReceiver);
    }


    // ===========================================================================
    // implement observer method
    // ===========================================================================
    @Override
    public void onDataChange(ArrayList<ISong> songs) {

    }

    @Override
    public void onStateMediaChange(MediaController.MEDIA_STATE stateMedia) {
        // Playing shows the pause icon, and stop or pause shows the play icon. Stop also resets
        // the position label to the zero time.
        switch (stateMedia) {
            case STATE_PLAY:
                mIvPlayAndPause.setImageResource(R.drawable.ic_pause);
                break;
            case STATE_STOP:
                mIvPlayAndPause.setImageResource(R.drawable.ic_play);
                mTvPosition.setText(Utils.pasreDurationToTimer(0));
                break;
            case STATE_PAUSE:
                mIvPlayAndPause.setImageResource(R.drawable.ic_play);
                break;
        }
    }

    @Override
    public void onNotifyTimerMedia(int current, int max) {
        // Called on each timer tick. It refreshes the duration label along with the position, but
        // it leaves the seek bar's max alone; onChangeMedia sets that.
        mSeekBarTimer.setProgress(current);
        mTvDuration.setText(Utils.pasreDurationToTimer(max));
        mTvPosition.setText(Utils.pasreDurationToTimer(current));
    }

    @Override
    public void onChangeMedia(int current, int duration) {
        // Max is set before progress because SeekBar clamps progress to the current max. With an
        // old max of 100 and a new duration of 240000, setting progress 1000 first would be cut to
        // 100.
        mSeekBarTimer.setMax(duration);
        mSeekBarTimer.setProgress(current);
    }

    @Override
    public void onSongPlayChange(ISong song) {
        // song must be non-null here, since both getters are called on it directly.
        mTvArtist.setText(song.getArtist());
        mTvTitleSong.setText(song.getTitle());
    }

    @Override
    public void onNotificationOptionMode(MediaController.OptionMode option) {
        if (option.isShuffle())
            mIvShuffleOption.setImageResource(R.drawable.ic_shuffle_on);
        else
            mIvShuffleOption.setImageResource(R.drawable.ic_shuffle_off);

        // Each of the three repeat modes picks its icon; any other mode leaves the icon as it was.
        if (option.getRepeatMode() == MediaController.MEDIA_MODE.REPEAT_MODE_ALL)
            mIvRepeatOption.setImageResource(R.drawable.ic_repeat_all);
        else if (option.getRepeatMode() == MediaController.MEDIA_MODE.REPEAT_MODE_OFF)
            mIvRepeatOption.setImageResource(R.drawable.ic_repeat_off);
        else if (option.getRepeatMode() == MediaController.MEDIA_MODE.REPEAT_MODE_ONE)
            mIvRepeatOption.setImageResource(R.drawable.ic_repeat_one);
    }

    // ===========================================================================
    // Menu methods
    // ===========================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_lib) {
            // The library opens for a result; a RESULT_CODE_PLAY answer makes onActivityResult
            // play the loaded folder.
            startActivityForResult(new Intent(this, LibraryActivity.class), REQUEST_CODE_LIB);
        } else if (item.getItemId() == R.id.item_setting) {
            startActivity(new Intent(this, SettingAct.class));
        } else if (item.getItemId() == R.id.item_about) {
            DlgAbout  dlg = new DlgAbout(this);
            dlg.show();
        }

        // Handled items still fall through to super, and its return value is what the menu
        // receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match; any other result is ignored, and the returned intent is not read.
        if (resultCode == RESULT_CODE_PLAY && requestCode == REQUEST_CODE_LIB) {
            playCurrentFolder();
        }
    }

    /**
     * LibraryActivity has loaded the folder into SongHelper, which selected its last played song,
     * else its first. A folder with no songs plays nothing.
     */
    private void playCurrentFolder() {
        // getSongPlay is read only when the list has at least one song.
        if (!SongHelper.getInstance().getListSong().isEmpty()) {
            ISong song = SongHelper.getInstance().getSongPlay();
            MediaController.getInstance().play(song.getPath(), song);
        }
    }
}
