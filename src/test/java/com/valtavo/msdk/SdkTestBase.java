/*
 * Base for the SDK tests. Before each test it starts and resets the PlatformServer and grants the
 * permissions; after each it destroys the game screen and clears the SDK singleton and ParamUtil's
 * static state, so the next test begins a fresh session. Subclasses call startGame or loggedIn
 * first, which sets controller and game, and then drive the UI with showing, view, type and click.
 * Answers from network threads run only when the main looper is idled, which waitUntil does on
 * every poll, so every wait for the server goes through it.
 */
package com.valtavo.msdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.demo.DemoActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the SDK as a game does: the app from the manifest (XiPuSDKApplication), the example's game
 * screen DemoActivity calling XiPuSDK.getInstance(), and the stand-in platform server answering.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Granted to the application before any game screen starts, so every test runs with these
     * held.
     */
    protected static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected ActivityController<DemoActivity> controller;
    protected DemoActivity game;

    @Before
    public void startServer() {
        PlatformServer.start();
        PlatformServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @After
    public void finishGame() throws Exception {
        // controller is null when a test never started the game. Otherwise the screen goes through
        // pause, stop and destroy in lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
        // a new game session: the SDK is a singleton that keeps its state
        Field instance = XiPuSDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ParamUtil.setUserModel(null);
        ParamUtil.setIsStart(false);
        ParamUtil.setConfigModel(null);
        ParamUtil.setAnnouncementModel(null);
        ParamUtil.getUserModelList().clear();
    }

    /** Starts the game screen and waits until the SDK's init is done (config fetched). */
    protected DemoActivity startGame() {
        // Robolectric's setup() takes the screen through create, start and resume, which is where
        // DemoActivity reaches the SDK.
        controller = Robolectric.buildActivity(DemoActivity.class).setup();
        game = controller.get();
        // startGame returns only once a config exists, and if the fetch never succeeds, waitUntil
        // fails the test.
        waitUntil("config fetched", () -> ParamUtil.getConfigModel() != null);
        return game;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Up to 1000 polls 20 ms apart, about 20 seconds plus the looper work. Each pass runs the
        // queued main-looper tasks before testing the condition, so a condition that already holds
        // returns without any sleep.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for: " + what);
    }

    protected static void idle() {
        // Runs only what is already queued on the main looper and does not wait for other threads;
        // results that come from the network need waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest dialog, once one of that type is showing. */
    protected static <T extends Dialog> T showing(Class<T> type) {
        // Only the newest dialog counts: an older dialog of the wanted type behind a newer one
        // does not satisfy the wait.
        waitUntil(type.getSimpleName() + " showing", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return type.isInstance(d) && d.isShowing();
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    protected static View view(Dialog dialog, String idName) {
        // Looks the id up by its resource name in the dialog's context. If no view in the dialog
        // carries it, findViewById gives null and the caller's cast or click fails.
        return dialog.findViewById(SOCommonUtil.getRes4Id(dialog.getContext(), idName));
    }

    protected static View view(Activity activity, String idName) {
        return activity.findViewById(SOCommonUtil.getRes4Id(activity, idName));
    }

    /**
     * Sets the text directly, without key events; a view that is not an EditText fails the cast.
     */
    protected static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    protected static void click(View view) {
        // performClick runs the listener synchronously; the idle after it shows what that listener
        // posted, such as a dialog.
        view.performClick();
        idle();
    }

    protected static String string(String name) {
        // The app string with that resource name, for comparing with toasts.
        return SOCommonUtil.S(RuntimeEnvironment.getApplication(), name);
    }

    /** The game's login: the login dialog, a user name and password typed in, the login button. */
    protected Dialog loginThroughDialog(String username, String password) {
        // Needs game to be set by startGame first.
        com.valtavo.msdk.XiPuSDK.getInstance().login(game);
        Dialog login = showing(com.valtavo.msdk.custom.dialog.XiPuLoginDialog.class);
        type(view(login, "xp_et_login_username"), username);
        type(view(login, "xp_et_login_password"), password);
        // Returns once the button is clicked, but the login answer comes later, so callers wait
        // with awaitCall("loginSuccess").
        click(view(login, "xp_tv_login_now_login"));
        return login;
    }

    /** An account on the server, the game started, and the player logged in through the login dialog. */
    protected void loggedIn() {
        // The account must exist on the server before its name and password are typed in; this
        // returns only after the game's loginSuccess callback.
        PlatformServer.addAccount("player1", "secret1");
        startGame();
        loginThroughDialog("player1", "secret1");
        awaitCall("loginSuccess");
    }

    /** The newest request to path, which came as a POST (its parameters in the body, none in the URL). */
    protected static PlatformServer.Request posted(String path) {
        PlatformServer.Request request = PlatformServer.last(path);
        // The path serves as the assertion message, so a failure names the request that was not a
        // POST.
        assertEquals(path, "POST", request.method);
        return request;
    }

    /** The page the SDK's web views show when a page fails to load. */
    protected static final String ERROR_PAGE = "file:///android_asset/xp_error.html";

    /** A load of url fails in the web view (a page when mainFrame, else one of its images or scripts). */
    protected static void loadFails(WebView web, String url, boolean mainFrame) {
        // Only the URL and isForMainFrame vary between calls; the rest are fixed answers for a GET
        // with no gesture, no redirect and no headers.
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // The same error every time: a failed host lookup with its matching description.
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // Calls the request-and-error variant of onReceivedError directly, then idles the looper
        // so that a switch to ERROR_PAGE is loaded before the caller reads the last URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
        idle();
    }

    /** Waits for the game's callback whose text starts with prefix. */
    protected void awaitCall(String prefix) {
        // game.calls is DemoActivity's record of callbacks; matching by prefix lets a caller
        // ignore whatever follows the callback name.
        waitUntil("game callback " + prefix, () -> game.calls.stream().anyMatch(c -> c.startsWith(prefix)));
    }
}
