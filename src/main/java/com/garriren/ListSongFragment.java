/*
 * Fragment with a refreshable vertical list of songs that plays a song when tapped. It registers
 * with SongHelper when its view is created and asks it to build the songs. It receives the song
 * list through onDataChange and the playing song through onSongPlayChange, passing each to
 * SongAdapter. It unregisters in onDestroy.
 */
package com.garriren;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garriren.data.dao.ISong;
import com.garriren.objects.MediaController;
import com.garriren.objects.SongHelper;
import com.garriren.objects.SongObserver;

import java.util.ArrayList;

public class ListSongFragment extends BaseFragment implements SongObserver {
    private View mRootView;
    private SongAdapter mSongAdapter;

    private RecyclerView mRcSongs;
    private SwipeRefreshLayout mSwipeRefreshSongs;

    public static ListSongFragment getNewInstance() {
        return new ListSongFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_list_song, container, false);
        // Registered before initView, so the observer is in place when initSong asks SongHelper to
        // build the songs.
        SongHelper.getInstance().registerObserver(this);
        initView();
        initEvent();
        return mRootView;
    }

    private void initView() {
        mRcSongs = mRootView.findViewById(R.id.rc_songs);
        mSwipeRefreshSongs = mRootView.findViewById(R.id.sw_refresh);

        mSongAdapter = new SongAdapter(getContext(), new SongAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ISong item) {
                // A tapped row goes straight to the MediaController singleton to play.
                MediaController.getInstance().play(item);

            }
        });
        mRcSongs.setHasFixedSize(false);
        mRcSongs.setAdapter(mSongAdapter);
        mRcSongs.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        mSongAdapter.setShowFooter(true);
        initSong();
    }

    private void initSong() {
        SongHelper.getInstance().createSongs();
    }

    private void initEvent() {
        mSwipeRefreshSongs.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads nothing; the spinner is simply stopped at once.
                mSwipeRefreshSongs.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDataChange(ArrayList<ISong> mSongs) {
        // Each song list from SongHelper is passed to the adapter's notifiData.
        mSongAdapter.notifiData(mSongs);
    }

    @Override
    public void onSongPlayChange(ISong iSong) {
        // The playing song is handed to the adapter's notifiItemSelected.
        mSongAdapter.notifiItemSelected(iSong);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SongHelper.getInstance().removeObserver(this);
    }

    public Drawable getThumb() {
        // Builds a 1x1 ARGB_8888 bitmap and wraps it as a drawable using this fragment's
        // resources.
        Bitmap icon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(getResources(), icon);
    }
}
