package com.tencent.qcloud.core.common;

/**
 * Stands for the Tencent QCloud core SDK's client-side failure (not served): the request could
 * not be made or its answer not read.
 */
public class QCloudClientException extends Exception {

    public QCloudClientException(String message) {
        super(message);
    }

    public QCloudClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
