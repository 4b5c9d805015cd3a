/*
 * Session and identity values of the logged-in user, read-only except for the avatar URL.
 */
package net.cylalix.app.bean;

import java.io.Serializable;

/**
 * 当前登录用户，缓存在文件"eyu.user"中
 */
public class JyUser implements Serializable {

    /**
     * A fixed serial version keeps previously written objects readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String usessionid;
    private String personid;
    private String imIdentifier;
    private String platformCode;
    private String faceUrl;

    public String getUsessionid() {
        return usessionid;
    }

    public String getPersonid() {
        return personid;
    }

    public String getImIdentifier() {
        return imIdentifier;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
