/*
 * Shows a full-screen dialog anchored to the left edge that pairs a list of menu balls with an
 * embedded WebView. onCreate inflates the layout and calls initView, which sets up the WebView and
 * fills the list from the shared menu model list, keeping only visible entries. Tapping an entry
 * adds the common request parameters to its base URL, then either hands an apk link to the system
 * or loads the page in the WebView. Every navigation in the WebView goes through interceptUrlRule,
 * which maps custom-scheme hosts and certain http paths to closing the dialog, opening other SDK
 * dialogs, switching account or launching other apps. mUrl is the shared state: it holds the last
 * item URL or the last failing URL, and it is reloaded on an empty navigation or a refresh
 * request.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.toast.SOToastUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.custom.adapter.RedEnvelopeAdapter;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 红包表单对话框
 */
public class XiPuRedNavigateDialog extends Dialog {
    //ListView上下的布局
    private LinearLayout mOutInside;
    //小球列表适配器
    private RedEnvelopeAdapter mRedEnvelopeAdapter;
    //ListView控件
    private ListView mListView;
    //小球数据集合
    private List<BallMenuModel> mBallMenuModelList = new ArrayList<>();
    //正常状态的小球背景图片集合
    private List<Drawable> mNormalDrawableList = new ArrayList<>();
    //按下状态的小球背景图片集合
    private List<Drawable> mPressDrawableList = new ArrayList<>();
    //显示网页
    private WebView mWebView;
    //当前页面链接
    private String mUrl;
    //显示SSL错误信息对话框
    private AlertDialog mSSLHintDialog;
    /**
     * Built once on the first SSL error and then reused; the dialog is created from it only once
     * as well.
     */
    private AlertDialog.Builder mSSLHintBuilder;
    /**
     * Overwritten on every SSL error, so the reused dialog's buttons always act on the newest
     * handler.
     */
    private SslErrorHandler mSslErrorHandler;

    /**
     * Used for all resource lookups by name and for starting activities.
     */
    private Context mContext;

    //BindPhoneDialog
    private XiPuBindPhoneDialog mBindPhoneDialog;
    //ChangePassWordDialog
    private XiPuChangePawDialog mChangePawDialog;
    //IdentityDialog
    private XiPuIdentityDialog mIdentityDialog;

