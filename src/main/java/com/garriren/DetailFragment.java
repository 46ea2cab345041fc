/*
 * Shows the album art of the playing song. The fragment registers with the SongHelper singleton
 * when its view is created. Each onSongPlayChange callback then swaps the album image, falling
 * back to a bundled drawable when the song has no bitmap. It unregisters in onDestroy.
 */
package com.garriren;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garriren.data.dao.ISong;
import com.garriren.objects.SongHelper;
import com.garriren.objects.SongObserver;

import java.util.ArrayList;

public class DetailFragment extends BaseFragment implements SongObserver {
    private View mRootView;
    private ImageView mIvAlbum;

    public static DetailFragment getNewInstance() {
        return new DetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This registration is undone in onDestroy, so the singleton stops notifying the fragment
        // once it is destroyed.
        SongHelper.getInstance().registerObserver(this);
        mRootView = inflater.inflate(R.layout.fragment_detail, container, false);
        initView();
        return mRootView;
    }

    private void initView() {
        mIvAlbum = mRootView.findViewById(R.id.iv_album);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SongHelper.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChange(ArrayList<ISong> mSongs) {

    }

    @Override
    public void onSongPlayChange(ISong iSong) {
        Bitmap bitmap = iSong.getBitmapAlbum();
        // A song without embedded art gets the default ic_album image.
        if (bitmap != null) {
            mIvAlbum.setImageBitmap(bitmap);
        } else {
            mIvAlbum.setImageResource(R.drawable.ic_album);
        }

    }
}
