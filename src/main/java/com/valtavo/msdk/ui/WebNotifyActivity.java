/*
 * Shows an announcement web page in a WebView that is sized the same way as the image
 * announcement: the model's size in dp, reduced when larger than the screen. The page address is
 * the model's URL with common parameters, app id and access token added as a query string. A
 * WebViewClient keeps navigation inside the view and sends links to .apk paths to an outside app.
 * On a load error it shows a bundled error page whose refresh link reloads the failing URL. The
 * model's can_close value controls both the close button and the back key.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SORequestParams;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.util.ParamUtil;

import java.util.HashMap;

@SuppressLint("NewApi")
public class WebNotifyActivity extends XiPuBaseActivity {

	private ImageButton mIbClose;

	private boolean mCanClose;

	private String mUrl;

	private WebView mWvContent;
	
	private AnnouncementModel mAnnouncementModel;

	@Override
	public void initData(Bundle savedInstanceState) {
		// initView reads the model stored here, so initData must run first.
		mAnnouncementModel = getIntent().getExtras().getParcelable("announcement_model");
	}

	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_notify_web"));
		mIbClose = (ImageButton) findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_ib_close"));
		mWvContent = (WebView) findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_wv_content"));

		// 设置网页宽高
		int width = SODensityUtil.dip2px(this, Integer.parseInt(mAnnouncementModel.getWidth()));
		// A width or height that is not an integer makes Integer.parseInt throw.
		int height = SODensityUtil.dip2px(this, Integer.parseInt(mAnnouncementModel.getHeight()));
		ViewGroup.LayoutParams params = mWvContent.getLayoutParams();
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		int gap = 80;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mIbClose.measure(widthMeasureSpec, heightMeasureSpec);
		int closeWidth = mIbClose.getMeasuredWidth();
		int closeHeight = mIbClose.getMeasuredHeight();
		// Example: a 720 px screen, a 48 px close button and a requested 900 px give 720 - 96 - 80
		// = 544.
		if (width > outSize.x) {
			width = outSize.x - closeWidth * 2 - gap;
		}
		params.width = width;
		if (height > outSize.y) {
			height = outSize.y - closeHeight * 2 - gap;
		}
		params.height = height;

		// Closing is allowed when can_close is null, empty or "1"; otherwise the button gets no
		// listener and the back key is ignored.
		mCanClose = TextUtils.isEmpty(mAnnouncementModel.getCan_close()) || "1".equals(mAnnouncementModel.getCan_close());
		if (mCanClose) {
			mIbClose.setVisibility(View.VISIBLE);
			mIbClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(XiPuConfigInfo.RESULTCODE_WEBNOTIFY);
					finish();
				}

			});
		}
		
		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(this);
		paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("accesstoken", ParamUtil.getAccessToken());
		SORequestParams requestParams = new SORequestParams(mAnnouncementModel.getUrl(), paramsMap);
		// mUrl holds this full address; the refresh link reloads it, and a load error replaces it
		// with the failing URL.
		mUrl = requestParams.getUrl() + "?" + requestParams.getParamsStr();
		// Pages are always fetched from the network, never from the cache.
		mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWvContent.getSettings().setJavaScriptEnabled(true); //设置WebView属性,能够执行Javascript脚本
		mWvContent.getSettings().setDomStorageEnabled(false); //设置是否打开DOM存储
		mWvContent.getSettings().setBuiltInZoomControls(false); //设置是否要求显示放大器
		String default_ua = mWvContent.getSettings().getUserAgentString(); //获得设置的UserAgent的信息
		// A fixed suffix is appended to the existing user agent instead of replacing it.
		mWvContent.getSettings().setUserAgentString(default_ua + "; KuaiGames-v1"); //追加UserAgent信息
		mWvContent.requestFocus(); //请求焦点
		mWvContent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); //设置WebView的滚动条显示在WebView内容区域之外
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //禁止file协议页面跨域访问
			mWvContent.getSettings().setAllowUniversalAccessFromFileURLs(false);
			mWvContent.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		mWvContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Storing the failing URL lets the error page's refresh link retry that page
				// instead of the first address.
				mUrl = failingUrl;
				view.loadUrl("file:///android_asset/xp_error.html");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String path = Uri.parse(url).getPath();
				// The error page's refresh link is replaced with mUrl and loaded in this view.
				if (url.equals("kwsdk://refresh_window")) {
					url = mUrl;
				}else {
					// Only the URI path is tested, so a .apk link with a query still matches; it
					// goes to whatever app handles ACTION_VIEW and is not loaded here.
					if(path != null && path.endsWith(".apk")){
						Intent intent = new Intent();        
						intent.setAction("android.intent.action.VIEW");    
						Uri content_url = Uri.parse(url);   
						intent.setData(content_url);  
						startActivity(intent);
						return true;
					}
				}
				// Every other URL loads in this WebView, and returning true stops the default
				// handling.
				view.loadUrl(url);
				return true;
			}

		});
		mWvContent.setWebChromeClient(new WebChromeClient());
		mWvContent.loadUrl(mUrl);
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
		// The back key is ignored unless closing is allowed.
		if (mCanClose) {
			super.onBackPressed();
		}
	}

	@Override
	public void releaseView() {
	}

}
