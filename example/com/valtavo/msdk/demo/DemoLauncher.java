/*
 * Runs the demo as an ordinary program: main hands the nested Run class to JUnitCore, prints every
 * failure trace, and exits with 0 on success and 1 otherwise. Run drives one scripted session
 * inside Robolectric. It starts PlatformServer, brings up DemoActivity, answers the permission
 * screen the SDK opens, asks for login, and waits for the login dialog and for device activation.
 * It then draws the activity and the dialog into one PNG. The main looper is idled by hand,
 * because Robolectric runs posted work only when told to.
 */
package com.valtavo.msdk.demo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.ui.PermissionsActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stubserver.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the demo game under Robolectric (the Android host here) with the stand-in platform server:
 * the app starts through XiPuSDKApplication, the user grants the permissions the SDK asks for, the SDK initialises, the login dialog opens, and a PNG
 * of the screen is written to target/demo-login.png.
 */
public class DemoLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "demo finished" : "demo failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes View.draw render real pixels, which the screenshot at the end
     * relies on.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        public void run() throws Exception {
            PlatformServer.start();
            System.out.println("[demo] app started: " + RuntimeEnvironment.getApplication().getClass().getName()
                    + ", app id " + ParamUtil.getAppID() + ", channel " + ParamUtil.getChannel());

            ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
            DemoActivity game = controller.get();
            System.out.println("[demo] DemoActivity resumed, SDK init running");

            // the SDK asks for its permissions; the user grants them
            shadowOf(Looper.getMainLooper()).idle();
            // The SDK's permission request shows up as an intent the game started. It is replayed
            // into a real PermissionsActivity so that activity's own permission request runs.
            Intent ask = shadowOf(game).getNextStartedActivity();
            PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
            PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // permission is reported as granted.
            asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            System.out.println("[demo] permissions asked and granted: " + Arrays.toString(request.requestedPermissions));
            // Pausing and resuming mirrors the game coming back to the foreground once the
            // permission screen closes.
            controller.pause().resume();
            XiPuSDK.getInstance().login(game);

            Dialog login = null;
            // Polls up to 500 times with 20 ms sleeps, about 10 seconds in all. It idles the main
            // looper each round so results posted from network threads get handled.
            for (int i = 0; i < 500 && login == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Dialog shown : ShadowDialog.getShownDialogs()) {
                    if (shown.isShowing() && shown instanceof XiPuLoginDialog) login = shown;
                }
                Thread.sleep(20);
            }
            if (login == null) throw new AssertionError("the login dialog did not open");
            System.out.println("[demo] upgrade checked: " + PlatformServer.count("/v1/app/upgrade")
                    + ", config fetched: " + PlatformServer.count("/v1/app/config"));
            // Waits up to 250 × 20 ms, about 5 seconds, for the activation request. If none
            // arrives, the run goes on and prints 0.
            for (int i = 0; i < 250 && PlatformServer.count("/v1/device/activate") == 0; i++) Thread.sleep(20);
            System.out.println("[demo] device activation sent: " + PlatformServer.count("/v1/device/activate"));
            System.out.println("[demo] login dialog open");

            View screen = game.getWindow().getDecorView();
            View dialog = login.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            // Alpha 128 out of 255 dims the game screen to about half brightness, like a dialog
            // scrim.
            canvas.drawARGB(128, 0, 0, 0);
            // Centres the dialog: a 1920×1080 screen and an 800×600 dialog give an offset of (560,
            // 240).
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            File png = new File("target/demo-login.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[demo] screenshot written to " + png.getAbsolutePath());
            controller.pause().stop().destroy();
            PlatformServer.stop();
        }
    }
}
