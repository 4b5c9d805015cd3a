package com.tencent.qcloud.core.common;

/**
 * Stands for the Tencent QCloud core SDK's server-side failure (not served): the server answered
 * with an error.
 */
public class QCloudServiceException extends Exception {

    public QCloudServiceException(String message) {
        super(message);
    }
}
