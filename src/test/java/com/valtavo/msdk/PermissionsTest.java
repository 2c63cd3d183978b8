/*
 * Tests the runtime permission screen that starts when the phone-state permission is missing. The
 * setup denies the permission, starts DemoActivity and builds the PermissionsActivity it launches.
 * answer then plays the user's reply to the system request. Granting lets initialization go on and
 * fetch the config. A denial with rationale shows an explanation and asks again. A denial without
 * rationale offers the app's settings page, and the upgrade check is never reached.
 */
package com.valtavo.msdk;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.demo.DemoActivity;
import com.valtavo.msdk.ui.PermissionsActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.permission.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionsTest extends SdkTestBase {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private final Application app = RuntimeEnvironment.getApplication();
    private PermissionsActivity screen;

    @Before
    public void phonePermissionMissing() {
        // Denied before DemoActivity starts, so its initialization launches PermissionsActivity
        // instead of going on.
        shadowOf(app).denyPermissions(PHONE);
        controller = Robolectric.buildActivity(DemoActivity.class).setup();
        // controller and game are the fields of SdkTestBase, set here instead of through
        // startGame.
        game = controller.get();
        idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(Arrays.asList(started.getStringArrayExtra(PermissionsActivity.EXTRA_PERMISSIONS)).contains(PHONE));
        // Built with the launch intent so the screen reads the permissions passed in
        // EXTRA_PERMISSIONS.
        screen = Robolectric.buildActivity(PermissionsActivity.class, started).setup().get();
    }

    /** The user answers the system's permission request; returns that request. */
    private PermissionsRequest answer(int phoneResult) {
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(PHONE));
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = PHONE.equals(asked.requestedPermissions[i]) ? phoneResult : PackageManager.PERMISSION_GRANTED;
        // The application's permission state is updated too, so later permission checks agree with
        // the answer delivered.
        if (phoneResult == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(PHONE);
        // Robolectric shows no system dialog, so the result is delivered to the activity directly.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
        return asked;
    }

    @Test
    public void grantedPermissionLetsInitGoOn() {
        // Initialization has not reached the upgrade request while the permission is missing.
        assertEquals(0, PlatformServer.count("app/upgrade"));
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(screen.isFinishing());
        // Initialization goes on once the game returns to the front, ending with the config being
        // fetched.
        controller.pause().resume(); // the game is back in front
        waitUntil("config fetched", () -> ParamUtil.getConfigModel() != null);
    }

    @Test
    public void deniedPermissionIsExplainedThenAppSettingsAreOffered() {
        // With a rationale to show, a denial produces the explanation dialog rather than the
        // settings offer.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        PermissionsRequest first = answer(PackageManager.PERMISSION_DENIED);
        Dialog help = showing(XiPuDialog.class);
        assertEquals(string("xp_string_help_text1") + "电话" + string("xp_string_help_text2"),
                ((TextView) view(help, "xp_tv_dialog_content")).getText().toString());
        click(view(help, "xp_btn_dialog_confirm"));
        // Confirming the explanation issues a new permission request.
        assertNotSame("asked again", first, shadowOf(screen).getLastRequestedPermission());

        // denied with "don't ask again"
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        answer(PackageManager.PERMISSION_DENIED);
        Dialog settings = showing(XiPuDialog.class);
        // The explanation dialog is dismissed before the settings dialog appears.
        assertFalse(help.isShowing());
        assertEquals(PermissionUtils.PermissionTipPrefix + "电话" + PermissionUtils.PermissionTipSuffix,
                ((TextView) view(settings, "xp_tv_dialog_content")).getText().toString());
        click(view(settings, "xp_btn_dialog_confirm"));
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Confirming opens this app's details page in system settings, addressed by a package:
        // URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), open.getData());
        assertFalse(screen.isFinishing());
        // The permission screen stays open, and initialization is still held back.
        assertEquals(0, PlatformServer.count("app/upgrade"));
    }
}
