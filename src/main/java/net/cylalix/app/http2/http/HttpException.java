/*
 * Carries an int code alongside the message: HttpUtils passes the status and message for
 * unsuccessful responses, and wraps the IOException for any other failure.
 */
package net.cylalix.app.http2.http;

/**
 * 请求失败：exceptionCode 为 HTTP 状态码，网络或读写错误时为 0
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
