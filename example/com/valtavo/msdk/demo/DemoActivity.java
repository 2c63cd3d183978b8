/*
 * Builds a column of buttons, each calling one public SDK method on the XiPuSDK singleton, and
 * forwards every Activity lifecycle event and activity result to that singleton after calling
 * super. The activity is also the SDK callback. init receives it both as host and as
 * XiPuSDKCallback, and every callback goes through print. The setup order is fixed: the view is
 * set, then the SDK's onCreate runs, then init.
 */
package com.valtavo.msdk.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.model.RoleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A game screen as a game writes it: it forwards its lifecycle to the SDK, calls the public API
 * from buttons and prints each SDK callback.
 */
public class DemoActivity extends Activity implements XiPuSDKCallback {

    private static final String TAG = "DemoGame";
    /** What the SDK called back, in order. */
    public final List<String> calls = new ArrayList<>();
    /**
     * One role instance is reused for payment and for the create, login and upgrade reports, so
     * all of them describe the same role.
     */
    private final RoleModel role = new RoleModel("s1", "Server 1", "r1", "Hero", "1", "0", "100");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "login", v -> XiPuSDK.getInstance().login(this));
        addButton(buttons, "logout", v -> XiPuSDK.getInstance().logout());
        // Under the pay contract 600 is in fen, so 6.00 in whole units. The current time in
        // milliseconds gives each click its own order id.
        addButton(buttons, "pay", v -> XiPuSDK.getInstance().pay(this, role, 600, "order-" + System.currentTimeMillis()));
        addButton(buttons, "createRole", v -> XiPuSDK.getInstance().createRole(this, role));
        addButton(buttons, "loginRole", v -> XiPuSDK.getInstance().loginRole(this, role));
        addButton(buttons, "upgradeRole", v -> XiPuSDK.getInstance().upgradeRole(this, role));
        addButton(buttons, "showBallMenu", v -> XiPuSDK.getInstance().showBallMenu(this, XiPuSDK.RIGHT_CENTER));
        addButton(buttons, "hideBallMenu", v -> XiPuSDK.getInstance().hideBallMenu());
        addButton(buttons, "exit", v -> XiPuSDK.getInstance().exitShow());
        setContentView(buttons);
        // The SDK's onCreate sees the launch intent before init runs. init then gets this activity
        // twice, as host and as callback, together with a sensor-driven landscape orientation.
        XiPuSDK.getInstance().onCreate(this, getIntent());
        XiPuSDK.getInstance().init(this, this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    /**
     * Each lifecycle override calls super first and then forwards the same event. Only onStart
     * passes no activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        XiPuSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        XiPuSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XiPuSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XiPuSDK.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XiPuSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XiPuSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XiPuSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XiPuSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared sink for all callbacks: it records the entry, logs it under DemoGame and echoes it
     * with a [game] prefix for console runs.
     */
    private void print(String call) {
        calls.add(call);
        Log.i(TAG, call);
        System.out.println("[game] " + call);
    }

    @Override
    public void loginSuccess(HashMap<String, Object> map) {
        print("loginSuccess " + map);
    }

    @Override
    public void changeAccount() {
        print("changeAccount");
    }

    @Override
    public void paySuccess() {
        print("paySuccess");
    }

    @Override
    public void payFailure(String msg) {
        print("payFailure " + msg);
    }

    @Override
    public void exit() {
        print("exit");
    }
}
