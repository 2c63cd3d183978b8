/*
 * Persists SDK flags and identifiers in the private preferences file "kwd_info" along two paths.
 * Most static methods open the file from the Context they receive, return a fixed fallback when
 * SOCommonUtil.hasContext rejects it, and save with commit. The device id methods go through the
 * singleton instead. Its get and put pick the typed accessor from the value's runtime type and
 * save with apply. That singleton exists only after init has stored a Context.
 */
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
	/**
	 * Static although assigned by the constructor, so get and put on any instance use the handle
	 * of the most recently constructed SPUtil.
	 */
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;

	public SPUtil(Context context) {
		sharedPreferences = context.getSharedPreferences("kwd_info",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * 获取当前用户的唯一标识ID
	 * 
	 * @return String
	 */
	public static String getDeviceId() {
		// Returns "" when no id is stored; init must run first, because getInstance returns null
		// until a Context is known.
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
		// The key joins the device id and the first two array entries with underscores: id "abc"
		// with entries "x" and "y" reads key "abc_x_y", and with no id stored the key starts with
		// "_".
		return (String) getInstance().get(
				deviceId + "_" + versionInfoArr[0] + "_" + versionInfoArr[1],
				"");
	}

	public static String getEnvironment(Context mCtx) {
		if (!SOCommonUtil.hasContext(mCtx)) {
			return "";
		}
		SharedPreferences sp;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		return sp.getString("api_environment", "");
	}

	/**
	 * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
	 * the test inside the lock stops two threads from both constructing it. Before init this
	 * returns null.
	 */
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
		// The phone is appended to the prefix with no separator, giving each phone its own
		// timestamp; 0 stands for no entry.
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

	public static void init(Context context) {
		mContext = context;
	}

	public static Boolean isActivate(Context mCtx) {
		if (!SOCommonUtil.hasContext(mCtx)) {
			return false;
		}
		SharedPreferences sp;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		// Reading has a side effect: on a fresh store the first call returns false and sets the
		// flag, so every later call returns true.
		if (sp.getBoolean("xp_activate", false))
			return true;
		setActivate(mCtx);
		return false;
	}

	public static Boolean isRoleExist(Context mCtx, String roleKey) {
		if (!SOCommonUtil.hasContext(mCtx)) {
			return false;
		}
		SharedPreferences sp;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		return sp.getBoolean(roleKey, false);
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
		// Any exception from building the path or writing is swallowed, so logging failures never
		// reach the caller.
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
		// Nothing is written when the stored value is 0, which covers both a missing entry and an
		// explicit 0.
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
	 * @param context
	 * @param channel
	 */
	public static void setChannel(Context context, String channel) {
		if (!SOCommonUtil.hasContext(context)
				|| TextUtils.isEmpty(channel))
			return;
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = context.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putString("xp_channel", channel);
		editor.commit();
	}

	/**
	 * 设置当前用户的唯一ID
	 * 
	 * @param context
	 * @param deviceId
	 */
	public static void setDeviceId(Context context, String deviceId) {
		if (!SOCommonUtil.hasContext(context)
				|| TextUtils.isEmpty(deviceId))
			return;
		// Unlike the other setters this goes through the singleton, so it needs init and is saved
		// with apply; an empty id is ignored and leaves the earlier id in place.
		getInstance().put("xp_device_id", deviceId);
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
		// Only the first optional value is used, and the current time in milliseconds fills in
		// when none is given; passing 0L stores 0, which getNotRemindBindPhone reports the same as
		// no entry and removeNotRemindBindPhone then skips.
		editor.putLong("xp_notremind_bindphone" + phone,
				time.length == 0 ? System.currentTimeMillis() : time[0]);
		editor.commit();
	}

	public static void setRoleExist(Context mCtx, String roleKey) {
		if (!SOCommonUtil.hasContext(mCtx)) {
			return;
		}
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = mCtx.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putBoolean(roleKey, true);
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

	/**
	 * The default's runtime type picks the getter, so get(k, 0L) reads a long and get(k, "") a
	 * string; that type must match the type stored under the key. A null or other default reads a
	 * string with null as fallback.
	 */
	public Object get(String key, Object defaultValue) {
		if ((defaultValue instanceof String)) {
			return sharedPreferences.getString(key, (String) defaultValue);
		}
		if ((defaultValue instanceof Integer)) {
			return sharedPreferences
					.getInt(key, (Integer) defaultValue);
		}
		if ((defaultValue instanceof Boolean)) {
			return sharedPreferences.getBoolean(key,
					(Boolean) defaultValue);
		}
		if ((defaultValue instanceof Float)) {
			return sharedPreferences
					.getFloat(key, (Float) defaultValue);
		}
		if ((defaultValue instanceof Long)) {
			return sharedPreferences.getLong(key, (Long) defaultValue);
		}
		return sharedPreferences.getString(key, null);
	}

	public void put(String key, Object value) {
		if ((value instanceof String)) {
			this.editor.putString(key, (String) value);
		} else if ((value instanceof Integer)) {
			this.editor.putInt(key, (Integer) value);
		} else if ((value instanceof Boolean)) {
			this.editor.putBoolean(key, (Boolean) value);
		} else if ((value instanceof Float)) {
			this.editor.putFloat(key, (Float) value);
		} else if ((value instanceof Long)) {
			this.editor.putLong(key, (Long) value);
		} else {
			// Types without a typed setter are saved as their toString text, which get can read
			// back only as a string.
			this.editor.putString(key, value.toString());
		}
		// Saved through SharedPreferencesCompat's apply instead of commit, so this returns without
		// waiting for the disk write.
		SharedPreferencesCompat.EditorCompat.getInstance().apply(this.editor);
	}
}
