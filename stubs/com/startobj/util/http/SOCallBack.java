// Stand-in for the com.startobj utility library (not served by any registry): the callback types of SOHttpConnection.
package com.startobj.util.http;

public class SOCallBack {

    /** Called on the main thread: one of onSuccess / onCodeError / onHttpError, then always onFinished. */
    public interface SOCommonCallBack<T> {
        void onSuccess(T result);

        void onHttpError(Throwable ex, boolean isOnCallback);

        void onCodeError(CodeErrorException ex);

        void onFinished();
    }

    /** The server answered with an HTTP status other than 200. */
    public static class CodeErrorException extends Exception {
        public CodeErrorException(String message) {
            super(message);
        }
    }
}
