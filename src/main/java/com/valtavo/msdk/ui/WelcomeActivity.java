/*
 * Shows a splash logo chosen by SDK type for three seconds and then finishes. initExecute sets the
 * splash-destroyed flag in ParamUtil to false, and the delayed task sets it to true just before
 * finishing.
 */
package com.valtavo.msdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.util.ParamUtil;

public class WelcomeActivity extends XiPuBaseActivity {

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_welcome"));
		ImageView imageView=(ImageView)backViewByName("xp_layout_welcome_logo");
		int id=0;
		id=SOCommonUtil.getRes4Mip(this, "xp_welcome");
		// Type "rw" or "yw" selects its own logo; any other type keeps the default xp_welcome
		// image.
		if(ParamUtil.getSdkType().equals("rw")){
			id=SOCommonUtil.getRes4Mip(this, "xp_welcome_rw");
		}else if(ParamUtil.getSdkType().equals("yw")){
			id=SOCommonUtil.getRes4Mip(this, "xp_welcome_yw");
		}
		imageView.setImageResource(id);
		// Handler() binds to the calling thread's looper, here the UI thread, so the task runs
		// there after 3000 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ParamUtil.setIsUserSplashDestroy(true);
				Log.d("XiPuSDK_TAG", "splash destory ");
				finish();
			}
		}, 3000);
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initExecute() {
		ParamUtil.setIsUserSplashDestroy(false);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void releaseView() {
		
	}

}
