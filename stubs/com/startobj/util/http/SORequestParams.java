// Stand-in for the com.startobj utility library (not served by any registry): a URL and its url-encoded parameters.
package com.startobj.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class SORequestParams {
    private final String mUrl;
    private final Map<String, String> mParams;

    public SORequestParams(String url, Map<String, String> params) {
        mUrl = url;
        mParams = params;
    }

    /** The base URL, as given (no parameters added). */
    public String getUrl() {
        return mUrl;
    }

    /** The parameters as {@code k=v&k2=v2}, UTF-8 url-encoded; a null value is sent empty; "" when there are none. */
    public String getParamsStr() {
        StringBuilder sb = new StringBuilder();
        if (mParams != null) {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (e.getKey() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue() == null ? "" : e.getValue()));
            }
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
