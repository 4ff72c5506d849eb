// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: a failed HttpUtils request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
