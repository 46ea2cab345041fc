/*
 * RecyclerView adapter that shows songs as rows with title, artist, last play date, play count,
 * duration and album art, plus an optional footer row after the last song. notifiData copies the
 * given songs into mSongs. setShowFooter adds or removes one extra position at the end.
 * notifiItemSelected stores the selected song's id, and each bind compares it with the row's song
 * to choose the highlight. Row taps reach the listener with the bound position and song.
 */
package com.garriren;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garriren.data.dao.ISong;
import com.garriren.objects.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for the footer; it differs from the 0 that the base getItemViewType returns for
     * song rows.
     */
    private static final int FOOTER_VIEW = 1;

    // local component
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ISong> mSongs = new ArrayList<>();
    private boolean isShowFooter = false;
    /**
     * Compared with getId() on each bind; -1 highlights no row unless some song reports the id -1.
     */
    private long idItemSelected = -1;
    private OnItemClickListener mOnItemClickListener;

    // inner class
    public interface OnItemClickListener {
        void onItemClick(int position, ISong song);
    }


    // ===========================================================================
    // SongAdapter methods
    // ===========================================================================
    public SongAdapter(Context context, OnItemClickListener listener) {
        mSongs = new ArrayList<>();
        mContext = context;
        mOnItemClickListener = listener;
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == FOOTER_VIEW) {
            return new FooterHolder(mInflater.inflate(R.layout.footer_list, viewGroup, false));
        }

        return new SongHolder(mInflater.inflate(R.layout.item_song, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int index) {
        // footer item have no need for setting data item
        if (!(viewHolder instanceof SongHolder)) {
            return;
        }

        //Get data item
        final ISong currentSong = mSongs.get(index);

        //Set view for item
        SongHolder holder = (SongHolder) viewHolder;
        holder.tvArtist.setText(currentSong.getArtist());
        holder.tvTitle.setText(currentSong.getTitle());
        Date lastPlayDate = currentSong.getLastPlayDate();
        if (lastPlayDate != null) {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
            holder.tvLastPlay.setText(df.format(lastPlayDate));
        } else {
            // A song with no last play date shows a dash instead of a date.
            holder.tvLastPlay.setText("-");
        }

        holder.tvPlayCnt.setText(String.valueOf(currentSong.getPlaycount()));
        holder.tvDuration.setText(Utils.pasreDurationToTimer(currentSong.getDuration()));
        // The click listener is reattached on every bind, so a recycled row reports the position
        // and song it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(index, currentSong);
            }
        });

        Bitmap bitmap = currentSong.getBitmapAlbum();
        if (bitmap != null) {
            holder.ivAlbum.setImageBitmap(bitmap);
        } else {
            holder.ivAlbum.setImageResource(R.drawable.ic_album);
        }

        // Selection is matched by song id rather than position, so the highlight stays with the
        // song when the list changes order.
        if (idItemSelected == currentSong.getId()) {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorItemSelected));

        } else {
            // Both branches set a background because holders are recycled; without this one, a
            // reused row would keep an earlier highlight.
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorTransparent));
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The footer is the position just past the last song. With 5 songs and the footer shown,
        // the count is 6 and position 5 is the footer.
        if (isShowFooter && (position == mSongs.size())) {
            return FOOTER_VIEW;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        if (isShowFooter)
            return mSongs.size() + 1;
        return mSongs.size();
    }

    void setShowFooter(boolean isShow) {
        // Refreshes only when the flag actually changes, so repeated calls with the same value
        // cost nothing.
        if (isShowFooter != isShow) {
            isShowFooter = isShow;
            notifyDataSetChanged();
        }
    }

    void notifiItemSelected(ISong song) {
        idItemSelected = song.getId();
        // A full refresh is used so the previously highlighted row, wherever it is, is redrawn
        // without the highlight.
        notifyDataSetChanged();
    }

    void notifiData(ArrayList<ISong> songs) {
        // The adapter keeps its own list, so later changes to the caller's list do not show until
        // the next call.
        mSongs.clear();
        mSongs.addAll(songs);
        notifyDataSetChanged();
    }

    // ===========================================================================
    // Inner Class
    // ===========================================================================
    public class SongHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same root view that was passed to the base ViewHolder constructor.
         */
        private View itemView;
        private TextView tvTitle;
        private TextView tvArtist;
        private TextView tvDuration;
        private ImageView ivAlbum;
        private TextView tvPlayCnt;
        private TextView tvLastPlay;

        SongHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvArtist = itemView.findViewById(R.id.tv_artist);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            ivAlbum = itemView.findViewById(R.id.iv_album);
            tvPlayCnt = itemView.findViewById(R.id.tv_play_cnt);
            tvLastPlay = itemView.findViewById(R.id.tv_last_play);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        private View itemView;

        FooterHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
