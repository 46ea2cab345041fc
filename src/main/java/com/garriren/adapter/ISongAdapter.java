/*
 * Binds a list of ISong records to list rows, inflating the given row layout and filling in title,
 * artist, last-play date, play count, duration and album art. The adapter holds the list passed in
 * by reference and does not copy it, so changes to that list show after notifyDataSetChanged.
 * getView reuses recycled rows through a ViewHolder stored as the view's tag, so the findViewById
 * lookups run once per inflated row.
 */
package com.garriren.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garriren.R;
import com.garriren.data.dao.ISong;
import com.garriren.objects.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ISongAdapter extends BaseAdapter {
    private Activity activity;
    private List<ISong> mSongs = new ArrayList<>();

    int layoutId;

    public ISongAdapter(Activity activity, int layoutId, List<ISong> mSongs) {
        this.mSongs = mSongs;
        this.layoutId = layoutId;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        if (mSongs == null) {
            return 0;
        } else {
            return mSongs.size();
        }
    }

    @Override
    public Object getItem(int i) {
        if (mSongs == null) {
            return null;
        } else {
            return mSongs.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so an id follows the position, not the song, when
        // the list changes.
        return i;
    }

    static class ViewHolder {
        private View itemView;
        private TextView tvTitle;
        private TextView tvArtist;
        private TextView tvDuration;
        private ImageView ivAlbum;
        private TextView tvPlayCnt;
        private TextView tvLastPlay;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {

        //region VIEWHOLDER CONFIG
        ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its child views are
        // cached in a new holder; otherwise the holder saved in the tag is reused.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(layoutId, null);
            holder = new ViewHolder();
            holder.tvTitle = view.findViewById(R.id.tv_title);
            holder.tvArtist = view.findViewById(R.id.tv_artist);
            holder.tvDuration = view.findViewById(R.id.tv_duration);
            holder.ivAlbum = view.findViewById(R.id.iv_album);
            holder.tvPlayCnt = view.findViewById(R.id.tv_play_cnt);
            holder.tvLastPlay = view.findViewById(R.id.tv_last_play);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //endregion

        ISong obj = mSongs.get(i);
        //show data
        holder.tvArtist.setText(obj.getArtist());
        holder.tvTitle.setText(obj.getTitle());
        Date lastPlay = obj.getLastPlayDate();
        // Shows a two-digit day, month and year; songs with no last-play date show a dash, which
        // also overwrites a date left on a recycled row.
        if (lastPlay != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy");
            holder.tvLastPlay.setText(simpleDateFormat.format(lastPlay));
        } else
            holder.tvLastPlay.setText("-");
        holder.tvPlayCnt.setText(String.valueOf(obj.getPlaycount()));
        holder.tvDuration.setText(Utils.pasreDurationToTimer(obj.getDuration()));
        Bitmap bitmap = obj.getBitmapAlbum();
        // Songs without a bitmap fall back to the default album icon, which also replaces any
        // bitmap left from a recycled row.
        if (bitmap != null)
            holder.ivAlbum.setImageBitmap(bitmap);
        else
            holder.ivAlbum.setImageResource(R.drawable.ic_album);

        return view;
    }
}
