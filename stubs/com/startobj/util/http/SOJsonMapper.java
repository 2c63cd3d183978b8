// Stand-in for the com.startobj utility library (not served by any registry): reads the platform's answer envelope
// {"errcode":0,"errmsg":"...","data":{...}}.
package com.startobj.util.http;

import org.json.JSONException;
import org.json.JSONObject;

public class SOJsonMapper {

    /**
     * @return {errmsg, data as JSON text ("{}" when absent or null), errcode as text ("0")}
     * @throws SOServertReturnErrorException with errmsg when errcode is not 0
     * @throws JSONException when the body is not such an envelope
     */
    public static String[] fromJson(String response) throws JSONException, SOServertReturnErrorException {
        if (response == null) throw new JSONException("empty response");
        JSONObject o = new JSONObject(response);
        int code = o.getInt("errcode");
        String msg = o.optString("errmsg", "");
        if (code != 0) throw new SOServertReturnErrorException(msg);
        Object data = o.opt("data");
        String dataText = data == null || data == JSONObject.NULL ? "{}" : data.toString();
        return new String[]{msg, dataText, String.valueOf(code)};
    }
}
