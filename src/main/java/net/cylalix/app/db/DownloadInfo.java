/*
 * greenDAO entity stored in the DOWNLOAD_INFO table through DownloadInfoDao.
 */
package net.cylalix.app.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 已下载文件记录：下载地址、地址的MD5和本地路径
 */
@Entity
public class DownloadInfo {
    /**
     * Null before insert; after insert the DAO writes the autoincremented row id back here.
     */
    @Id(autoincrement = true)
    private Long id;
    private String url;
    private String key;
    private String localPath;

    /**
     * Full constructor the DAO uses when reading a row, with null for each NULL column.
     */
    public DownloadInfo(Long id, String url, String key, String localPath) {
        this.id = id;
        this.url = url;
        this.key = key;
        this.localPath = localPath;
    }

    /**
     * Used to build a record before insert; id stays null so the database assigns it.
     */
    public DownloadInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
