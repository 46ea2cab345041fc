/*
 * Drives the Library screen through the real activity and its dialogs, and checks both what it
 * shows and what ends up stored through IFolderDAL and ISongDAL. A fresh start holds one folder,
 * the public Music directory. So index 0 of the stored folders and of the folder list is that
 * folder, and a folder a test adds sits at index 1. Some tests go back to the main screen to check
 * that Play on a folder hands its id to MainActivity, which loads and plays its songs.
 */
package com.garriren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.garriren.data.dal.IFolderDAL;
import com.garriren.data.dal.ISongDAL;
import com.garriren.data.dao.IFolder;
import com.garriren.data.dao.ISong;
import com.garriren.objects.MediaController;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTest {

    @Test
    public void listsStoredFoldersAndUpArrowCloses() {
        startApp();
        openLibrary();
        ListView folders = library.findViewById(R.id.lst_folders);
        idle();
        // A first start stores the public Music folder by itself, not yet scanned: 0 songs and "-"
        // for its sync time.
        assertEquals(1, folders.getCount());
        View row = folders.getChildAt(0);
        assertEquals(Environment.DIRECTORY_MUSIC, text(row, R.id.txt_displayed_name));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath(),
                text(row, R.id.txt_path));
        assertEquals("0", text(row, R.id.txt_song_number));
        assertEquals("-", text(row, R.id.txt_last_sync).trim());
        assertEquals(View.GONE, library.findViewById(R.id.empty_view).getVisibility());
        // The toolbar's up arrow carries android.R.id.home, and tapping it finishes the Library.
        shadowOf(library).clickMenuItem(android.R.id.home);
        assertTrue(library.isFinishing());
    }

    @Test
    public void addingAFolderStoresAndScansItsSupportedFiles() {
        // Three of these count as songs, the .mp3, .wav and .m4a; the text file, the name ending
        // in .bak and the subfolder are passed over.
        File rock = folder("Rock", "a.mp3", "b.wav", "c.m4a", "notes.txt", "x.mp3.bak");
        new File(rock, "sub").mkdir();
        startApp();
        openLibrary();
        Dialog dlg = addFolder(rock);

        // Index 1, since the Music folder is stored first.
        IFolder stored = IFolderDAL.getInstance().readAll().get(1);
        assertEquals("Rock", stored.getName());
        assertEquals(rock.getAbsolutePath(), stored.getPath());
        assertEquals(3, stored.getSongQuantity());
        List<ISong> songs = ISongDAL.getInstance().readAllByFolder(stored);
        assertEquals(3, songs.size());
        ISong a = songs.stream().filter(s -> s.getTitle().equals("a.mp3")).findFirst().get();
        assertEquals("a.mp3", a.getTitle());
        // The title is the bare file name and the path joins the folder's absolute path with it;
        // the duration comes from the shadow player's media info.
        assertEquals(rock.getAbsolutePath() + "/a.mp3", a.getPath());
        assertEquals(DURATION, a.getDuration());

        // The dialog addFolder returns is the new folder's details, already filled from the scan,
        // sync time included.
        assertTrue(dlg.isShowing());
        assertEquals("3", text(dlg.getWindow().getDecorView(), R.id.txt_song_number));
        assertNotEquals("-", text(dlg.getWindow().getDecorView(), R.id.txt_last_sync));
        assertEquals(3, ((ListView) dlg.findViewById(R.id.list_song)).getCount());
        dlg.findViewById(R.id.btn_ok).performClick();
        idle();
        // Row 1, below the Music folder, shows the new count once the dialog is closed.
        View row = ((ListView) library.findViewById(R.id.lst_folders)).getChildAt(1);
        assertEquals("3", text(row, R.id.txt_song_number));
        assertNotEquals("-", text(row, R.id.txt_last_sync).trim());
    }

    @Test
    public void aFolderWithoutMediaCountsNoSong() {
        File empty = folder("Docs", "readme.txt");
        startApp();
        openLibrary();
        Dialog dlg = addFolder(empty);
        assertEquals("0", text(dlg.getWindow().getDecorView(), R.id.txt_song_number));
        // The empty view shows when the dialog's song list has nothing in it.
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, IFolderDAL.getInstance().readAll().get(1).getSongQuantity());
    }

    @Test
    public void tappingARowHighlightsItAndOpensItsMenu() {
        startApp();
        openLibrary();
        AlertDialog menu = folderMenu(0);
        View row = ((ListView) library.findViewById(R.id.lst_folders)).getChildAt(0);
        // The tapped row keeps the selection color while its menu is open, and the menu is titled
        // with the folder's name.
        assertEquals(library.getResources().getColor(R.color.colorItemSelected),
                ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(Environment.DIRECTORY_MUSIC, shadowOf(menu).getTitle().toString());
        ListView items = menu.getListView();
        assertEquals(3, items.getCount());
        assertEquals("Play", items.getItemAtPosition(0).toString());
        assertEquals("Details", items.getItemAtPosition(1).toString());
        assertEquals("Delete", items.getItemAtPosition(2).toString());
    }

    @Test
    public void detailsUpdateRescansTheDisk() throws Exception {
        File rock = folder("Rock", "a.mp3", "b.mp3");
        startApp();
        openLibrary();
        addFolder(rock).findViewById(R.id.btn_ok).performClick();
        // Changed on disk after the scan, so only an update can notice.
        new File(rock, "a.mp3").delete();
        new File(rock, "c.aac").createNewFile();

        pick(folderMenu(1), "Details");
        Dialog dlg = ShadowDialog.getLatestDialog();
        ListView songs = dlg.findViewById(R.id.list_song);
        // Before the update the dialog still lists the two stored songs, a.mp3 and b.mp3.
        assertEquals(2, songs.getCount());
        dlg.findViewById(R.id.btn_update).performClick();
        // After the update b.mp3 is kept, a.mp3 is gone and c.aac is added, in that order; all
        // stored songs also total 2, so a.mp3's record is removed, not only unlinked.
        assertEquals(2, songs.getCount());
        assertEquals("b.mp3", ((ISong) songs.getItemAtPosition(0)).getTitle());
        assertEquals("c.aac", ((ISong) songs.getItemAtPosition(1)).getTitle());
        IFolder stored = IFolderDAL.getInstance().readAll().get(1);
        assertEquals(2, ISongDAL.getInstance().readAllByFolder(stored).size());
        assertEquals(2, ISongDAL.getInstance().readAll().size());
        dlg.findViewById(R.id.btn_ok).performClick();
        idle();
        assertFalse(dlg.isShowing());
        View row = ((ListView) library.findViewById(R.id.lst_folders)).getChildAt(1);
        // Closing the dialog refreshes the folder's row with the new count.
        assertEquals("2", text(row, R.id.txt_song_number));
    }

    @Test
    public void deleteAsksFirst() {
        startApp();
        openLibrary();
        // The confirmation is a support-library AlertDialog, unlike the android.app menu, so the
        // cast names that class; the negative button leaves the folder stored.
        pick(folderMenu(0), "Delete");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, IFolderDAL.getInstance().readAll().size());

        // The positive button this time removes it, and the empty view appears once the list has
        // no folder.
        pick(folderMenu(0), "Delete");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, IFolderDAL.getInstance().readAll().size());
        assertEquals(0, ((ListView) library.findViewById(R.id.lst_folders)).getCount());
        assertEquals(View.VISIBLE, library.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void songsOfADeletedFolderStillPlay() {
        startApp();
        playAlbum();
        openLibrary();
        // Folder 1 is the album that playAlbum added and played.
        pick(folderMenu(1), "Delete");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // row reads the main screen, which stays alive behind the Library; its list keeps the
        // deleted folder's songs, and one still plays.
        row(1).performClick();
        idle();
        assertEquals(MediaController.MEDIA_STATE.STATE_PLAY, state());
        assertEquals(titles().get(1), shown(R.id.tv_title_song));
    }

    /** Scans the start folder, holding x1.mp3, and plays it from its dialog. */
    private void playStartFolder() {
        // The Music folder is stored before these files exist, so its details' update scans them
        // in; play then starts x1.mp3, the first song.
        folder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "x1.mp3", "x2.mp3");
        openLibrary();
        pick(folderMenu(0), "Details");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_play_folder).performClick();
        backToMain();
    }

    private void assertPlaying(String title) {
        assertEquals(title, shown(R.id.tv_title_song));
        assertEquals(MediaController.MEDIA_STATE.STATE_PLAY, state());
    }

    @Test
    public void playStartsTheFirstOrTheLastPlayedSongOfTheFolder() {
        startApp();
        playStartFolder();
        assertPlaying("x1.mp3");
        // Thirty seconds into x1.mp3, a position the final checks expect to find saved.
        play(30);

        openLibrary();
        addFolder(folder("Rock", "a.mp3", "b.mp3")).findViewById(R.id.btn_play_folder).performClick();
        // Play finishes the Library with RESULT_CODE_PLAY and the new folder's id under "folder",
        // which MainActivity reads on return.
        assertTrue(library.isFinishing());
        assertEquals(MainActivity.RESULT_CODE_PLAY, shadowOf(library).getResultCode());
        int id = IFolderDAL.getInstance().readAll().get(1).getId();
        assertEquals(id, shadowOf(library).getResultIntent().getIntExtra("folder", -1));
        backToMain();
        // Two songs plus the list's one extra item.
        assertEquals(3, songList().getAdapter().getItemCount());
        assertPlaying("a.mp3");
        play(5);

        openLibrary();
        // Folder 0 again; x1.mp3, its saved last song, plays.
        pick(folderMenu(0), "Play");
        backToMain();
        assertPlaying("x1.mp3");
        closeApp();
        // Within 500 ms: the 5 s a.mp3 had played before the switch back, and the 30 s of x1.mp3,
        // which resumed and was closed without moving on.
        assertEquals(5000, stored("a.mp3").getLastPosition(), 500);
        assertEquals(30000, stored("x1.mp3").getLastPosition(), 500);
    }

    @Test
    public void playingAFolderWithoutSongsPlaysNothing() {
        startApp();
        // Played and restarted first, so the main screen opens on the Music folder's songs before
        // the empty folder takes over.
        playStartFolder();
        closeApp();
        startApp();
        openLibrary();
        addFolder(folder("Empty")).findViewById(R.id.btn_play_folder).performClick();
        backToMain();
        // The lone item is the extra one; no song is listed.
        assertEquals(1, songList().getAdapter().getItemCount());
        assertEquals(MediaController.MEDIA_STATE.STATE_STOP, state());
        // With no song, play/pause leaves the player stopped.
        click(R.id.iv_play_pause);
        assertEquals(MediaController.MEDIA_STATE.STATE_STOP, state());
    }
}
