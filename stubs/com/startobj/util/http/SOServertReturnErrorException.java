// Stand-in for the com.startobj utility library (not served by any registry): the server's own error (errcode != 0), carrying its errmsg.
package com.startobj.util.http;

public class SOServertReturnErrorException extends Exception {
    public SOServertReturnErrorException(String message) {
        super(message);
    }
}
