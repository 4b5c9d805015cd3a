package com.tencent.imsdk.v2;

/**
 * Stand-in for Tencent IM SDK's V2TIMCustomElem: the bytes a custom message carries (the app's
 * custom messages put JSON with a "businessID" there).
 */
public class V2TIMCustomElem {
    /**
     * Only the data is kept here, unlike the SDK's element, which also carries a description and
     * an extension.
     */
    private final byte[] data;

    public V2TIMCustomElem(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
