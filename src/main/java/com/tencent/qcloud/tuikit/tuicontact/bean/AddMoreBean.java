/*
 * Read-only row data: with no setters and no constructor arguments, the fields keep null and false
 * unless something sets them by reflection.
 */
package com.tencent.qcloud.tuikit.tuicontact.bean;

/**
 * “添加更多”列表的一行：头像、姓名、职务说明、是否已添加
 */
public class AddMoreBean {

    private String faceUrl;
    private String userName;
    private String positionDesc;
    private boolean hasAdded;

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getPositionDesc() {
        return positionDesc;
    }

    public boolean isHasAdded() {
        return hasAdded;
    }
}
