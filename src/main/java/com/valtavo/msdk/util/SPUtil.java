package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.file.SOFileUtil;

public class SPUtil {

	private static Context mContext;
	private static SPUtil mInstance;
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;

	public SPUtil(Context paramContext) {
		sharedPreferences = paramContext.getSharedPreferences("kwd_info",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * 获取当前用户的唯一标识ID
	 * 
	 * @return String
	 */
	public static String getDeviceId() {
		return (String) getInstance().get("xp_device_id", "");
	}

	/**
	 * 获取当前用户的唯一标识ID(根据操作系统版本区分)
	 * 
	 * @return String
	 */
	public static String getDeviceIdVersion(Context mCtx) {
		if (!SOCommonUtil.hasContext(mCtx)) {
			return "";
		}
		String[] versionInfoArr = ParamUtil.getOsVersionInfo();
		String deviceId = (String) getInstance().get("xp_device_id", "");
		String tuiaId = (String) getInstance().get(
				deviceId + "_" + versionInfoArr[0] + "_" + versionInfoArr[1],
				"");
		return tuiaId;
	}

	public static String getEnvironment(Context mCtx) {
		if (!SOCommonUtil.hasContext(mCtx)) {
			return "";
		}
		SharedPreferences sp;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		return sp.getString("api_environment", "");
	}

	public static SPUtil getInstance() {
		if (mContext != null) {
			if (mInstance == null) {
				synchronized (SPUtil.class) {
					if (mInstance == null) {
						mInstance = new SPUtil(mContext);
					} else {
						return mInstance;
					}
				}
			} else {
				return mInstance;
			}
		}
		return mInstance;
	}

	/**
	 * 获得是否第一次启动应用
	 * 
	 * @param mCtx
	 * @return boolean
	 */
	public static boolean getIsFirst(Context mCtx) {
		if (!SOCommonUtil.hasContext(mCtx)) {
			return true;
		}
		SharedPreferences sp;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		return sp.getBoolean("xp_isfirst", true);
	}

	public static Long getNotRemindBindPhone(Context mCtx, String phone) {
		if (!SOCommonUtil.hasContext(mCtx) || TextUtils.isEmpty(phone)) {
			return 0L;
		}
		SharedPreferences sp;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		return sp.getLong("xp_notremind_bindphone" + phone, 0);
	}

	/**
	 * 获取当前tuiaID
	 * 
	 * @return String
	 */
	public static String getTuiaID(Activity activity) {
		if (!SOCommonUtil.hasContext(activity)) {
			return "";
		}
		SharedPreferences sp;
		sp = activity.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		return sp.getString("xp_tuiaid", "");
	}

	public static void init(Context paramContext) {
		mContext = paramContext;
	}

	public static Boolean isActivate(Context mCtx) {
		if (!SOCommonUtil.hasContext(mCtx)) {
			return false;
		}
		SharedPreferences sp;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		if (sp.getBoolean("xp_activate", false))
			return true;
		setActivate(mCtx);
		return false;
	}

	public static Boolean isRoleExist(Context mCtx, String argString) {
		if (!SOCommonUtil.hasContext(mCtx)) {
			return false;
		}
		SharedPreferences sp;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		return sp.getBoolean(argString, false);
	}

	/**
	 * 記錄CP返回的日志信息
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            源数据
	 */
	public static void recordCpInfo(Context context, String message) {
		if (!SOCommonUtil.hasContext(context)) {
			return;
		}
		try {
			SOFileUtil.writeFileSdcardFile(SOFileUtil.obtainFilePath(context,
					"sysgem", "log.info"), message, true);
		} catch (Exception e) {
		}
	}

	public static void removeNotRemindBindPhone(Context mCtx, String phone) {
		if (!SOCommonUtil.hasContext(mCtx) || TextUtils.isEmpty(phone)) {
			return;
		}
		if (getNotRemindBindPhone(mCtx, phone) == 0) {
			return;
		}

		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.remove("xp_notremind_bindphone" + phone);
		editor.commit();
	}

	public static void setActivate(Context mCtx) {
		if (!SOCommonUtil.hasContext(mCtx)) {
			return;
		}
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putBoolean("xp_activate", true);
		editor.commit();
	}

	/**
	 * 设置当前包名的渠道
	 * 
	 * @param paramContext
	 * @param paramString
	 */
	public static void setChannel(Context paramContext, String paramString) {
		if (!SOCommonUtil.hasContext(paramContext)
				|| TextUtils.isEmpty(paramString))
			return;
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = paramContext.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putString("xp_channel", paramString);
		editor.commit();
	}

	/**
	 * 设置当前用户的唯一ID
	 * 
	 * @param paramContext
	 * @param paramString
	 */
	public static void setDeviceId(Context paramContext, String paramString) {
		if (!SOCommonUtil.hasContext(paramContext)
				|| TextUtils.isEmpty(paramString))
			return;
		getInstance().put("xp_device_id", paramString);
	}

	/**
	 * 设置为非首次启动应用
	 * 
	 * @param mCtx
	 */
	public static void setIsFirst(Context mCtx) {
		if (!SOCommonUtil.hasContext(mCtx)) {
			return;
		}
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putBoolean("xp_isfirst", false);
		editor.commit();
	}

	public static void setNotRemindBindPhone(Context mCtx, String phone,
			Long... time) {
		if (!SOCommonUtil.hasContext(mCtx) || TextUtils.isEmpty(phone)) {
			return;
		}
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putLong("xp_notremind_bindphone" + phone,
				time.length == 0 ? System.currentTimeMillis() : time[0]);
		editor.commit();
	}

	public static void setRoleExist(Context mCtx, String argString) {
		if (!SOCommonUtil.hasContext(mCtx)) {
			return;
		}
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putBoolean(argString, true);
		editor.commit();
	}

	/**
	 * 设置当前TuiaID
	 * 
	 * @param mCtx
	 * @param tuiaID
	 */
	public static void setTuiaID(Context mCtx, String tuiaID) {
		if (!SOCommonUtil.hasContext(mCtx) || TextUtils.isEmpty(tuiaID))
			return;
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putString("xp_tuiaid", tuiaID);
		editor.commit();
	}

	public Object get(String paramString, Object paramObject) {
		if ((paramObject instanceof String)) {
			return sharedPreferences.getString(paramString, (String) paramObject);
		}
		if ((paramObject instanceof Integer)) {
			return sharedPreferences
					.getInt(paramString, (Integer) paramObject);
		}
		if ((paramObject instanceof Boolean)) {
			return sharedPreferences.getBoolean(paramString,
					(Boolean) paramObject);
		}
		if ((paramObject instanceof Float)) {
			return sharedPreferences
					.getFloat(paramString, (Float) paramObject);
		}
		if ((paramObject instanceof Long)) {
			return sharedPreferences.getLong(paramString, (Long) paramObject);
		}
		return sharedPreferences.getString(paramString, null);
	}

	public void put(String paramString, Object paramObject) {
		if ((paramObject instanceof String)) {
			this.editor.putString(paramString, (String) paramObject);
		} else if ((paramObject instanceof Integer)) {
			this.editor.putInt(paramString, (Integer) paramObject);
		} else if ((paramObject instanceof Boolean)) {
			this.editor.putBoolean(paramString, (Boolean) paramObject);
		} else if ((paramObject instanceof Float)) {
			this.editor.putFloat(paramString, (Float) paramObject);
		} else if ((paramObject instanceof Long)) {
			this.editor.putLong(paramString, (Long) paramObject);
		} else {
			this.editor.putString(paramString, paramObject.toString());
		}
		SharedPreferencesCompat.EditorCompat.getInstance().apply(this.editor);
	}
}
