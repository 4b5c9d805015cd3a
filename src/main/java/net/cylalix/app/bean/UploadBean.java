/*
 * Plain mutable holder of upload options: each field has a getter and setter that store or return
 * the value as given, with no checks and no derived state. Unset numeric fields read as 0,
 * booleans as false and strings as null.
 */
package net.cylalix.app.bean;

public class UploadBean {
    /**
     * Stored exactly as passed in; this class neither validates nor trims it.
     */
    private String usessionid;
    private int fileType;
    private int is2NetDisk;
    private int fileLocation;
    /**
     * Held as a long, so sizes beyond the int range fit; nothing here checks it against an actual
     * file.
     */
    private long fileSize;
    /**
     * Kept as an int, not a boolean, so callers compare the value themselves; it reads 0 when
     * never set.
     */
    private int isMuti;
    private int isShowProgtessTips;
    /**
     * Also a long; this class does not fix its unit or enforce any range.
     */
    private long maxDurationTime;
    private boolean isCanSelectAudio;
    private String contentUrl;
    private String appFolder;
    private String appid;
    private String bucket;
    /**
     * needCrop and the crop width and height are stored independently. A size can be set while
     * needCrop is false, and no setter checks the others.
     */
    private boolean needCrop;
    private int cropWidth;
    private int cropHeight;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getIs2NetDisk() {
        return is2NetDisk;
    }

    public void setIs2NetDisk(int is2NetDisk) {
        this.is2NetDisk = is2NetDisk;
    }

    public int getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(int fileLocation) {
        this.fileLocation = fileLocation;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getIsMuti() {
        return isMuti;
    }

    public void setIsMuti(int isMuti) {
        this.isMuti = isMuti;
    }

    public int getIsShowProgtessTips() {
        return isShowProgtessTips;
    }

    public void setIsShowProgtessTips(int isShowProgtessTips) {
        this.isShowProgtessTips = isShowProgtessTips;
    }

    public long getMaxDurationTime() {
        return maxDurationTime;
    }

    public void setMaxDurationTime(long maxDurationTime) {
        this.maxDurationTime = maxDurationTime;
    }

    public boolean isCanSelectAudio() {
        return isCanSelectAudio;
    }

    /**
     * This setter and the isCanSelectAudio getter both use the isCanSelectAudio field, so as a
     * bean property it is named canSelectAudio.
     */
    public void setCanSelectAudio(boolean canSelectAudio) {
        isCanSelectAudio = canSelectAudio;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getAppFolder() {
        return appFolder;
    }

    public void setAppFolder(String appFolder) {
        this.appFolder = appFolder;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getUsessionid() {
        return usessionid;
    }

    public void setUsessionid(String usessionid) {
        this.usessionid = usessionid;
    }

    public boolean isNeedCrop() {
        return needCrop;
    }

    public void setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }
}
