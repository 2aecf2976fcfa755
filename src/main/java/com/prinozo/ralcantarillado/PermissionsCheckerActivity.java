/*
 * Gates entry to MainActivity on the permissions the app's manifest requests. onCreate checks
 * them, asks the system for any not yet granted, and opens MainActivity only when none are
 * missing, either at once or after the permission dialog answers through
 * onRequestPermissionsResult.
 */
package com.prinozo.ralcantarillado;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsCheckerActivity extends AppCompatActivity {

    private static int PERMISSIONS_REQUEST = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If something is missing, the activity stays on screen without content while the system
        // dialog shows.
        if (areAllPermissionsGranted()) startMainActivity();
    }

    protected void startMainActivity(){
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // Finishing removes this activity, so Back from MainActivity does not return here.
        finish();
    }

    /**
     * A false result means the permission request has already been launched, so each call can
     * bring up the dialog again.
     */
    protected Boolean areAllPermissionsGranted(){
        List<String> missingPermissions = new ArrayList<String>();
        List<String> ignoredPermissions = new ArrayList<String>();
        // FOREGROUND_SERVICE is skipped, so it never blocks MainActivity even when reported as not
        // granted.
        ignoredPermissions.add( "android.permission.FOREGROUND_SERVICE");

        for (String permission: retrievePermissions()) {
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
               && !ignoredPermissions.contains(permission)) {
                Log.d( "PVIEW", "Not granted: " + permission);
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty())
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), PERMISSIONS_REQUEST);
        else
            return true;

        return false;
    }

    protected String[] retrievePermissions(){
        try {
            return this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the package lookup fails, the empty array leaves nothing missing, so MainActivity
        // opens.
        return new String[0];
    }



    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] perms, int[] grantRes){
        if(wereAllPermissionsGranted(permsRequestCode, perms, grantRes))
            startMainActivity();
    }

    protected Boolean wereAllPermissionsGranted(int permsRequestCode, String[] perms, int[] grantRes){
        if (permsRequestCode == PERMISSIONS_REQUEST) {
            // A denial without "never ask again" asks again for what is missing, so MainActivity
            // opens only once every remaining permission is granted; results for other request
            // codes count as granted.
            if (grantRes.length == 0) return false;
            // Stops at the first refused entry; for results [granted, denied] it returns false at
            // index 1.
            for (int i = 0; i < grantRes.length; i++)
                if (grantRes[i] != PackageManager.PERMISSION_GRANTED) {
                    // Ask again for whatever is still missing
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, perms[i]))
                        areAllPermissionsGranted();
                    // When the rationale check is false, nothing is re-requested and this activity
                    // stays open.
                    return false;
                }
        }
        return true;
    }
}
