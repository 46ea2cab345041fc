package com.garriren.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks at runtime for the permissions the player uses.
 */
public class MyPermission {
    Activity activity;

    public MyPermission(Activity ac) {
        this.activity 	= ac;
    }

    /**
     * The permissions not yet granted are requested together with request code 0, since a request
     * made while another is pending is refused. Requests are asynchronous and results arrive in
     * the activity's onRequestPermissionsResult, so the true returned here says nothing about
     * grants.
     */
    public boolean requestAllPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        requestAPermission(Manifest.permission.READ_EXTERNAL_STORAGE, permissions);
        requestAPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions);
        requestAPermission(Manifest.permission.RECORD_AUDIO, permissions);
        requestAPermission(Manifest.permission.WAKE_LOCK, permissions);
        requestAPermission(Manifest.permission.INTERNET, permissions);
        requestAPermission(Manifest.permission.ACCESS_NETWORK_STATE, permissions);

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity,
                    permissions.toArray(new String[0]),
                    0);
        }
        return true;
    }

    /**
     * Only permissions not yet granted are added to the request. Both branches add it the same way.
     */
    private void requestAPermission(String permission, ArrayList<String> permissions) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permission)) {
                permissions.add(permission);
            } else {
                // No explanation needed, we can request the permission.
                permissions.add(permission);
            }
        }
    }
}
