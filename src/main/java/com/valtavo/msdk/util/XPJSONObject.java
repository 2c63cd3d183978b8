/*
 * Extends org.json's JSONObject with string lookups that return a caller default instead of
 * throwing when a key is missing or its value is empty; the shorter overloads pass "" as that
 * default.
 */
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

	public XPJSONObject(String json) throws JSONException {
		super(json);
	}

	/**
	 * 
	 * @param compareKey
	 *            比较的key
	 * @param valueKey
	 *            获取值的key
	 * @param expectedValue
	 *            预期对比值
	 * @param defaultValue
	 *            如果没有获取到值，自动返回该默认值
	 * @return 获取的value
	 */
	public String getCompareStringDef(String compareKey,
			String valueKey, String expectedValue, String defaultValue) {
		try {
			// All four tests must pass: for {"type":"1","url":"u"}, compareKey "type",
			// expectedValue "1" and valueKey "url" return "u", while a type of "2" or an empty url
			// returns defaultValue.
			if ((has(compareKey))
					&& (expectedValue.equals(getString(compareKey)))
					&& (has(valueKey))
					&& (!TextUtils.isEmpty(getString(valueKey)))) {
				defaultValue = getString(valueKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	public String getCompareStringDef(String compareKey,
			String valueKey, String expectedValue) {
		return getCompareStringDef(compareKey, valueKey, expectedValue, "");
	}

	/**
	 * 根据key获取value
	 * 
	 * @param key
	 *            获取值的key
	 * @param defaultValue
	 *            如果没有获取到值，自动返回该默认值
	 * @return 获取的value
	 */
	public String getStringDef(String key, String defaultValue) {
		try {
			if ((has(key))
					&& (!TextUtils.isEmpty(getString(key)))) {
				defaultValue = getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 * 根据key获取value
	 * 
	 * @param key
	 *            获取值的key
	 * @return 获取的value,为"空"直接返回空字符
	 */
	public String getStringDef(String key) {
		return getStringDef(key, "");
	}
}
