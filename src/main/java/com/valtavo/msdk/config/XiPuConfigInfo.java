/*
 * Holds the SDK's shared constants: SDK and protocol versions, handler and request codes,
 * SharedPreferences keys, identity states, server endpoints and the action words carried in
 * agreement links. SERVER_URL is not final, but every endpoint built from it is a static final
 * field fixed when the class is first initialized. Assigning a new SERVER_URL later therefore
 * leaves LOGIN_URL and the other endpoints on the old address. Report URLs are built from
 * SERVER_REPORT_URL instead, and the TUIA endpoint is absolute.
 */
package com.valtavo.msdk.config;

public class XiPuConfigInfo {

	public static final String SDK_CODE = "64";


	/**
	 * Message code for a successful user callback, kept apart from the request codes below.
	 */
	public static final int HANDLER_USERCALLBACK_SUCCESS = 12301;

	/**
	 * Separate int codes, each distinct from the others, so a handler or switch can tell them
	 * apart.
	 */
	public static final int LOGIN = 90091001;

	public static final int OVERDUEBILLS = 90090001;
	public static final int SWITCH = 90092001;
	public static final int WX_PAY = 90094001;

	/**
	 * Kinds of user callback, such as the identity-binding, phone-binding, user-upgrade and
	 * announcement prompts.
	 */
	public enum USERCALLBACK_TYPE{
		/**
		 * ordinal() follows declaration order, so inserting or reordering entries changes the
		 * ordinal of the later ones.
		 */
		USERCALLBACK_BIND_IDENTITY,USERCALLBACK_BIND_PHONE,USERCALLBACK_UPGRADEUSER,USERCALLBACK_ANNOUNCEMENT
	}

	/**
	 * 支付方式
	 */
	public static final int SDK_PAY_FLAG = 1;
	/**
	 * The version strings and the platform name are fixed text.
	 */
	public static final String SDK_VERSION = "v1";
	public static final String SDK_ENCRYPT_VERSION = "v1";
	public static final String PLATFORM = "android";

	/**
	 * Name of the SDK's SharedPreferences file, which is separate from the SP_* keys below that
	 * live inside it.
	 */
	public static final String SDK_SP_NAME = "kwd_info";
	public static final String SDK_FILENAME = "qq_acc.info";
	public static final String SDK_FOLDER_LOCATION = "sysgem";
	public static final String SDK_ID_FILENAME = "android_id";
	/**
	 * A relative path with no leading slash, so it must be joined to a base directory.
	 */
	public static final String SDK_NEW_PATH = "android/data/com.valtavo.msdk";
	public static final String SDK_DEVICE_ID = "monkey";
	public static final String SDK_LOG_FILENAME = "log.info";
	public static final String AGREEMENT_SCHEME = "kwsdk";

	//change the server address
	public static  String SERVER_URL = "https://api.mobilesdk.example/v1/";




	public static final String YLMODE = "00";

	/**
	 * 广告数据上报的服务器地址
	 */
	public static final String SERVER_REPORT_URL = "http://rd.mobilesdk.example/";


	/**
	 * Default prefix for random names, and SP_RANDNAMEPREFIX is the preference key under which a
	 * different prefix can be stored.
	 */
	public static final String RANDNAMEPREFIX = "k";

	/**
	 * SharedPreferences常量
	 */
	public static final String SP_ISFIRST = "xp_isfirst";
	/**
	 * Most keys use the "xp_" prefix, and the spelling "DERVICE" is part of the constant name.
	 */
	public static final String SP_DERVICE_ID = "xp_device_id";
	public static final String SP_CHANNEL = "xp_channel";

	/**
	 * The old activation key uses a "kw_" prefix and is a different entry from SP_ISACTIVATE, so
	 * each is read and written separately.
	 */
	public static final String SP_ISACTIVATE_OLD = "kw_activate";
	public static final String SP_ISACTIVATE = "xp_activate";
	public static final String SP_USERANDNAME = "xp_userandname";
	public static final String SP_PAYURL = "xp_payurl";
	public static final String SP_NEWGAMEURL = "xp_newgameurl";
	public static final String SP_HELPURL = "xp_helpurl";
	public static final String SP_FINDPASSWORDURL = "xp_findpasswordurl";
	public static final String SP_AGREEMENTURL = "xp_agreementurl";
	public static final String SP_RANDNAMEPREFIX = "xp_randnameprefix";
	public static final String SP_NOTICES = "xp_notices";

	public static final String SP_SHOW_IDENTITY = "xp_show_identity";
	public static final String SP_NOTREMIND_BINDPHONE = "xp_notremind_bindphone";
	public static final String SP_NOTREMIND_CHANGEUSERNAME = "xp_notremind_changeusername";
	public static final String SP_TUIAID = "xp_tuiaid";

	/**
	 * This key has no "xp_" prefix, unlike the other preference keys.
	 */
	public static final String SP_ENVIRONMENT = "api_environment";


	/**
	 * These are the three identity states, stored as plain strings.
	 */
	public static final String IDENTITY_UNVERIFIED = "identity_unverified";
	public static final String IDENTITY_ADULT = "identity_adult";
	public static final String IDENTITY_KIDS = "identity_kids";

	/**
	 * url拼接的参数
	 */
	//登录
	public static final String LOGIN_URL = SERVER_URL + "user/login";
	//手机号注册
	public static final String REGISTERPHONE_URL = SERVER_URL + "user/phone_register";
	//账户注册
	public static final String REGISTERACCOUNT_URL = SERVER_URL + "user/register";
	//联系方式
	public static final String CONTACTINFO_URL = SERVER_URL + "user/contact";
	//发送验证码
	public static final String SENDVERIFYCODE_URL = SERVER_URL + "user/send_verifycode";
	//忘记密码
	public static final String FORGOTPASSWD_URL = SERVER_URL + "user/forgot_password";

