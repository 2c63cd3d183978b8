/*
 * Checks app start-up. The application class reads its manifest meta-data and initialises GDT, the
 * config request carries the app id and channel, and every optional switch is off by default. The
 * second test turns on the splash switch and, twice within one process, checks the splash path.
 * welcome starts WelcomeActivity showing the xp_welcome logo, and init waits until the splash
 * closes after three seconds. init then runs once the game is back in front.
 */
package com.valtavo.msdk;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import com.qq.gdt.action.GDTAction;
import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.demo.DemoActivity;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends SdkTestBase {

    @Test
    public void appReadsManifestAndSetsUpLibraries() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XiPuSDKApplication);
        // GDT is initialised when the application is created, before any game screen exists.
        assertTrue(GDTAction.EVENTS.toString(), GDTAction.EVENTS.contains("init gdt1001"));
        startGame();
        PlatformServer.Request config = PlatformServer.last("app/config");
        assertEquals("xp1001", config.get("app_id"));
        assertEquals("demo", config.get("channel"));
        assertEquals("xpsecret1001", ParamUtil.getAppsecret());
        assertFalse(ParamUtil.isUseJrtt() || ParamUtil.isUseTuia() || ParamUtil.isUseSplash());
    }

    @Test
    public void splashShowsLogoForThreeSecondsThenInitGoesOnEachTimeTheGameOpens() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("xp_use_splash", true);
        // The splash switch is read by loadConfig, so the meta-data change only counts after this
        // reload.
        ParamUtil.loadConfig(app);
        splashThenInit();
        // Destroying only the game screen checks that the splash and init also run when the game
        // opens a second time.
        controller.pause().stop().destroy(); // the game's screen closes; the process and the SDK stay
        splashThenInit();
    }

    private void splashThenInit() {
        // Counts the upgrade requests so far; a rise in this count marks that init ran for this
        // opening.
        int upgrades = PlatformServer.count("app/upgrade");
        controller = Robolectric.buildActivity(DemoActivity.class).create();
        game = controller.get();
        XiPuSDK.getInstance().welcome(game, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        controller.start().resume();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, started).setup().get();
        ImageView logo = (ImageView) view(welcome, "xp_layout_welcome_logo");
        assertEquals(SOCommonUtil.getRes4Mip(welcome, "xp_welcome"), shadowOf(logo.getDrawable()).getCreatedFromResId());
        // At 2900 ms the splash is still showing and no new upgrade request has gone out.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(welcome.isFinishing());
        assertEquals("init waits for the splash", upgrades, PlatformServer.count("app/upgrade"));

        // Another 200 ms brings the total to 3100 ms, past three seconds, so the splash finishes.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(welcome.isFinishing());
        // init is awaited only after this resume, the point where the game returns from the
        // splash.
        controller.pause().resume(); // the game comes back to the front
        waitUntil("init ran", () -> PlatformServer.count("app/upgrade") > upgrades && ParamUtil.getConfigModel() != null);
    }
}
