/*
 * Robolectric tests that drive PermissionsCheckerActivity through its runtime permission requests
 * and check when it hands off to MainActivity. Each test starts the checker, then answer() takes
 * the next started request intent, checks which names were asked and in what order, grants one
 * permission and sends back a result.
 */
package com.prinozo.ralcantarillado;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsCheckerActivityTest {

    private static final String LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String CAMERA = "android.permission.CAMERA";

    /**
     * A hand-off counts only if MainActivity is the started component and the checker is finishing
     * itself.
     */
    private static void assertStartedMain(PermissionsCheckerActivity checker, Intent started) {
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(checker.isFinishing());
    }

    @Test
    public void allGrantedStartsMainActivity() {
        // Granting both before setup means the first started activity must be MainActivity, not a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION, CAMERA);
        PermissionsCheckerActivity checker = Robolectric.setupActivity(PermissionsCheckerActivity.class);
        Intent started = shadowOf(checker).getNextStartedActivity();
        assertStartedMain(checker, started);
        // Launching MainActivity from the same intent checks that its theme supplies a support
        // action bar.
        assertNotNull(Robolectric.buildActivity(MainActivity.class, started).setup().get().getSupportActionBar());
    }

    @Test
    public void asksAgainForDeniedUntilAllGranted() {
        PermissionsCheckerActivity checker = Robolectric.setupActivity(PermissionsCheckerActivity.class);
        // A true rationale makes a denied CAMERA askable again, so the checker requests only
        // CAMERA on the second round.
        shadowOf(checker.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        answer(checker, new String[] {LOCATION, CAMERA}, LOCATION);
        answer(checker, new String[] {CAMERA}, CAMERA);
        assertStartedMain(checker, shadowOf(checker).getNextStartedActivity());
    }

    @Test
    public void neverAskAgainStopsAsking() {
        PermissionsCheckerActivity checker = Robolectric.setupActivity(PermissionsCheckerActivity.class);
        answer(checker, new String[] {LOCATION, CAMERA}, LOCATION);
        // With no rationale set, denying CAMERA leaves nothing more started: no new request and no
        // MainActivity.
        assertNull(shadowOf(checker).getNextStartedActivity());
    }

    private static void answer(Activity checker, String[] asked, String granted) {
        ShadowActivity shadow = shadowOf(checker);
        Intent request = shadow.getNextStartedActivity();
        assertArrayEquals(asked, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // While a request is open, the checker must still be waiting rather than finishing.
        assertFalse(checker.isFinishing());
        // The grant goes on the application shadow so that later permission checks see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        int[] results = new int[asked.length];
        // 0 and -1 are PackageManager's granted and denied codes; asking {LOCATION, CAMERA} with
        // LOCATION granted gives {0, -1}.
        for (int i = 0; i < asked.length; i++) results[i] = asked[i].equals(granted) ? 0 : -1;
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }
}
