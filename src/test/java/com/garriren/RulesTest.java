/*
 * Calls the helpers of Utils and MyUtils directly, and no case here starts the app. Covered are
 * the time text of a duration, which paths count as songs, relative paths used as song titles and
 * a duration read through the shadow player. Also covered are the settings ISettingDAL fills in on
 * first read; that case creates the DALs itself.
 */
package com.garriren;

import com.garriren.data.dal.IFolderDAL;
import com.garriren.data.dal.ISettingDAL;
import com.garriren.data.dao.ISong;
import com.garriren.objects.Utils;
import com.garriren.utils.MyUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under the jobs: time texts, which files are songs, setting defaults. */
public class RulesTest extends AppTest {

    @Test
    public void durationsShowMinutesAndSecondsAndHoursFromOneHour() {
        assertEquals("00:00", Utils.pasreDurationToTimer(0));
        // Milliseconds are dropped: 200999 ms is 200 s, 03:20.
        assertEquals("03:20", Utils.pasreDurationToTimer(200999));
        assertEquals("59:59", Utils.pasreDurationToTimer(3599000));
        // From one hour an hour field is added: 3725000 ms is 1 h 2 min 5 s.
        assertEquals("01:02:05", Utils.pasreDurationToTimer(3725000));
        assertEquals("12:00:00", Utils.pasreDurationToTimer(43200000));
    }

    @Test
    public void onlyTheListedExtensionsAreSongs() {
        for (String ext : new String[]{".mp3", ".3gp", ".amr", ".mp4", ".m4a", ".aac", ".wav", ".mkv"})
            assertTrue(ext, MyUtils.isSupportedMedia(ext, false));
        // Matching is case-sensitive and on the end of the string, so a full path counts; null is
        // not a song.
        assertFalse(MyUtils.isSupportedMedia(".MP3", false));
        assertFalse(MyUtils.isSupportedMedia(".ogg", false));
        assertTrue(MyUtils.isSupportedMedia("/sdcard/Music/a.mp3", false));
        assertFalse(MyUtils.isSupportedMedia(null, false));
        // With the flag set, .3gp still counts and .mp3 does not.
        assertTrue(MyUtils.isSupportedMedia(".3gp", true));
        assertFalse(MyUtils.isSupportedMedia(".mp3", true));
        // a walk for media keeps only the songs, in subfolders too
        File dir = folder("Mixed", "a.mp3", "notes.txt");
        folder(new File(dir, "sub"), "b.wav");
        // a.mp3 and sub/b.wav; notes.txt is left out.
        assertEquals(2, MyUtils.traverse_folder_for_media(dir.getPath(), true).length);
    }

    @Test
    public void songsAreKnownByTheirPathInTheFolder() {
        // The root and its slash are cut off.
        assertEquals("a/b.mp3", MyUtils.relativePathFromRoot("/sdcard/Music", "/sdcard/Music/a/b.mp3"));
        assertNull(MyUtils.relativePathFromRoot(null, "/sdcard/Music/b.mp3"));
        ISong song = new ISong();
        song.setTitle("a/b.mp3");
        // A song matches only when its title equals the relative path exactly, so a bare file name
        // misses a nested one.
        assertTrue(MyUtils.findInSongList(List.of(song), "a/b.mp3"));
        assertFalse(MyUtils.findInSongList(List.of(song), "b.mp3"));
        assertFalse(MyUtils.findInSongList(null, "a/b.mp3"));
    }

    @Test
    public void unreadableMediaHasNoDuration() {
        ShadowMediaPlayer.addException(DataSource.toDataSource("/broken.mp3"), new IOException("unreadable"));
        // An unreadable file reads as 0; any other reports DURATION from the media info.
        assertEquals(0, MyUtils.getDurationOfMedia("/broken.mp3"));
        assertEquals(DURATION, MyUtils.getDurationOfMedia("/fine.mp3"));
    }

    @Test
    public void settingsGetTheirDefaultOnFirstRead() {
        // Created here, since no app start has made them.
        IFolderDAL.createInstance(RuntimeEnvironment.getApplication());
        ISettingDAL.createInstance(RuntimeEnvironment.getApplication());
        ISettingDAL settings = ISettingDAL.getInstance();
        assertEquals(0, settings.readByID(2).getIntegerValue());
        assertTrue(settings.readByID(3).getBooleanValue());
        assertFalse(settings.readByID(4).getBooleanValue());
        assertEquals(0, settings.readByID(5).getIntegerValue());
        assertFalse(settings.readByID(6).getBooleanValue());
        assertEquals(10, settings.readByID(7).getIntegerValue());
        // Only ids 2 to 7 exist, six settings in all; 5 starts at 0 and 7 at 10.
        assertNull(settings.readByID(1));
        assertNull(settings.readByID(8));
        assertEquals(6, settings.readAll().size());
    }
}
