/*
 * Hosts a com.tencent.smtt WebView that shows a server page, usually a payment page, and turns
 * links with custom schemes into native actions. initData builds the final URL by appending either
 * the caller's parameter map plus out_trade_no or the common SDK parameters. initExecute creates
 * the Alipay, WeChat and UnionPay handlers, and initView configures the WebView and loads the URL.
 * Every navigation passes through interceptUrlRule, which sends apk and app links outside the
 * WebView and routes kwsdk hosts to account switching, reload, close or a payment handler. Payment
 * results come back through mAliHandler or onActivityResult and end in payDone, and releaseView
 * tears everything down.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.toast.SOToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.unionpay.UPPayAssistEx;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.model.PayResult;
import com.valtavo.msdk.util.KeyBoardListener;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 内置浏览器
 */
@SuppressLint("NewApi")
public class BrowserActivity extends XiPuBaseActivity {
	// 浏览器控件及其ID
	private WebView mXpWv_browser;
	/**
	 * The layout is inflated by resource name through SOCommonUtil, so the view id is also looked
	 * up by name at runtime.
	 */
	private int mXpWvId_browser;
	// 地址
	private String mUrl;
	// 单号
	private String mOutTradeNO;
	// 关闭窗口标识
	private boolean mIsCloseView = true;
	// 监听键盘状态
	private KeyBoardListener mKeyBoardListener;
	// 接收参数集合
	private HashMap<String, String> mParamsMap;

	/** 支付宝 */
	private Handler mZfbHandler;
	/**
	 * mZfbHandler takes the decoded order string and starts PayTask on a worker thread.
	 * mAliHandler receives the result string back as message what 1 and ends the flow with
	 * payDone.
	 */
	private Handler mAliHandler;

	/** 微信 */
	private Handler mWxHandler;

	/** 银联 */
	private Handler mYlHandler;

	/** 上传文件 */
	private ValueCallback<Uri> uploadFile;

	/** SSL证书验证错误提示窗口 */
	private AlertDialog.Builder mSSLHintBuilder;
	/**
	 * Both are built lazily in showSSlErrorDialog and dropped in releaseView.
	 */
	private AlertDialog mSSLHintDialog;

	/** 交易金额 */
	private int mAmount = 1;

