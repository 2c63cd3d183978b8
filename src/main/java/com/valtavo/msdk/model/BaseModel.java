/*
 * Base class for the SDK's data models; retString lets subclass getters return an empty string
 * where a field is null.
 */
package com.valtavo.msdk.model;

/**
 * 模型基类（不实现 Serializable：子类多为 Parcelable，两者并存会让 Intent.putExtra 产生歧义）
 */
public class BaseModel {

    public BaseModel() {
    }

    /**
     * null 转为空串
     */
    protected String retString(String s) {
        return s == null ? "" : s;
    }
}
