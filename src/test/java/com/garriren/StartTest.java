/*
 * Robolectric tests of first start: the stored default folder, the main tabs and play control, and
 * how storage and audio permissions are handled. The first test uses AppTest's startApp and main.
 * The other two build their own activity, so the permission paths can be driven directly without
 * the shared setup.
 */
package com.garriren;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.garriren.data.dal.IFolderDAL;
import com.garriren.data.dao.IFolder;
import com.garriren.utils.MyPermission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void startsWithDefaultFolderTabsAndControls() {
        startApp();
        // A fresh start stores exactly one folder, the public Music directory. Its name is
        // Environment.DIRECTORY_MUSIC and its path is that directory's external public path.
        List<IFolder> folders = IFolderDAL.getInstance().readAll();
        assertEquals(1, folders.size());
        assertEquals(Environment.DIRECTORY_MUSIC, folders.get(0).getName());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath(),
                folders.get(0).getPath());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Songs", tabs.getTabAt(0).getText().toString());
        assertEquals("Detail", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_play_pause).getVisibility());
        // isShown also needs every ancestor to be visible and attached, so it checks more than the
        // view's own visibility flag.
        assertTrue(main.findViewById(R.id.iv_play_pause).isShown());
    }

    @Test
    public void refusedPermissionFinishes() {
        ActivityController<MainActivity> refused = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric does not answer permission requests, so the result callback is called by
        // hand with both storage permissions denied. That refusal must finish the activity.
        refused.get().onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(refused.get().isFinishing());
        // The controller is taken through pause, stop and destroy, so the finished activity is
        // torn down within the test.
        refused.pause().stop().destroy();
    }

    @Test
    public void missingPermissionsAreAskedInOneRequest() {
        // A plain Activity is enough for MyPermission. The last recorded request must hold both
        // reading storage and recording audio, which shows they went out together and not as
        // separate calls.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new MyPermission(activity).requestAllPermissions();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)));
    }
}