	/**
	 * 支付宝接口
	 */
	@SuppressLint("HandlerLeak")
	private void alipay() {
		// A Handler built without a Looper binds to the thread that calls alipay(), so the worker
		// thread's result is handled there rather than on the worker.
		mAliHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 1 carries a result, and that is the value the worker thread sets.
				if (msg.what == 1) {
					PayResult payResult = new PayResult((String) msg.obj);
					// 获取交易状态码
					String resultStatus = payResult.getResultStatus();
					Log.d("XiPuSDK_TAG", "alipay, resultStatus = " + resultStatus);
					// 无论交易状态如何, 均查询订单并关闭页面
					payDone();
				}
			}
		};

		// 支付宝
		mZfbHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is the Base64-decoded query string from interceptUrlRule's alipay
				// branch.
				final String payInfo = (String) msg.obj;
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(BrowserActivity.this);
						// 调用支付接口
						String result = alipay.pay(payInfo, true);
						// The result is posted back through mAliHandler so that payDone and finish
						// run on that handler's thread.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						mAliHandler.sendMessage(msg);
					}
				};
				// 必须异步调用
				Thread payThread = new Thread(payRunnable);
				// Each payment request starts a new thread that is never joined or cancelled.
				payThread.start();
			}
		};
	}

	/**
	 * 拦截Url规则
	 */
	private boolean interceptUrlRule(WebView view, String url) {
		// Returning true means the URL was handled here and the WebView must not load it. Only
		// http or https links whose path does not end in .apk return false. Every kwsdk host,
		// known or not, and every other scheme return true.
		Uri uri;
		String scheme;
		String path;
		String host;
		String query;
		Intent intent;
		Message msg = null;
		String installHint;

		// An empty URL reloads the current page instead of being parsed.
		if (TextUtils.isEmpty(url)) {
			view.loadUrl(mUrl);
			return true;
		}

		// 解析Url
		uri = Uri.parse(url);
		scheme = uri.getScheme();
		path = uri.getPath();
		host = uri.getHost();
		query = uri.getQuery();
		if (scheme.equals("http") || scheme.equals("https")) {
			// Download links go to the system through ACTION_VIEW, so another app handles the apk.
			if (path.endsWith(".apk")) {
				intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			} else {
				return false;
			}
		} else if (scheme.equals("kwsdk")) {
			// switch_account resets the SDK's login state before telling the game through
			// changeAccount. It has no return of its own and reaches the branch's final return
			// true after finish().
			if (host.equals("switch_account")) {
				// 切换账号, 通知游戏退出登陆
				XiPuSDK.getInstance().hideBallMenu();
				XiPuSDK.getInstance().setMarqueeStatus(false);
				ParamUtil.setIsStart(false);
				ParamUtil.setIsActivate(false);
				ParamUtil.setLoginRoleEntity(null);
				ParamUtil.setIsRunIdentityJob(false);
				XiPuSDK.getInstance().getCallback().changeAccount();
				finish();
			} else if (host.equals("refresh_window")) {
				// After a load error, mUrl holds the failing address, so refresh_window retries
				// the page that failed.
				view.loadUrl(mUrl);
				return true;
			} else if (host.equals("close_window")
					|| host.equals("close_window_pay_success")
					|| host.equals("close_window_pay_failed")
					|| host.equals("close_window_pay_confirm")
					|| host.equals("close_window_pay_cancel")) {
				// All five close hosts act the same way. Success or failure is settled by the
				// order query in payDone, not by which host the page used.
				payDone();
				return true;
			} else if (host.equals("jump_url")) {
				// The url query parameter opens outside the WebView. A missing parameter, or no
				// app to handle it, is ignored silently.
				String url_param = uri.getQueryParameter("url");

				if (!TextUtils.isEmpty(url_param)) {
					intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(url_param));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			} else if (host.equals("alipay")) {
				// 支付宝支付
				msg = mZfbHandler.obtainMessage();
				msg.obj = new String(Base64.decode(query, Base64.DEFAULT));
				mZfbHandler.sendMessage(msg);
				return true;
			} else if (host.equals("wxpay")) {
				// 微信支付
				IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(),
						ParamUtil.getWxAppID(), true);
				api.registerApp(ParamUtil.getWxAppID());
				// 微信支付所需的最低SDK版本
				boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
				if (!isPaySupported) {
					SOToastUtil.showShort(SOCommonUtil.S(
							getApplicationContext(), "xp_ask_wechat_install"));
					return true;
				}

				msg = mWxHandler.obtainMessage();
				msg.obj = new String(Base64.decode(query, Base64.DEFAULT));
				mWxHandler.sendMessage(msg);
				return true;
			} else if (host.equals("unpay_plugin")) {
				// 银联支付(post)
				checkInstallPlugin(1);
				msg = mYlHandler.obtainMessage();
				// The raw query, not Base64-decoded, becomes the UnionPay transaction number.
				msg.obj = query;
				mYlHandler.sendMessage(msg);
				return true;
			} else if (host.equals("unpay")) {
				// 银联支付(get)
				checkInstallPlugin(2);
				msg = mYlHandler.obtainMessage();
				msg.obj = query;
				mYlHandler.sendMessage(msg);
				return true;
			} else if (host.equals("identity_unverified")
					|| host.equals("identity_kids")
					|| host.equals("identity_adult")) {
				// 身份验证
				finish();
				return true;
			}

			// Unrecognised kwsdk hosts are swallowed, so the WebView never tries to load them.
			return true;
		} else {
			try {
				// Other schemes are parsed as intent URIs. Adding BROWSABLE and clearing the
				// component and selector means only activities that accept browsable links can be
				// launched, not a class named inside the URL.
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory("android.intent.category.BROWSABLE");
				intent.setComponent(null);
				intent.setSelector(null);
				// Request code -1 asks for no result.
				startActivityIfNeeded(intent, -1);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				// 支付宝未安装
				if (url.startsWith("alipay")) {
					installHint = SOCommonUtil.S(getApplicationContext(),
							"xp_ask_alipay_install");
					SOToastUtil.showShort(installHint);
					return true;
				}
				// 微信
				if (url.startsWith("weixin")) {
					installHint = SOCommonUtil.S(getApplicationContext(),
							"xp_ask_wechat_install");
					SOToastUtil.showShort(installHint);
					return true;
				}
			} catch (Exception e) {
				// Any other failure, such as a malformed intent URI, is logged and the URL is
				// still treated as handled.
				e.printStackTrace();
				return true;
			}
			return true;
		}
	}

	/**
	 * 支付完成后操作
	 */
	private void payDone() {
		// The order is queried only when an out_trade_no arrived, but the page always closes.
		if (!TextUtils.isEmpty(mOutTradeNO)) {
			NetworkUtil.getInstance().queryPayOrder(mOutTradeNO);
		}

		finish();
	}

	/**
	 * 显示SSL证书错误提示窗口
	 */
	private void showSSlErrorDialog(final SslErrorHandler handler) {
		// Yes proceeds with the load and No cancels it, so each SSL error waits on the user's
		// choice.
		if (mSSLHintBuilder == null) {
			mSSLHintBuilder = new AlertDialog.Builder(BrowserActivity.this);
			mSSLHintBuilder.setMessage(SOCommonUtil.getRes4Str(
					BrowserActivity.this,
					"xp_notification_error_ssl_cert_invalid"));
			mSSLHintBuilder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.proceed();
						}
					});
			mSSLHintBuilder.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
		}
		if (mSSLHintDialog == null) {
			mSSLHintDialog = mSSLHintBuilder.create();
		}
		// show() is guarded by a null check on the dialog that create() just returned.
		if (mSSLHintDialog != null) {
			mSSLHintDialog.show();
		}
	}

	/**
	 * 银联支付
	 */
	@SuppressLint("HandlerLeak")
	private void unpay() {
		// 银联支付
		mYlHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// tn is the raw query from the unpay or unpay_plugin host; the result comes back
				// in onActivityResult.
				String tn = (String) msg.obj;
				// mode: 00正式, 01测试
				UPPayAssistEx.startPay(BrowserActivity.this, null, null, tn,
						"00");
			}
		};
	}

	/**
	 * 微信支付
	 */
	@SuppressLint("HandlerLeak")
	private void wxpay() {
		mWxHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// payParams is decoded JSON. A retcode key marks a server error, which is shown as
				// a toast and logged.
				String payParams = (String) msg.obj;
				Log.d("XiPuSDK_TAG", "get server pay params:" + payParams);
				try {
					JSONObject json = new JSONObject(payParams);
					if (json.has("retcode")) {
						SOToastUtil.showShort("返回错误");
						Log.d("XiPuSDK_TAG", "返回错误" + json.getString("retmsg"));
					} else {
						// The entry activity lives in the host app's package and is loaded by
						// name, for example com.example.game.wxapi.WXPayEntryActivity.
						String clazz = getPackageName() + ".wxapi.WXPayEntryActivity";

						Intent intent = new Intent(BrowserActivity.this,
								BrowserActivity.this.getClassLoader()
										.loadClass(clazz));
						intent.putExtra("content", payParams);
						startActivityForResult(
								intent,
								XiPuConfigInfo.WX_PAY);
					}
				} catch (Exception e) {
					Log.d("XiPuSDK_TAG", "异常：" + e.getMessage());
				}
			}
		};
	}

	/**
	 * 检查安装银联支付插件
	 */
	protected void checkInstallPlugin(int type) {
		// Only type 1 checks; the dialog's Yes button starts the plugin install and both buttons
		// dismiss it.
		if (type == 1 && !UPPayAssistEx.checkWalletInstalled(getApplicationContext())) {
			XiPuDialog.Builder dialog = new XiPuDialog.Builder(
					getApplicationContext())
					.setMessage(
							SOCommonUtil.S(getApplicationContext(),
									"xp_ask_unpay_install"))
					.setConfirm(
							SOCommonUtil
									.S(getApplicationContext(), "xp_yes"))

					.setCancel(
							SOCommonUtil.S(getApplicationContext(), "xp_no"));

			dialog.setPositiveButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 系统没有安装支付环境，应该提示用户安装。
					UPPayAssistEx.installUPPayPlugin(BrowserActivity.this
							.getApplicationContext());
					dialog.dismiss();
				}
			});

			dialog.setNegativeButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialog.create().show();
		}

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 获取传递数据
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		mUrl = extras.getString("url");
		mOutTradeNO = extras.getString("out_trade_no");
		// Bundle.getBoolean returns false for an absent key, so mIsCloseView ends false unless the
		// caller sets it, overriding the field's initial true.
		mIsCloseView = extras.getBoolean("is_close_view");
		mParamsMap = (HashMap<String, String>) intent
				.getSerializableExtra("paramsMap");

		HashMap<String, String> paramsMap = null;
		String tempUrl = "";
		String params_str = "";

		if (mParamsMap != null) {
			// 保存单号
			mParamsMap.put("out_trade_no", mOutTradeNO);

			// 拼接地址
			paramsMap = mParamsMap;
			SORequestParams params = new SORequestParams(mUrl, paramsMap);

			String symbol = mUrl.contains("?") ? "&" : "?";

			params_str = params.getParamsStr();
			tempUrl = mUrl + symbol + params_str;
			mUrl = tempUrl;

			String amountStr = paramsMap.get("amount");
			if (!TextUtils.isEmpty(amountStr)) {
				// Non-numeric amount text throws NumberFormatException here.
				mAmount = Integer.parseInt(amountStr);
			}

		} else {
			// 拼接地址
			paramsMap = ParamUtil.getCommonParams(getApplicationContext());
			paramsMap.put("app_id", ParamUtil.getAppID());
			paramsMap.put("accesstoken", ParamUtil.getAccessToken());

			if (!TextUtils.isEmpty(mUrl)) {
				SORequestParams params = new SORequestParams(mUrl, paramsMap);

				String symbol = mUrl.contains("?") ? "&" : "?";

				params_str = params.getParamsStr();
				tempUrl = mUrl + symbol + params_str;
			} else {
				// An empty URL loads the bundled error page, with no parameters added.
				tempUrl = "file:///android_asset/xp_error.html";
			}
			mUrl = tempUrl;
		}

	}

	/**
	 * interceptUrlRule calls obtainMessage on these handlers, so this must have run before the
	 * page can trigger a payment link.
	 */
	@Override
	public void initExecute() {
		// 初始化支付宝
		alipay();
		//初始化微信
		wxpay();
		// 初始化银联支付
		unpay();

	}

	/**
	 * The listener receives mXpWv_browser, which is set only in initView. Its callbacks are empty,
	 * and it is kept only so releaseView can release it.
	 */
	@Override
	public void initListener() {
		// 获取键盘监听实例
		mKeyBoardListener = KeyBoardListener.getInstance(this, mXpWv_browser,
				new KeyBoardListener.OnChangeHeightListener() {

					@Override
					public void onShow(int keyboardHeight) {
					}

					@Override
					public void onHidden() {
					}
				});
		mKeyBoardListener.init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		// 加载布局
		setContentView(SOCommonUtil.getRes4Lay(getApplicationContext(),
				"xp_activity_browser"));

		// 浏览器
		mXpWvId_browser = SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_wv_browser");
		mXpWv_browser = (WebView) findViewById(mXpWvId_browser);

		// 加载网页设置
		// 不使用缓存
		mXpWv_browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 支持JavaScript
		mXpWv_browser.getSettings().setJavaScriptEnabled(true);
		//设置是否开启本地DOM存储
		mXpWv_browser.getSettings().setDomStorageEnabled(true);
		// 开启数据库
		mXpWv_browser.getSettings().setDatabaseEnabled(true);
		// 设置可以被显示的屏幕控制
		mXpWv_browser.getSettings().setUseWideViewPort(true);
		// 设置默认允许弹出新的窗口,比如 window.open()
		mXpWv_browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		// 设置是否支持缩放
		mXpWv_browser.getSettings().setBuiltInZoomControls(false);

		// 特殊处理
		String ua = mXpWv_browser.getSettings().getUserAgentString();
		// The marker is appended to the engine's default user agent, so the server sees the usual
		// string plus this suffix.
		mXpWv_browser.getSettings().setUserAgentString(ua + "; KuaiGames-v1");

		// 设置支持JavaScript弹出窗口
		mXpWv_browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);

		// 设置自适应页面
		mXpWv_browser.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// 支持获取手势焦点
		mXpWv_browser.requestFocus();
		// 设置滚动条显示
		mXpWv_browser
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// 允许file协议页面跨域访问
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mXpWv_browser.getSettings().setAllowUniversalAccessFromFileURLs(
					true);
		}

		// 网页设置监听
		mXpWv_browser.setWebViewClient(new WebViewClient() {

			/** 网页开始加载 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("XiPuSDK_TAG", " onPageStarted" + url);
				// A progress view is shown at every page start and cancelled in onPageFinished.
				XiPuUtil.showProgress(BrowserActivity.this, true, 0L);
			}

			/** 网页加载完成 */
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("XiPuSDK_TAG", " onPageFinished" + url);
				XiPuUtil.cancelProgress();
			}

			/** 网页加载错误, 转交给旧版回调处理 */
			@Override
    		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    			// Only main-frame failures switch to the error page; failed sub-resources are
    			// ignored.
    			if (request.isForMainFrame())
    				onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    		}

			/** 网页加载错误 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// 显示错误页面
				view.loadUrl("file:///android_asset/xp_error.html");
				// mUrl is set after the error page starts loading, so a later refresh_window
				// retries the failed address instead of the error page.
				mUrl = failingUrl;
			}

			/** 网页加载Ssl证书错误*/
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The load stays pending until the user answers the dialog.
				showSSlErrorDialog(handler);
			}

			/** 网页加载URL */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// 获取请求地址
				String url = request.getUrl().toString();
				// Both overloads share interceptUrlRule; only a false result falls back to the
				// default handling.
				boolean intercept = interceptUrlRule(view, url);
				if (intercept) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, request);
			}

			/** 网页加载URL */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 获取请求地址
				boolean intercept = interceptUrlRule(view, url);
				if (intercept) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		mXpWv_browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				// The callback is kept until onActivityResult with request code 0 returns the
				// chosen Uri, or null on cancel.
				uploadFile = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				BrowserActivity.this.startActivityForResult(Intent.createChooser(intent, "test"), 0);
			}
		});

		// 加载以apk结尾url
		Uri uri = Uri.parse(mUrl);
		String path = uri.getPath();

		// A start URL whose path ends in apk opens outside the WebView and the activity closes at
		// once.
		if (path.endsWith("apk")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(uri);
			startActivity(intent);

			finish();
		}else{
			// 加载网址
			mXpWv_browser.loadUrl(mUrl);
		}
	}

	@Override
	public void onClick(View view) { }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branch keys on resultCode, so WXPayEntryActivity must return WX_PAY as its result
		// code. errCode 0, -1 and -2 (the default when absent) all call payDone, and any other
		// code leaves the page open.
		if (resultCode == XiPuConfigInfo.WX_PAY) {
			int errCode = data.getIntExtra("errCode", -2);
			switch (errCode) {
				case 0:
					payDone();
					break;
				case -1:
					payDone();
					break;
				case -2:
					payDone();
					break;
			}
		} else if (resultCode == RESULT_OK) {
			// Request code 0 is the file chooser. The callback is cleared after one delivery so
			// the page can ask again.
			if (requestCode == 0) {
				if (uploadFile == null)
					return;
				Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
				uploadFile.onReceiveValue(result);
				uploadFile = null;
			} else if (requestCode == 0) {
				data.getData().getPath();
			} else {
				// Any other request returning RESULT_OK is read as a UnionPay result. success,
				// fail and cancel all end in payDone.
				if (data == null) {
					return;
				}

				String pay_result = data.getExtras().getString("pay_result");
				Log.d("XiPuSDK_TAG", "ylpay, pay_result = " + pay_result);

				if (pay_result.equalsIgnoreCase("success") ||
						pay_result.equalsIgnoreCase("fail") ||
						pay_result.equalsIgnoreCase("cancel")) {
					payDone();
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled chooser still sends null so the page's pending file request completes.
			if (null == uploadFile)
				return;
			uploadFile.onReceiveValue(null);
			uploadFile = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always triggers an order query when there is an order, but it closes the page only
		// if is_close_view was true.
		if (!TextUtils.isEmpty(mOutTradeNO)) {
			NetworkUtil.getInstance().queryPayOrder(mOutTradeNO);
		}

		if (mIsCloseView) {
			// 执行返回键
			super.onBackPressed();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 暂停WebView的JS定时器
		mXpWv_browser.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mXpWv_browser.resumeTimers();

		// 读取当前用户的实名提示计数, 达到3600时停止实名认证任务
		int elapsedSeconds = (Integer) SPUtil.getInstance().get(
				"xp_show_identity_" + ParamUtil.getUserModel().getOpenid(), 0);

		// This check only switches the identity job off; a lower count never switches it back on
		// here.
		if (elapsedSeconds >= 60 * 60) {
			ParamUtil.setIsRunIdentityJob(false);
		}
	}

	@Override
	public void releaseView() {
		// 清除视图
		if (mXpWv_browser != null) {
			// Loading stops and history is cleared before destroy, and the field is nulled so a
			// second release skips this block.
			mXpWv_browser.stopLoading();
			mXpWv_browser.clearHistory();

			mXpWv_browser.removeAllViews();
			mXpWv_browser.destroy();
			mXpWv_browser = null;
		}

		if (mKeyBoardListener != null) {
			mKeyBoardListener.releaseContext();
			mKeyBoardListener = null;
		}
		if (mZfbHandler != null) {
			// Removing pending messages keeps a queued payment start or result from running after
			// teardown.
			mZfbHandler.removeCallbacksAndMessages(null);
			mZfbHandler = null;
		}
		if (mAliHandler != null) {
			mAliHandler.removeCallbacksAndMessages(null);
			mAliHandler = null;
		}

		// 微信
		if (null != mWxHandler) {
			mWxHandler.removeCallbacksAndMessages(null);
			mWxHandler = null;
		}

		// 银联
		if (null != mYlHandler) {
			mYlHandler.removeCallbacksAndMessages(null);
			mYlHandler = null;
		}

		// The dialog is dropped without dismiss; the builder and dialog would be rebuilt on the
		// next SSL error.
		mSSLHintDialog = null;
		mSSLHintBuilder = null;
	}
}