	/**
	 * This path is forgot_modifypwd, which differs from FORGOTPASSWD_URL's forgot_password.
	 */
	public static final String FORGET_PWD_URL = SERVER_URL + "user/forgot_modifypwd";

	//修改密码
	public static final String MODIFYPASSWD_URL = SERVER_URL + "user/modify_password";

	//绑定手机号
	public static final String BINDPHONE_URL = SERVER_URL + "user/bind_phone";

	//查询实名制绑定状态
	public static final String QUERY_BINDIDENTITY_INFO = SERVER_URL + "user/identity_status";
	//填写身份证信息
	public static final String BINDIDENTITY = SERVER_URL + "user/identity";

	//随机账号
	public static final String CREATE_RANDOM_ACCOUNT = SERVER_URL + "user/anonymous_account";

	//创建角色
	public static final String CREATEROLE_URL =  SERVER_URL + "user/create_role";
	//角色登录
	public static final String LOGINROLE_URL = SERVER_URL + "user/role_login";
	//角色升级
	public static final String ROLEUPGRADE_URL = SERVER_URL + "user/role_upgrade";
	//改名
	public static final String CHANGEUSERNAME_URL = SERVER_URL + "user/modify_username";
	//移动端激活
	public static final String ACTIVATE_URL = SERVER_URL + "device/activate";
	//协议
	public static final String AGREEMENT_URL = SERVER_URL + "agreement";
	//查询余额
	public static final String GET_BALANCE_URL = SERVER_URL + "user/get_balance";
	//查询充值订单地址
	public static final String TRADE_URL = SERVER_URL + "pay/trades";

	//api 返回的 jump_url 中 唤醒支付方式的参数
	public static final String AGREEMENT_PAY_WAY_ALIPAY = "alipay";
	/**
	 * Each pay-way value is matched against a parameter in the jump_url the API returns, and
	 * UnionPay has two values depending on whether the plugin is present.
	 */
	public static final String AGREEMENT_PAY_WAY_WECHAT = "wxpay";
	public static final String AGREEMENT_PAY_WAY_UNPAY_HAS_PLUGIN = "unpay_plugin";
	public static final String AGREEMENT_PAY_WAY_UNPAY_NO_PLUGIN = "unpay";
	/**
	 * These paths start with "/v1/" and are not joined to SERVER_URL, so they are compared against
	 * the path part of a URL.
	 */
	public static final String AGREEMENT_CHANGE_PASSWORD = "/v1/usercenter/modify_password";
	public static final String AGREEMENT_IDENTITY = "/v1/usercenter/identity";
	public static final String AGREEMENT_BINDPHONE = "/v1/usercenter/verify_identity";

	/**
	 * Each pay outcome word starts with the AGREEMENT_CLOSE_WINDOW text, so a plain prefix test
	 * for "close_window" also matches all four of them.
	 */
	public static final String AGREEMENT_SWITCH_ACCOUNT = "switch_account";
	public static final String AGREEMENT_CLOSE_WINDOW = "close_window";
	public static final String AGREEMENT_REFRESH_WINDOW = "refresh_window";
	public static final String AGREEMENT_JUMP_URL = "jump_url";
	public static final String AGREEMENT_PAY_CANCEL = "close_window_pay_cancel";
	public static final String AGREEMENT_PAY_CONFIRM = "close_window_pay_confirm";
	public static final String AGREEMENT_PAY_SUCCESS = "close_window_pay_success";
	public static final String AGREEMENT_PAY_FAILED = "close_window_pay_failed";

	//创建游戏内H5支付订单
	public static final String MAKE_ORDER_URL = SERVER_URL + "h5pay/make_order";
	/**
	 * Queries an order created through MAKE_ORDER_URL.
	 */
	public static final String QUERY_ORDER_URL = SERVER_URL + "h5pay/query_order";

	//获取用户名
	public static final String GET_UESRNAME_URL = SERVER_URL + "user/get_username";

	public static final String APPCONFIG_URL = SERVER_URL +  "app/config";
	public static final String UPGRADE_URL = SERVER_URL +  "app/upgrade";

	public static final String USERCENTER = SERVER_URL + "usercenter/start_page";

	/**
	 * This path carries a "red/" segment and differs from MODIFYPASSWD_URL.
	 */
	public static final String CHANGE_PASSWORD = SERVER_URL + "red/usercenter/modify_password";

	// 广点通上传日志配置
	public static final String REPORT_GDT_REGISTER_URL = SERVER_REPORT_URL + "gdt/gdt_register_log.php";
	// JRTT上传日志配置
	public static final String REPORT_JRTT_REGISTER_URL = SERVER_REPORT_URL + "jrtt/jrtt_register_log.php";
	/**
	 * Built from SERVER_REPORT_URL, a plain http address, and not from SERVER_URL.
	 */
	public static final String REPORT_JRTT_PAY_URL = SERVER_REPORT_URL + "jrtt/jrtt_trade_log.php";
	// 推啊相关配置
	public static final String THIRD_API_TUIA_URL = "https://activity.tuia.cn/log/effect/v2";

	// 图片弹窗通知
	public static final int REQUESTCODE_IMAGENOTIFY = 14001;
	/**
	 * Each result code is its request code plus 10000, for example 14001 and 24001.
	 */
	public static final int RESULTCODE_IMAGENOTIFY = 24001;

	// WebView开启新窗口
	public static final int REQUESTCODE_WEBNOTIFY = 14002;
	public static final int RESULTCODE_WEBNOTIFY = 24002;
}
