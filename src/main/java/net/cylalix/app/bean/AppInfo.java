/*
 * Plain data holder for the new-version check result. Every field is a String, including the
 * update and force-update flags, so callers compare text values rather than booleans.
 */
package net.cylalix.app.bean;

/**
 * 新版本信息（检测新版本接口的返回）
 */
public class AppInfo {

    private String updateTime;
    private String versionId;
    private String version;
    private String downloadUrl;
    private String category;
    private String appType;
    /**
     * The flag is the raw string as received; this class does not interpret it.
     */
    private String isUpdate;
    private String isForceUpdate;
    private String title;
    private String updateContent;
    /**
     * There is no setter, so this is filled only when the object is populated by reflection;
     * otherwise getMd5sum returns null.
     */
    private String md5sum;

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The address of the new package, stored and returned as given with no checking.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(String isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getMd5sum() {
        return md5sum;
    }
}
