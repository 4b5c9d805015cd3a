package com.tencent.imsdk.v2;

/**
 * Stand-in for Tencent IM SDK's V2TIMOfflinePushInfo: the push title and extra data a message
 * carries.
 */
public class V2TIMOfflinePushInfo {
    /**
     * Only title and ext are kept here, unlike the SDK's push info, which also has a description
     * and more.
     */
    private String title;
    private byte[] ext;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }
}
