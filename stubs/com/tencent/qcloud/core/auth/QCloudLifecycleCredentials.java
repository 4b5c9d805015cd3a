package com.tencent.qcloud.core.auth;

/**
 * Stands for the Tencent QCloud core SDK's credentials that expire (not served): the key id that
 * requests are sent with, the temporary security token, and whether they are still in force.
 */
public interface QCloudLifecycleCredentials {

    String getSecretId();

    String getToken();

    boolean isValid();
}
