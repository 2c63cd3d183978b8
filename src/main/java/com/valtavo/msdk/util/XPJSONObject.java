package com.valtavo.msdk.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 继承JSONObject，add了几个get
 * @fileName XPJSONObject.java
 * @packageName com.valtavo.msdk.util
 */
public class XPJSONObject extends JSONObject {

	public XPJSONObject(String paramString) throws JSONException {
		super(paramString);
	}

	/**
	 * 
	 * @param paramString1
	 *            比较的key
	 * @param paramString2
	 *            获取值的key
	 * @param paramString3
	 *            预期对比值
	 * @param paramString4
	 *            如果没有获取到值，自动返回该默认值
	 * @return 获取的value
	 */
	public String getCompareStringDef(String paramString1,
			String paramString2, String paramString3, String paramString4) {
		try {
			if ((has(paramString1))
					&& (paramString3.equals(getString(paramString1)))
					&& (has(paramString2))
					&& (!TextUtils.isEmpty(getString(paramString2)))) {
				paramString4 = getString(paramString2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramString4;
	}

	public String getCompareStringDef(String paramString1,
			String paramString2, String paramString3) {
		return getCompareStringDef(paramString1, paramString2, paramString3, "");
	}

	/**
	 * 根据key获取value
	 * 
	 * @param paramString1
	 *            获取值的key
	 * @param paramString2
	 *            如果没有获取到值，自动返回该默认值
	 * @return 获取的value
	 */
	public String getStringDef(String paramString1, String paramString2) {
		try {
			if ((has(paramString1))
					&& (!TextUtils.isEmpty(getString(paramString1)))) {
				paramString2 = getString(paramString1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramString2;
	}

	/**
	 * 根据key获取value
	 * 
	 * @param paramString1
	 *            获取值的key
	 * @return 获取的value,为"空"直接返回空字符
	 */
	public String getStringDef(String paramString1) {
		return getStringDef(paramString1, "");
	}
}
