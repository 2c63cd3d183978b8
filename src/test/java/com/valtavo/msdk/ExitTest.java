/*
 * Checks the exit prompt the SDK shows on exitShow. When quit_config is emptied in the config
 * answer, a plain yes/no XiPuDialog appears. Otherwise an image dialog appears, its picture is
 * fetched in the background, and tapping the picture opens the quit page. In both cases cancel
 * closes the dialog without a game callback, and confirm reports exit to the game, which
 * game.calls records.
 */
package com.valtavo.msdk;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuWithImageDialog;

import org.junit.Test;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExitTest extends SdkTestBase {

    @Test
    public void yesNoDialogWithoutQuitImage() {
        // An empty quit_config makes the SDK choose the dialog without an image.
        PlatformServer.configExtras.put("quit_config", "");
        startGame();
        XiPuSDK.getInstance().exitShow();
        Dialog dialog = showing(XiPuDialog.class);
        assertEquals(string("xp_is_exit"), ((TextView) view(dialog, "xp_tv_dialog_content")).getText().toString());
        click(view(dialog, "xp_btn_dialog_cancel"));
        assertFalse(dialog.isShowing());
        // Cancelling must not reach the game at all.
        assertTrue(game.calls.isEmpty());

        // Each exitShow builds a new dialog, so the confirm button is looked up again.
        XiPuSDK.getInstance().exitShow();
        click(view(showing(XiPuDialog.class), "xp_btn_dialog_confirm"));
        assertEquals("[exit]", game.calls.toString());
    }

    @Test
    public void imageDialogWhenConfigHasQuitImage() {
        // No override here: the default config answer carries a quit image.
        startGame();
        XiPuSDK.getInstance().exitShow();
        Dialog dialog = showing(XiPuWithImageDialog.class);
        ImageView image = (ImageView) view(dialog, "xp_dialog_image");
        waitUntil("quit image shown", () -> image.getDrawable() instanceof BitmapDrawable); // downloaded off the UI thread
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        click(image);
        // Tapping the image launches an activity that views the quit page's address.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(PlatformServer.API + "page/quit", page.getDataString());
        click(view(dialog, "xp_btn_dialog_cancel"));
        assertFalse(dialog.isShowing());
        assertTrue(game.calls.isEmpty());

        XiPuSDK.getInstance().exitShow();
        click(view(showing(XiPuWithImageDialog.class), "xp_btn_dialog_confirm"));
        assertEquals("[exit]", game.calls.toString());
    }
}
