/*
 * One user's account data, kept as a fastjson bean. Plain getters and setters carry most
 * properties. @JSONField annotations fix the JSON key wherever the Java accessor names differ from
 * the stored keys. Every String getter goes through retString, so a value missing from the JSON
 * reads back as an empty string rather than null. The two boolean flags default to false.
 */
package com.valtavo.msdk.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户信息，来自登录/注册返回的 userentity；账号列表以 JSON 保存在本地（ParamUtil.saveUserEntityList），
 * 所以每个属性都要能经 fastjson 写出并读回
 */
public class UserModel extends BaseModel {

    private String username;
    private String password;
    private String openid;
    private String accesstoken;
    private String sign;
    private String times;
    private boolean is_newuser;
    private boolean is_report;
    private String is_ysdk_report;
    private String phone;

    public UserModel() {
    }

    public String getUsername() {
        return retString(username);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return retString(password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOpenid() {
        return retString(openid);
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    /**
     * The accessors are named getAccessToken and setAccessToken, so this annotation keeps the
     * written key as accesstoken, the same key the login response's userentity uses.
     */
    @JSONField(name = "accesstoken")
    public String getAccessToken() {
        return retString(accesstoken);
    }

    /**
     * alternateNames lets input spelled access_token or accessToken also fill the field, while
     * output keeps the single key accesstoken.
     */
    @JSONField(name = "accesstoken", alternateNames = {"access_token", "accessToken"})
    public void setAccessToken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public String getSign() {
        return retString(sign);
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimes() {
        return retString(times);
    }

    public void setTimes(String times) {
        this.times = times;
    }

    /**
     * 是否新注册用户
     */
    @JSONField(name = "is_newuser")
    public boolean is_newuser() {
        return is_newuser;
    }

    /**
     * The accessor is_newuser() is not a bean-style getter name, so both it and this setter name
     * the key is_newuser explicitly, so reading and writing use the same key.
     */
    @JSONField(name = "is_newuser")
    public void setIs_newuser(boolean is_newuser) {
        this.is_newuser = is_newuser;
    }

    /**
     * 是否上报头条注册
     */
    @JSONField(name = "is_report")
    public boolean is_report() {
        return is_report;
    }

    @JSONField(name = "is_report")
    public void setIs_report(boolean is_report) {
        this.is_report = is_report;
    }

    /**
     * 是否上报广点通注册（"1" 上报）
     */
    @JSONField(name = "is_ysdk_report")
    public String getIs_ysdk_report() {
        return retString(is_ysdk_report);
    }

    /**
     * Unlike is_newuser and is_report, this flag is kept as a String; when it is missing it reads
     * as an empty string, not as "0".
     */
    @JSONField(name = "is_ysdk_report")
    public void setIs_ysdk_report(String is_ysdk_report) {
        this.is_ysdk_report = is_ysdk_report;
    }

    public String getPhone() {
        return retString(phone);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
