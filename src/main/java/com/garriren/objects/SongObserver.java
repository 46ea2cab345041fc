/*
 * Receives SongHelper's reloaded song list and each change of the selected song.
 */
package com.garriren.objects;

import com.garriren.data.dao.ISong;

import java.util.ArrayList;

public interface SongObserver {
    void onDataChange(ArrayList<ISong> songList);
    void onSongPlayChange(ISong songPlay);
}