    /**
     * Applies a style that is looked up by name at runtime; no views exist until onCreate runs.
     */
    public XiPuRedNavigateDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context,"xp_NavigateDialog"));
        mContext = context;
    }

    /**
     * Stores the upload callback passed to openFileChooser.
     */
    private ValueCallback<Uri> mUploadFile;

    /**
     * Fills three parallel lists, so index i in each refers to the same visible entry; entries
     * whose is_show is not 1 are skipped. The bubble drawable is chosen by position in the full
     * list modulo 9. For example, the entry at position 10 gets xp_icon_bubble_1 even when earlier
     * entries are hidden. The lists are never cleared, so this must run only once per view setup.
     */
    private void getRealBallData(){
        for (int i = 0;i  < ParamUtil.getMenuModelList().size(); i++){
            BallMenuModel ballMenuModel = ParamUtil.getMenuModelList().get(i);
            if (ballMenuModel.getIs_show() == 1){
                Drawable normalDrawable = mContext.getResources().getDrawable(SOCommonUtil.getRes4Mip(mContext,"xp_icon_bubble_"+i % 9));
                Drawable pressDrawable = mContext.getResources().getDrawable(SOCommonUtil.getRes4Mip(mContext,"xp_icon_bubble_press_"+i % 9));
                mBallMenuModelList.add(ballMenuModel);
                mPressDrawableList.add(pressDrawable);
                mNormalDrawableList.add(normalDrawable);
            }
        }
    }

    /**
     * Tapping the layout around the list closes the dialog.
     */
    private void initListener(){
        mOutInside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiPuRedNavigateDialog.this.dismiss();
            }
        });
    }

    /**
     * The WebView is set up before the adapter because item clicks load into it, and
     * getRealBallData must fill the lists before setListData receives them.
     */
    private void initView(){
        mOutInside = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_navigate_outinside"));
        mListView = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_listView"));
        mWebView = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_navigate_webview"));
        initWebView();
        getRealBallData();
        mRedEnvelopeAdapter = new RedEnvelopeAdapter(mContext);
        mRedEnvelopeAdapter.setListData(mBallMenuModelList, mNormalDrawableList, mPressDrawableList, new RedEnvelopeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(BallMenuModel data) {
                // Entries with an empty base URL do nothing when tapped.
                if (!TextUtils.isEmpty(data.getBase_url())){
                    Log.d("XiPuSDK_TAG", "onItemClick: " + data.getBase_url());
                    HashMap<String, String> paramMap = ParamUtil.getCommonParams(mContext);
                    paramMap.put("app_id", ParamUtil.getAppID());
                    paramMap.put("accesstoken", ParamUtil.getAccessToken());
                    mUrl = data.getBase_url();
                    SORequestParams requestParams = new SORequestParams(mUrl, paramMap);
                    mUrl += (mUrl.contains("?") ? "&" : "?") + requestParams.getParamsStr();
                    Uri uri = Uri.parse(mUrl);
                    // A path ending in "apk" goes to the system as a VIEW intent instead of being
                    // loaded in the WebView.
                    if (uri.getPath().endsWith("apk")){
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    }else {
                        mWebView.loadUrl(mUrl);
                    }
                }
            }
        });
        // The adapter starts with the first entry selected.
        mRedEnvelopeAdapter.setFirstSelectPosition(0);
        mListView.setAdapter(mRedEnvelopeAdapter);
    }

    private void initWebView(){
        // Caching is off, so every load comes from the network; JavaScript and DOM storage are
        // enabled for the pages shown here.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setBuiltInZoomControls(false);

        String userAgentString = mWebView.getSettings().getUserAgentString();

        // Appends a fixed suffix to the default user agent string, so requests from this WebView
        // carry it.
        mWebView.getSettings().setUserAgentString(userAgentString + "; KuaiGames-v1");

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        mWebView.requestFocus();
        //滚动条风格，滚动条不占用空间，覆盖在视图边缘
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The universal file access setting exists only from API 16 on, hence the version check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        // The progress indicator is shown when a page starts loading and cancelled when it
        // finishes.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //页面加载完毕
                XiPuUtil.cancelProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //请求网络中
                XiPuUtil.showProgress(mContext, true, 0L);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //加载错误，跳转到错误网页
                view.loadUrl("file:///android_asset/xp_error.html");
                // Records the failing URL, so a later refresh_window or empty navigation reloads
                // the failed page rather than the bundled error page.
                mUrl = failingUrl;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures switch to the error page; failed subresources are
                // ignored.
                if (request.isForMainFrame())
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The decision to continue or cancel is left to the user through
                // showSSlErrorDialog.
                showSSlErrorDialog(handler);
            }

            // Both overloads route through interceptUrlRule; returning true stops the WebView from
            // loading the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (interceptUrlRule(webView, url))
                    return true;

                return super.shouldOverrideUrlLoading(webView, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (interceptUrlRule(webView, url))
                    return true;

                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        // The file chooser keeps the upload callback and starts a system chooser from the owner
        // activity with request code 0.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType,String captureType) {
                mUploadFile = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                getOwnerActivity().startActivityForResult(Intent.createChooser(intent, "test"), 0);
            }
        });
    }

    /**
     * Sizes the window to the full screen, pins it to the left, removes dimming and sets the enter
     * and exit animation. It runs after setContentView in onCreate.
     */
    private void initWindows(){
        getWindow().setWindowAnimations(SOCommonUtil.getRes4Sty(mContext,"xp_navigate_animation"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.LEFT);
        getWindow().setDimAmount(0);
    }

    /**
     * 协议拦截的规则
     * kwsdk:// 开头的链接为客户端约定的指令，http/https 链接按路径处理，其他scheme交给对应应用
     */
    private boolean interceptUrlRule(WebView webView, String url) {
        // An empty URL reloads the current mUrl and is consumed.
        if (TextUtils.isEmpty(url)) {
            webView.loadUrl(mUrl);
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String path = uri.getPath();
        String host = uri.getHost();
        Log.d("XiPuSDK_TAG", "url: " + url + " ;scheme: " + scheme + ";path: " + path + ";host: " + host + ";query " + uri.getQuery());
        // For http and https, apk links go to the system and three user-center paths open other
        // dialogs. Any other path returns false, so the WebView loads it normally.
        if(scheme.equals("http") || scheme.equals("https")){
            Log.d("XiPuSDK_TAG", "http");
            if (path.endsWith(".apk")){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri data = Uri.parse(url);
                intent.setData(data);
                mContext.startActivity(intent);
                return true;
            }else if (path.equals("/v1/usercenter/modify_password")){
                //弹出修改密码界面
                dismiss();
                // Each of the three dialogs is created lazily once; later calls reset it so a
                // reused instance starts fresh. This dialog is dismissed first.
                if (mChangePawDialog == null){
                    mChangePawDialog = new XiPuChangePawDialog(mContext);
                }else {
                    mChangePawDialog.resetView();
                }
                mChangePawDialog.show();
                return true;
            }else if (path.equals("/v1/usercenter/identity")){
                //弹出身份验证页面
                dismiss();
                if (mIdentityDialog == null){
                    mIdentityDialog = new XiPuIdentityDialog(mContext);
                }else {
                    mIdentityDialog.resetView();
                }
                mIdentityDialog.show();
                return true;
            }else if (path.equals("/v1/usercenter/verify_identity")){
                //弹出手机绑定界面
                dismiss();
                if (mBindPhoneDialog == null){
                    mBindPhoneDialog = new XiPuBindPhoneDialog(mContext);
                }else {
                    mBindPhoneDialog.resetView();
                }
                mBindPhoneDialog.show();
                return true;
            }
            return false;
        }else if (scheme.equals("kwsdk")){
            Log.d("XiPuSDK_TAG", "AGREEMENT_SCHEME");
            if (host.equals("refresh_window")) {
                webView.loadUrl(mUrl);
                return true;
            } else if (host.equals("close_window_pay_success") ||
                    host.equals("close_window_pay_failed") ||
                    host.equals("close_window_pay_confirm") ||
                    host.equals("close_window_pay_cancel") ||
                    host.equals("close_window")) {
                dismiss();
                Log.d("XiPuSDK_TAG", "interceptUrlRule: " + host);
                return true;
            } else if (host.equals("jump_url")) {
                // Opens the target given in the url query parameter with a VIEW intent. The link
                // is consumed even when that parameter is missing.
                String jumpUrl = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(jumpUrl)){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri data = Uri.parse(jumpUrl);
                    intent.setData(data);
                    mContext.startActivity(intent);
                }
                return true;
            } else if (host.equals("identity_unverified") ||
                    host.equals("identity_kids") ||
                    host.equals("identity_adult")) {//身份验证
                dismiss();
                return true;
            } else if (host.equals("switch_account")) {//切换账号
                // Switching account clears the ball menu, the marquee and the login state in
                // ParamUtil before notifying the callback's changeAccount. The dialog closes last.
                XiPuSDK.getInstance().hideBallMenu();
                XiPuSDK.getInstance().setMarqueeStatus(false);
                ParamUtil.setIsStart(false);
                ParamUtil.setIsActivate(false);
                ParamUtil.setLoginRoleEntity(null);
                //接口：wap接口切换账号，关闭当前窗口回到登录窗口；
                ParamUtil.setIsRunIdentityJob(false);
                XiPuSDK.getInstance().getCallback().changeAccount();
                dismiss();
                return true;
            }
        }else if (url.startsWith("mqqwpa")){
            try {
                Intent intent = new Intent();
                //com.tencent.mobileqq，这是QQ的包名
                //com.tencent.mobileqq.activity.SplashActivity，这是QQ应用启动后那个页面的绝对路径
                ComponentName componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_ask_qq_install"));
            }
        }else {
            try {
                // Other schemes are parsed as intent URIs. Clearing the component and selector and
                // adding the browsable category means the intent resolves only through its data
                // and categories, not a named target.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // When no app handles the intent, an install prompt is shown for three known
                // prefixes; other prefixes fail silently. Either way the URL is consumed.
                if (url.startsWith("alipay")) {
                    SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_ask_alipay_install"));
                } else if (url.startsWith("weixin")) {
                    SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_ask_wechat_install"));
                } else if (url.startsWith("sinaweibo")) {
                    SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_ask_sina_install"));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Every branch that is not http, https or empty ends here, so such URLs are never loaded
        // in the WebView.
        return true;
    }

    private void showSSlErrorDialog(final SslErrorHandler handler) {
        // The buttons read this field rather than the parameter, because their listeners are
        // created only on the first call.
        mSslErrorHandler = handler;
        if (mSSLHintBuilder == null) {
            mSSLHintBuilder = new AlertDialog.Builder(mContext);
            mSSLHintBuilder.setMessage(SOCommonUtil.getRes4Str(mContext, "xp_notification_error_ssl_cert_invalid"));
            mSSLHintBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // "是" continues loading despite the certificate error, and "否" below cancels
                    // it.
                    mSslErrorHandler.proceed();
                }
            });

            mSSLHintBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    mSslErrorHandler.cancel();
                }
            });
        }
        if (mSSLHintDialog == null){
            mSSLHintDialog = mSSLHintBuilder.create();
        }
        if (mSSLHintDialog != null) {
            mSSLHintDialog.show();
        }
    }

    /**
     * Exposes the WebView to callers; it is null until onCreate has run.
     */
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is added before the content view is set, and initView must run
        // before initListener because the listener needs mOutInside.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_navigate"));
        initView();
        initListener();
        initWindows();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the immersive flags each time the dialog starts, so the system bars stay
        // hidden.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void show() {
        // Any exception from hiding the system UI or from showing is logged and swallowed, leaving
        // the dialog unshown instead of crashing the caller.
        try {
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
        }catch (Exception e){
            Log.d("XiPuSDK_TAG", "show XiPuRedNavigateDialog" + e.getMessage());
        }
    }
}
