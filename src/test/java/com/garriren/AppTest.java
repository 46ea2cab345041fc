package com.garriren;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.garriren.data.DatabaseHelper;
import com.garriren.objects.MediaController;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, with real folders and files under external storage. Every
 * file the MediaPlayer opens plays for DURATION ms (the host's media info).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int DURATION = 200000;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUpMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    MainActivity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    /** Closes the app as the system does, ending its activity. */
    void closeApp() {
        controller.pause().stop().destroy();
        // The released controller's timer would go on ticking into the next start.
        MediaController.getInstance().setStateMedia(MediaController.MEDIA_STATE.STATE_STOP);
        controller = null;
    }

    @After
    public void tearDown() {
        if (controller != null)
            closeApp();
        OpenHelperManager.setHelper(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A folder under external storage holding the given (empty) files. */
    static File folder(String name, String... files) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        for (String f : files)
            new File(dir, f).createNewFile();
        return dir;
    }
}
