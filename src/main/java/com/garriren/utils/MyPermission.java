package com.garriren.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks at runtime for the permissions the player uses.
 */
public class MyPermission {
    Activity activity;

    public MyPermission(Activity ac) {
        this.activity 	= ac;
    }

    /**
     * Each permission is requested separately with request code 0. Requests are asynchronous and
     * results arrive in the activity's onRequestPermissionsResult, so the true returned here says
     * nothing about grants.
     */
    public boolean requestAllPermissions() {
        requestAPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        requestAPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestAPermission(Manifest.permission.RECORD_AUDIO);
        requestAPermission(Manifest.permission.WAKE_LOCK);
        requestAPermission(Manifest.permission.INTERNET);
        requestAPermission(Manifest.permission.ACCESS_NETWORK_STATE);

        return true;
    }

    /**
     * Only permissions not yet granted are requested. Both branches make the same request.
     */
    private void requestAPermission(String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permission)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        0);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        0);
            }
        }
    }
}
