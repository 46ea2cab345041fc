/*
 * Dialog showing one stored folder's details and songs, and syncing the song database with the
 * files on disk. The constructor sets the layout, and onCreate binds the views and an adapter over
 * song_list. onStart fills song_list from the database and, when the dialog was opened for a newly
 * added folder, runs update_song_list at once. update_song_list deletes songs whose files are
 * gone, creates songs for new supported files, and stores the sync date and song count on the
 * folder. Button presses are reported to a UserClickHandler as RES_OK or RES_NG.
 */
package com.garriren;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garriren.adapter.ISongAdapter;
import com.garriren.data.dal.IFolderDAL;
import com.garriren.data.dal.ISongDAL;
import com.garriren.data.dao.IFolder;
import com.garriren.data.dao.ISong;
import com.garriren.utils.MyUtils;
import com.garriren.utils.UserClickHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DlgFolder extends Dialog
{
	/**
	 * Result codes passed to the click handler: the play button sends RES_NG, while the OK and
	 * update buttons send RES_OK.
	 */
	public static final byte RES_OK = 0x00;
	public static final byte RES_NG = 0x01;

    private IFolder       iFolder;
    /**
     * Backing list shared by the adapter, loadPlayList and update_song_list; changes to it show
     * only after notifyDataSetChanged.
     */
    private List<ISong>   song_list;
    private ListView      list_view_song;
    private TextView      txt_empty_view;
    private ISongAdapter  playListAdapter;

    private TextView      txt_path;
    private TextView      txt_name;
    private TextView      txt_song_number;
    private TextView      txt_last_sync;

	/**
	 * Set from the constructor's loadFromAbsence flag; when true, onStart syncs against the disk
	 * right after loading.
	 */
	private boolean       isFirstLoad = false;
    private Activity      activity;
    private UserClickHandler clkHandler;

    public DlgFolder(Activity activity, IFolder iFolder, boolean loadFromAbsence)
    {
        super(activity, R.style.Dialog);

        setTitle(R.string.dlg_folder_songlist);
        this.activity = activity;
        // The content view is set in the constructor rather than in onCreate, so findViewById
        // already works before the dialog is shown, which setMyOnClickListener relies on.
        setContentView(R.layout.dlg_folder);

        this.iFolder      = iFolder;
        this.isFirstLoad  = loadFromAbsence;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // GUI Initialization
        list_view_song   = this.findViewById(R.id.list_song);
    	txt_empty_view   = this.findViewById(R.id.empty_view);
        // The empty_view text shows in place of the list while the adapter holds no songs.
        list_view_song.setEmptyView(txt_empty_view);
        txt_path         = this.findViewById(R.id.txt_path);
        txt_name         = this.findViewById(R.id.txt_displayed_name);
        txt_last_sync    = this.findViewById(R.id.txt_last_sync);
        txt_song_number  = this.findViewById(R.id.txt_song_number);

        txt_path.setText(iFolder.getPath());
        txt_name.setText(iFolder.getName());
        Date  date_last_sync = iFolder.getLastSync();
        if (date_last_sync != null)
            txt_last_sync.setText(MyUtils.formatDate(date_last_sync));
        else
            txt_last_sync.setText("-");

        song_list = new ArrayList<>();
        // The adapter wraps song_list itself, so later edits to that list only need
        // notifyDataSetChanged.
        playListAdapter = new ISongAdapter(activity, R.layout.item_song, song_list);
        list_view_song.setAdapter(playListAdapter);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Display song_list
        loadPlayList();
        // Loading first matters: update_song_list compares the database songs now in song_list
        // against the files on disk.
        if(this.isFirstLoad)
            update_song_list();
    }

    /**
     * Looks up the three buttons and attaches listeners; it may be called before show because the
     * views exist from the constructor on.
     */
    public void setMyOnClickListener(UserClickHandler clkHandler)
	{
        this.clkHandler = clkHandler;

        Button btnOK = this.findViewById(R.id.btn_ok);
        Button btnUpdate = this.findViewById(R.id.btn_update);
        Button btnPlay = this.findViewById(R.id.btn_play_folder);

		btnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (clkHandler != null)
					clkHandler.onClick(RES_OK, "");
			    dismiss();
			}
		});

		btnUpdate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The handler hears RES_OK before the sync runs, and the dialog stays open to show
				// the new count.
				if (clkHandler != null)
					clkHandler.onClick(RES_OK, "");
				update_song_list();
			}
		});

		btnPlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// RES_NG asks the caller to play this folder.
				if (clkHandler != null)
					clkHandler.onClick(RES_NG, "");
			    dismiss();
			}
		});

	}

    private class ProgressTask extends AsyncTask<String, Void, Boolean>
    {
        ISongAdapter iSongAdapter;
        List<ISong>  songList;

        public ProgressTask(ISongAdapter iSongAdapter, List<ISong>  songList)
        {
            this.iSongAdapter = iSongAdapter;
            this.songList = songList;
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            List<ISong> list = ISongDAL.getInstance().readAllByFolder(iFolder);
            if (list != null  &&  list.size() > 0)
            {
                songList.addAll(list);
            }
            display_song_qty(songList.size());
            iSongAdapter.notifyDataSetChanged();

            // Update folder
            if (isFirstLoad)
                update_song_list();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
        }
    }
	/**
	 * Returns false when there is nothing to sync and true after a full pass; both paths stamp the
	 * folder's last sync date and save it.
	 */
	private boolean update_song_list()
    {
        // Inform user within Toast
        Toast.makeText(activity, activity.getResources().getString(R.string.lbl_updated), Toast.LENGTH_SHORT).show();

        // Get song_list of files in the folder
        File[] song_files = MyUtils.traverse_folder(iFolder.getPath(), false);

        // Total work for the progress percentage
        int total = song_files == null ? 0 : song_files.length;
        // Adds the listed songs to the file count, e.g. 3 files and 2 stored songs give 5; a null
        // list is replaced by an empty one instead.
        if(song_list != null)
            total += song_list.size();
        else
            song_list = new ArrayList<ISong>();
        // Zero only when the folder yields no files and no songs are listed, so only the sync date
        // is recorded.
        if (total == 0)
        {
            iFolder.setLastSync(new Date());
            IFolderDAL.getInstance().update(iFolder);
            txt_last_sync.setText(MyUtils.formatDate(iFolder.getLastSync()));
            return false;  // No songs in folder
        }
        int cnt     = 0;
        int percent = 0;

        // Remove songs whose files no longer exist
        int ix = 0;
        // ix advances only when the song is kept, because remove shifts the next song into the
        // same index.
        while (ix < song_list.size())
        {
            ISong i_song = song_list.get(ix);
            // Song titles hold the path relative to the folder, as set when songs are created
            // below, so joining them rebuilds the file path.
            String path = iFolder.getPath() + "/" + i_song.getTitle();
            File f = new File(path);
            if (!f.exists())
            {
                // A song whose file is missing is dropped from the list and deleted from the
                // database by its id.
                i_song = song_list.remove(ix);
                // Remove song from database also
                ISongDAL.getInstance().deleteByID(i_song.getId());
            }
            else
                ix++;

            // Update progress
            cnt++;
            percent =  cnt * 100 / total;
        }

        // Add new songs
        if (song_files != null)
        {
            for (int i = 0; i < song_files.length; i++)
            {
                File f = song_files[i];
                // Remove folder path
                String file_path = MyUtils.relativePathFromRoot(iFolder.getPath(), f.getAbsolutePath());
                // Names shorter than five characters are skipped, since four are taken as the
                // extension and at least one must remain.
                if (file_path == null || file_path.length() < 5)
                    continue;
                String data_type = "";
                try
                {
                    // Takes the last four characters, e.g. "music/track.mp3" yields ".mp3", which
                    // isSupportedMedia then checks.
                    data_type = file_path.substring(file_path.length() - 4, file_path.length()); // file extension
                }
                catch (IndexOutOfBoundsException ex)
                {
                    continue;
                }
                if (data_type != null &&  true == MyUtils.isSupportedMedia(data_type, false) )
                {
                    // Files already in song_list, matched by their relative path, are not added
                    // again, so repeated syncs create no duplicates.
                    if(MyUtils.findInSongList(song_list, file_path) == false)
                    {
                        ISong i_song = new ISong();
                        // The title stores the relative path, which the removal loop above relies
                        // on.
                        i_song.setTitle(file_path);

                        int duration = MyUtils.getDurationOfMedia(f.getAbsolutePath());
                        i_song.setFilename(f.getName());
                        i_song.setDuration(duration);
                        i_song.setIFolder(iFolder);
                        i_song.setLastPosition(0);
                        i_song.setPlaycount(0);
                        i_song.setLastPlayDate(null);
                        // The path is the folder path joined with the bare file name.
                        i_song.setPath(iFolder.getPath() + File.separator + i_song.getFilename());
                        // Add new songs to the list only
                        song_list.add(i_song);
                        // Store new song in database
                        ISongDAL.getInstance().create(i_song);
                    }
                }

                // Update progress
                cnt += i;
                percent =  cnt * 100 / total;

            }
        }

        // Update last check date
        iFolder.setLastSync(new Date());
        // The song count saved with the folder reflects the list after removals and additions.
        iFolder.setSongQuantity(song_list.size());
        IFolderDAL.getInstance().update(iFolder);

        // Update display
        txt_last_sync.setText(MyUtils.formatDate(iFolder.getLastSync()));
        display_song_qty(song_list.size());
        txt_last_sync.setText(MyUtils.formatDate(iFolder.getLastSync()));
        // Red marks that the date was just refreshed by this sync.
        txt_last_sync.setTextColor(Color.RED);

        playListAdapter.notifyDataSetChanged();

        return true;
    }

    /**
     * Replaces song_list with the folder's songs from the database; a null or empty result leaves
     * it empty.
     */
    private void loadPlayList()
    {
        List<ISong> list = ISongDAL.getInstance().readAllByFolder(iFolder);
        song_list.clear();
        if (list != null  &&  list.size() > 0)
        {
            song_list.addAll(list);
        }
        display_song_qty(song_list.size());
        playListAdapter.notifyDataSetChanged();
    }


	private void display_song_qty(int number)
	{
		txt_song_number.setText(String.valueOf(number));
	}

}
