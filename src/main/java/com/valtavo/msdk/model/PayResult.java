/*
 * Reads the raw payment result string and keeps only its resultStatus value. The constructor runs
 * ITEM over the trimmed text and remembers each resultStatus match. getResultStatus returns that
 * value, or an empty string when the input was null, empty or had no match.
 */
package com.valtavo.msdk.model;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，解析 resultStatus={9000};result={...};memo={...}
 */
public class PayResult extends BaseModel {

    /**
     * key={value}，value 可含 ; 和 }，到下一个 ;key={ 或结尾为止
     */
    private static final Pattern ITEM = Pattern.compile(
            "(resultStatus|result|memo)=\\{(.*?)\\}(?=;(?:resultStatus|result|memo)=\\{|$)", Pattern.DOTALL);

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        Matcher m = ITEM.matcher(rawResult.trim());
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                // If resultStatus appears more than once, the last match wins. Example:
                // "resultStatus={9000};result={a;b}};memo={}" gives 9000.
                resultStatus = m.group(2);
            }
        }
    }

    /**
     * 交易状态码，如 9000 成功、6001 用户取消；无法解析时为空串
     */
    public String getResultStatus() {
        return retString(resultStatus);
    }
}
