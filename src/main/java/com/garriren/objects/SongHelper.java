/*
 * Keeps a single shared play list for one folder, plus the index of the selected song, and tells
 * registered observers when either changes. createInstance must run before getInstance returns
 * anything but null. createSongs finds the folder to open and hands it to playFolder, which
 * records it in the last-folder setting and calls updatePlayList. updatePlayList pauses the
 * MediaController, reloads the songs through ISongDAL and selects one. getSongNext and
 * getSongPrevious move the shared index according to a MediaController.OptionMode and return the
 * song there, or null. The list is changed in place, so observers and callers of getListSong all
 * hold the same object.
 */
package com.garriren.objects;

import android.content.Context;

import com.garriren.data.dal.IFolderDAL;
import com.garriren.data.dal.ISettingDAL;
import com.garriren.data.dal.ISongDAL;
import com.garriren.data.dao.IFolder;
import com.garriren.data.dao.ISetting;
import com.garriren.data.dao.ISong;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SongHelper implements SongSubject {
    /**
     * Set only by createInstance and cleared by release. Between those, getInstance returns null.
     */
    private static SongHelper 	instance;
    private Context 			mContext;
    private ArrayList<ISong> 	listSong;
    private Random 				mRandom;
    /**
     * NO_INDEX_PLAY (-1) means no song is selected. Any other value must lie within listSong
     * before getSongPlay or notifySongPlayObserver reads it.
     */
    private int 				mIndexPlay 					= NO_INDEX_PLAY;
    private IFolder 			currentFolder;

    /**
     * A plain list, so registering the same observer twice makes it receive each notification
     * twice.
     */
    private ArrayList<SongObserver> mObservers 				= new ArrayList<>();
    private static final int 		NO_INDEX_PLAY 			= -1;

    private SongHelper(Context context) {
        listSong 				= new ArrayList<>();
        mRandom 				= new Random();
        this.mContext 			= context;
    }

    public static SongHelper getInstance() {
        return instance;
    }

    /**
     * Each call replaces any earlier instance, dropping its list, index and observers.
     */
    public static void createInstance(Context context) {
        instance = new SongHelper(context);
    }

    /**
     * Returns the live list rather than a copy, so later reloads show through any reference kept
     * from here.
     */
    public ArrayList<ISong> getListSong() {
        return listSong;
    }

    public void playFolder(IFolder folder) {
        // Reopening the folder that is already current is skipped only when both carry the same
        // lastSync date. A different date means the folder was synced again, so it is reloaded.
        if(currentFolder != null && currentFolder.getId() == folder.getId()) {
            Date dateOfCurrentFolder 	= currentFolder.getLastSync();
            Date dateOfFolderWillDisplay = folder.getLastSync();
            // A current folder with no lastSync date is always reloaded.
            if(dateOfCurrentFolder != null &&
                    dateOfCurrentFolder.compareTo(dateOfFolderWillDisplay) == 0) {
                // IF a folder is same date with the last play Folder
                return;
            }
        }

        // backup current folder (setting 5 holds the last played folder id)
        ISetting settingObject 		= ISettingDAL.getInstance().readByID(ISettingDAL.SETTING_LAST_FOLDER);
        settingObject.setIntegerValue(folder.getId());
        ISettingDAL.getInstance().update(settingObject);

        // currentFolder must be set first, because updatePlayList reads it both for the query and
        // for picking the song.
        currentFolder 				= folder;
        updatePlayList();
    }

    /**
     * Decides which folder to open at start-up: the one stored in the last-folder setting, or else
     * the first folder in the database, whose id is then stored.
     */
    public void createSongs() {
        // get last folder play
        ISetting settingObject = ISettingDAL.getInstance().readByID(ISettingDAL.SETTING_LAST_FOLDER);
        IFolder targetFolder 		= IFolderDAL.getInstance().readByID(settingObject.getIntegerValue());
        // The stored id can point to no folder, for example when nothing has been saved yet or the
        // folder has been removed.
        if(targetFolder == null) {
            // Get first folder in DB
            List<IFolder> listFolder = IFolderDAL.getInstance().readAll();
            if(listFolder != null && listFolder.size() > 0) {
                targetFolder 		= listFolder.get(0);
                settingObject.setIntegerValue(targetFolder.getId());
                ISettingDAL.getInstance().update(settingObject);
            }
            else{
                // if there is no folder, return
                return;
            }
        }

        // Goes through playFolder so the choice is saved and the list is loaded in the same way as
        // when a user picks a folder.
        playFolder(targetFolder);
    }

    /**
     * Returns null when the list is empty or the repeat mode matches no case. Repeat-one returns
     * the current song without moving the index.
     */
    ISong getSongPrevious(MediaController.OptionMode option) {
        if(!getListSong().isEmpty()) {
            switch (option.getRepeatMode()) {
                case REPEAT_MODE_ONE:
                    return getSongPlay();
                case REPEAT_MODE_OFF:
                    if(option.isShuffle()) {
                        return getRandomSong(false);
                    }
                    else {
                        // Without repeat, stepping back stops at the start. Index 3 becomes 2,
                        // while index 0 returns null and leaves the index at 0.
                        if(mIndexPlay > 0) {
                            mIndexPlay--;
                            return getSongPlay();
                        }
                        else {
                            return null;
                        }
                    }
                // With repeat-all, stepping back from index 0 wraps to the end. For 5 songs the
                // index becomes 4.
                case REPEAT_MODE_ALL:
                    if(option.isShuffle()) {
                        return getRandomSong(true);
                    }
                    else {
                        if(mIndexPlay > 0) {
                            mIndexPlay--;
                            return getSongPlay();
                        }
                        else {
                            // Loop
                            mIndexPlay = listSong.size() - 1;
                            return getSongPlay();
                        }
                    }
            }
        }

        return null;
    }

    //This method is mutual for both of getSongNext and getSongPrevious
    private ISong getRandomSong(boolean isLoop) {
        // Without looping, being on the last index ends play, whichever direction called. With 4
        // songs and index 3 this returns null.
        if(isLoop == false && mIndexPlay >= getListSong().size() - 1) {
            return null;
        }

        // Any index from 0 to size-1 can come out, including the current one, so the same song may
        // repeat.
        mIndexPlay = mRandom.nextInt(getListSong().size());
        return getSongPlay();
    }

    /**
     * Mirrors getSongPrevious in the other direction, with the same null cases for an empty list
     * or an unmatched repeat mode.
     */
    ISong getSongNext(MediaController.OptionMode option) {
        if(!getListSong().isEmpty()) {
            switch (option.getRepeatMode()) {
                case REPEAT_MODE_ONE:
                    return getSongPlay();
                case REPEAT_MODE_OFF:
                    if(option.isShuffle()) {
                        return getRandomSong(false);
                    }
                    else {
                        // Without repeat, stepping forward stops at the end. With 5 songs, index 4
                        // returns null and the index stays at 4.
                        if(mIndexPlay < listSong.size() - 1) {
                            mIndexPlay++;
                            return getSongPlay();
                        }
                        else {
                            return null;
                        }
                    }
                case REPEAT_MODE_ALL:
                    if(option.isShuffle()) {
                        return getRandomSong(true);
                    }
                    else {
                        if(mIndexPlay < listSong.size() - 1) {
                            mIndexPlay++;
                            return getSongPlay();
                        }
                        else {
                            // Loop
                            mIndexPlay = NO_INDEX_PLAY;
                            // The list is not empty here, so resetting to -1 and then incrementing
                            // always lands on index 0.
                            if(mIndexPlay < listSong.size() - 1) {
                                mIndexPlay++;
                                return getSongPlay();
                            }
                            else{
                                return null;
                            }
                        }
                    }
            }
        }

        return null;
    }

    /**
     * Pauses playback, reloads the folder's songs and selects a song. If the previous song came
     * from another folder, it picks the folder's last song or the first song. Otherwise it picks
     * the folder's last song, re-read by id. With neither, the first song is picked.
     */
    private void updatePlayList() {
        if(currentFolder == null) {
            return;
        }
        if(MediaController.getInstance().getStateMedia() == MediaController.MEDIA_STATE.STATE_PLAY) {
            MediaController.getInstance().pause();
        }
        // The outgoing song keeps its position before the songs are read again.
        MediaController.getInstance().saveStatus();

        ISong songTmp = null;
        // The old index is used only if it still fits the old list. Otherwise there is no outgoing
        // song to compare.
        if(mIndexPlay >= 0 && mIndexPlay < listSong.size()) {
            songTmp = listSong.get(mIndexPlay);
        }

        List<ISong> songs = ISongDAL.getInstance().readAllByFolder(currentFolder);
        listSong.clear();
        // The old index may lie past the new list, so nothing is selected until setSongPlay finds one.
        mIndexPlay = NO_INDEX_PLAY;
        // The same list object is refilled rather than replaced, so references handed out earlier
        // stay current.
        for(int i = 0; i < songs.size(); i++) {
            listSong.add(songs.get(i));
        }

        // The folder comparison uses the outgoing song's own folder id against the new current
        // folder.
        if(songTmp != null && songTmp.getIFolder().getId() != currentFolder.getId()) {
            if(currentFolder.getLastSong() != null) {
                songTmp = ISongDAL.getInstance().readByID(currentFolder.getLastSong().getId());
            }
            else {
                // The first song is picked below, or none in a folder without songs
                songTmp = null;
            }
        }
        else {
            // reload the last song of the folder
            songTmp = currentFolder.getLastSong();
            // The last song is re-read by id, so the instance that is selected carries the stored
            // data.
            if(songTmp != null) {
                songTmp = ISongDAL.getInstance().readByID(currentFolder.getLastSong().getId());
            }
        }

        // With no last song, the first song is picked and handed to the controller too, so Play
        // plays the song that is shown.
        if(songTmp == null && !listSong.isEmpty()) {
            songTmp = listSong.get(0);
        }

        // Observers get the new list before the selection notification that setSongPlay sends.
        notifyDataObServer();
        // If songTmp is null (empty folder) or its id is not in the new list, no index matches and
        // mIndexPlay stays -1.
        setSongPlay(songTmp);
        MediaController.getInstance().setCurrentSong(songTmp);
    }

    /**
     * Observers are notified on every read, before the song is returned. mIndexPlay must be a
     * valid index.
     */
    public ISong getSongPlay() {
        notifySongPlayObserver();
        return listSong.get(mIndexPlay);
    }

    public void setSongPlay(ISong song) {
        for(int i = 0; i < listSong.size(); i++) {
            // Matching is by id, and the first match wins. A null song matches the first entry, so
            // it selects index 0 of a non-empty list. If nothing matches, the index is unchanged.
            if(song == null || song.getId() == listSong.get(i).getId()) {
                mIndexPlay = i;
                notifySongPlayObserver();
                break;
            }
        }
    }

    @Override
    public void registerObserver(SongObserver activityPlayMedia) {
        mObservers.add(activityPlayMedia);
    }

    @Override
    public void removeObserver(SongObserver activityPlayMedia) {
        // ArrayList.remove(Object) removes only the first equal entry, so an observer registered
        // twice stays once.
        mObservers.remove(activityPlayMedia);
    }

    @Override
    public void notifyDataObServer() {
        for(SongObserver observer: mObservers) {
            observer.onDataChange(listSong);
        }
    }

    @Override
    public void notifySongPlayObserver() {
        for(SongObserver observer: mObservers) {
            // Every observer receives the element at the current index, so the index must be valid
            // when this runs.
            observer.onSongPlayChange(listSong.get(mIndexPlay));
        }
    }

    /**
     * Clears only the static reference. The list and observers stay in this object until it is no
     * longer referenced.
     */
    public void release() {
        instance = null;
    }
}
