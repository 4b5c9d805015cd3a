/*
 * Plain holder with getters and setters and no logic. The nested type keeps the file's server-side
 * fields, and the outer type ties them to the local file.
 */
package net.cylalix.app.upload.filemanager;

/**
 * 文件中心登记上传文件的返回：data 为文件 id、下载地址和预览地址；localpath、objKey 为本地文件和存储对象名
 */
public class FileCenteResourceResponseBean {

    private String localpath;
    private String objKey;
    private DataBean data;

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public String getObjKey() {
        return objKey;
    }

    public void setObjKey(String objKey) {
        this.objKey = objKey;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * fid has no setter, so it can only be filled by code that writes fields directly, such as
         * reflection-based JSON mapping.
         */
        private String fid;
        private String downloadUrl;
        private String previewUrl;
        private boolean aliYun;
        /**
         * fileLength has a setter but no getter in this type, so it can be filled but not read
         * back through it.
         */
        private long fileLength;

        public String getFid() {
            return fid;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getPreviewUrl() {
            return previewUrl;
        }

        public void setPreviewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
        }

        public boolean isAliYun() {
            return aliYun;
        }

        public void setAliYun(boolean aliYun) {
            this.aliYun = aliYun;
        }

        public void setFileLength(long fileLength) {
            this.fileLength = fileLength;
        }
    }
}
