// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: a failed HttpUtils request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    /** HTTP status of the answer, or 0 when no answer came. */
    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
