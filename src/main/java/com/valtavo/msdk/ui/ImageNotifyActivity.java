/*
 * Shows an announcement image in a box sized from the model's width and height in dp, and shrinks
 * it to fit when it is larger than the screen. initData must run before initView, because initView
 * reads the model that initData stores. The image is fetched on a background thread and handed
 * back to the UI thread. Tapping the image opens the model's URL in an outside app when a URL is
 * set. The close button and the back key work only when the model allows closing, and closing sets
 * a result code for the caller.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.util.NetworkUtil;

public class ImageNotifyActivity extends XiPuBaseActivity {

	private ImageButton mIbClose;

	private ImageView mIvContent;

	private boolean mCanClose;

	private AnnouncementModel mAnnouncementModel;

	@Override
	public void initData(Bundle savedInstanceState) {
		// Reads the parcelable stored under "announcement_model"; getExtras() returns null when
		// the intent has no extras, so callers must always pass it.
		mAnnouncementModel = getIntent().getExtras().getParcelable("announcement_model");
	}

	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_notify_image"));
		mIbClose = (ImageButton) findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_ib_close"));
		mIvContent = (ImageView) findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_iv_content"));

		// 设置图片宽高
		int width = SODensityUtil.dip2px(this, Integer.parseInt(mAnnouncementModel.getWidth()));
		// Integer.parseInt throws NumberFormatException when width or height is empty or not a
		// plain integer.
		int height = SODensityUtil.dip2px(this, Integer.parseInt(mAnnouncementModel.getHeight()));
		ViewGroup.LayoutParams params = mIvContent.getLayoutParams();
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		int gap = 80;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Layout has not run yet, so the button is measured with UNSPECIFIED specs to get its
		// natural size from getMeasuredWidth/Height.
		mIbClose.measure(widthMeasureSpec, heightMeasureSpec);
		int closeWidth = mIbClose.getMeasuredWidth();
		int closeHeight = mIbClose.getMeasuredHeight();
		// Example: a screen 1080 px wide, a 60 px close button and a requested 1200 px give 1080 -
		// 120 - 80 = 880; a width at or below the screen width is kept as is.
		if (width > outSize.x) {
			width = outSize.x - closeWidth * 2 - gap;
		}
		params.width = width;
		if (height > outSize.y) {
			height = outSize.y - closeHeight * 2 - gap;
		}
		params.height = height;
		mIvContent.setScaleType(ImageView.ScaleType.FIT_XY);

		// Closing is allowed when can_close is null, empty or exactly "1"; for any other value the
		// button gets no listener and onBackPressed ignores the back key.
		mCanClose = TextUtils.isEmpty(mAnnouncementModel.getCan_close()) || "1".equals(mAnnouncementModel.getCan_close());
		if (mCanClose) {
			mIbClose.setVisibility(View.VISIBLE);
			mIbClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(XiPuConfigInfo.RESULTCODE_IMAGENOTIFY);
					finish();
				}

			});
		}

		// 加载图片
		Runnable loadImageTask = new Runnable() {
			public void run() {
				// Runs off the UI thread because of the network fetch; whatever bitmap is returned
				// is passed to setImageBitmap unchanged.
				final Bitmap bitmap = NetworkUtil.getInstance().getHttpBitmap(mAnnouncementModel.getImage());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mIvContent.setImageBitmap(bitmap);
					}
				});
			}
		};
		new Thread(loadImageTask).start();

		if (!TextUtils.isEmpty(mAnnouncementModel.getUrl())) {
			mIvContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();        
					intent.setAction("android.intent.action.VIEW");    
					Uri content_url = Uri.parse(mAnnouncementModel.getUrl());   
					intent.setData(content_url);  
					// If no app can handle the URL, the exception is only printed and the
					// announcement stays open.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				
			});
		}

	}

	@Override
	public void initListener() {
	}

	@Override
	public void initExecute() {
	}

	@Override
	public void onClick(View v) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// When closing is not allowed the back key is swallowed, so the activity stays until
		// something else finishes it.
		if (mCanClose) {
			super.onBackPressed();
		}
	}

	@Override
	public void releaseView() {
	}

}
