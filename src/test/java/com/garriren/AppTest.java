/*
 * Drives the real MainActivity and LibraryActivity through their views, menus and dialogs, and
 * keeps the running main screen and Library in fields that the later helpers read. A test calls
 * startApp first, since most helpers read main. openLibrary must come before addFolder, folderMenu
 * and backToMain, which use library and the saved intent. Most helpers end by running the main
 * looper, so posted work is done before a test asserts. Folders made with folder lie under
 * Robolectric's external storage, where the app's folder chooser and scanner find them.
 */
package com.garriren;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garriren.data.DatabaseHelper;
import com.garriren.data.dal.ISongDAL;
import com.garriren.data.dao.ISong;
import com.garriren.objects.MediaController;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, with real folders and files under external storage. Every
 * file the MediaPlayer opens plays for DURATION ms (the host's media info).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * 200000 ms, so every song shows as 03:20.
     */
    static final int DURATION = 200000;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUpMedia() {
        // The second MediaInfo argument is the preparation delay, 0 here, so a prepare completes
        // at once and each file, present on disk or not, reports DURATION.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    MainActivity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup, so the activity finds storage access already allowed when it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup runs create, start, postCreate, resume and visible, so main is laid out and shown.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    /** Closes the app as the system does, ending its activity. */
    void closeApp() {
        controller.pause().stop().destroy();
        // Cleared so that tearDown does not close the same activity a second time.
        controller = null;
    }

    @After
    public void tearDown() {
        // Only needed when a test left the app open.
        if (controller != null)
            closeApp();
        // OpenHelperManager holds the database helper statically, so it is closed and unset to
        // keep one test's helper from reaching the next test's application.
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
        // Runs whatever closing posted to the main looper before the next test begins.
        idle();
    }

    LibraryActivity library;
    private ShadowActivity.IntentForResult libraryIntent;

    /** Opens the Library screen from the main screen's menu. */
    LibraryActivity openLibrary() {
        shadowOf(main).clickMenuItem(R.id.item_lib);
        // Robolectric records the started intent without opening its screen, so the Library is
        // built here from that same intent.
        libraryIntent = shadowOf(main).getNextStartedActivityForResult();
        library = Robolectric.buildActivity(LibraryActivity.class, libraryIntent.intent).setup().get();
        return library;
    }

    /** Hands the Library's result back to the main screen, as the system does when it finishes. */
    void backToMain() {
        // The code and intent are the ones the Library set before finishing; receiving them
        // reaches the main screen's result handling.
        shadowOf(main).receiveResult(libraryIntent.intent, shadowOf(library).getResultCode(),
                shadowOf(library).getResultIntent());
        idle();
    }

    /** Adds a folder through the chooser: from external storage down into dir, then OK. */
    Dialog addFolder(File dir) {
        library.findViewById(R.id.btn_add_folder).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = find(chooser.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by their text against the folder's name; the chooser opens at
            // external storage, so only a folder lying directly under it is reached.
            if (dir.getName().equals(list.getItemAtPosition(i)))
                shadowOf(list).performItemClick(i);
        }
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After OK this is the dialog the app opened last, which the tests use as the new folder's
        // details, with its play and OK buttons.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a row of the folder list and picks an item of the menu that opens. */
    AlertDialog folderMenu(int row) {
        ListView folders = library.findViewById(R.id.lst_folders);
        // Idled first so the list has bound its rows before getChildAt reads one.
        idle();
        folders.getChildAt(row).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pick(AlertDialog menu, String item) {
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // The menu's list holds MenuItem objects, so each is matched by its title; a title
            // that is absent clicks nothing.
            if (item.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString()))
                shadowOf(items).performItemClick(i);
        }
        idle();
    }

    /** Adds a folder of three songs in the Library and plays it; its first song plays. */
    void playAlbum() {
        openLibrary();
        // The details dialog's play button finishes the Library with the folder to play, which
        // backToMain then hands to the main screen.
        addFolder(folder("Album", "a.mp3", "b.mp3", "c.mp3")).findViewById(R.id.btn_play_folder).performClick();
        backToMain();
    }

    RecyclerView songList() {
        // Idled so the RecyclerView has laid out its rows; getChildAt yields null for a row that
        // is not laid out.
        idle();
        return main.findViewById(R.id.rc_songs);
    }

    View row(int i) {
        return songList().getChildAt(i);
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        // The adapter holds one item more than the songs (four for a three-song album), so the
        // last is left out; the order is the one on screen.
        for (int i = 0; i < songList().getAdapter().getItemCount() - 1; i++)
            titles.add(text(row(i), R.id.tv_title));
        return titles;
    }

    String shown(int id) {
        return text(main.findViewById(android.R.id.content), id);
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    int icon(int id) {
        // The resource id the drawable was created from, so it can be compared with an R.drawable
        // id.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    MediaController.MEDIA_STATE state() {
        return MediaController.getInstance().getStateMedia();
    }

    static void play(long seconds) {
        // Advances the main looper's clock by that many seconds, running each task due on the way,
        // so the shadow player plays on by the same time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the controller's one-second timer to post its next tick, and runs it. */
    static void awaitTick() throws InterruptedException {
        idle();
        // The timer posts from another thread, so the idle looper is polled every 10 ms, for at
        // most 300 × 10 ms = 3 s; the second idle runs the tick that arrived.
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(10);
        idle();
    }

    static ISong stored(String title) {
        // Scans every stored song; the first title match wins and null means none.
        for (ISong song : ISongDAL.getInstance().readAll())
            if (song.getTitle().equals(title))
                return song;
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, the view before its children, so the first match in layout order is
        // returned, or null if none.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        // Throws if id is not under root, since findViewById then yields null.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A folder under external storage holding the given (empty) files. */
    static File folder(String name, String... files) {
        return folder(new File(Environment.getExternalStorageDirectory(), name), files);
    }

    static File folder(File dir, String... files) {
        // mkdirs makes any missing parents and does nothing for an existing folder; createNewFile
        // leaves existing files as they are, so a folder can be filled twice.
        dir.mkdirs();
        try {
            for (String f : files)
                new File(dir, f).createNewFile();
        } catch (IOException e) {
            // Wrapped unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
        return dir;
    }
}
