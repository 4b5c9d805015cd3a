/*
 * Describes one resource item, stores it in the RESOURCES table through greenDAO and is passed
 * between screens as a Serializable. Besides plain accessors, it derives local and remote
 * locations. getDownLoadFilePath names the download file from fid or md5 inside FileUtil's
 * resources folder. getLocalPath checks whether that file exists, and getVideoPlayerUrl prefers
 * that local file over any remote address.
 */
package net.cylalix.app.upload;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import net.cylalix.app.db.StringConverter;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.Transient;

/**
 * 资源（网盘、校本、共享等），保存在表RESOURCES中；经Intent和Bundle传递
 */
@Entity(nameInDb = "RESOURCES")
public class ResourcesBean implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null on a new bean; greenDAO assigns the autoincrement key on insert, so leave it null when
     * inserting new rows.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * Primitive int, so an unset value reads as 0 rather than null; the same holds for subType.
     */
    private int resourceType;
    private int subType;
    /**
     * Indexed column, so lookups by contentId avoid a full table scan.
     */
    @Index
    private String contentId;
    private String title;
    private String resSource;
    private String createTime;
    private String url;
    private String resId;
    private String dirName;
    private String userId;
    private String userName;
    private String format;
    private String type;
    private String fileExt;
    /**
     * Primitive long, so a missing length reads as 0.
     */
    private long fileLength;
    private String creatorName;
    private String fileMd5;
    private String fid;
    private String dirId;
    private String groupId;
    private String soruceUrl;
    /**
     * Stored as a single text column that StringConverter turns to and from the list.
     */
    @Convert(converter = StringConverter.class, columnType = String.class)
    private List<String> tagNameList;
    /**
     * Uses the same single-column conversion as tagNameList.
     */
    @Convert(converter = StringConverter.class, columnType = String.class)
    private List<String> tagIdList;
    /**
     * Kept as text, not a boolean, so callers compare its string value.
     */
    private String isFolder;
    private String parentId;
    private String prevUrl;
    private String downUrl;
    private String playUrl;
    private String html4Path;
    private String thumbnailUrl;
    private String chapterId;
    private String chapterName;
    private String resPreviewUrlPhone;
    private String platformCode;
    private String productCode;
    private String productName;
    private String orgId;
    private String courseId;
    private boolean isFirstFile;

    /** 分享id，不入库 */
    @Transient
    private String shareId;

    /**
     * Assigns every persisted column in turn. shareId has no column and stays null.
     */
    public ResourcesBean(Long id, int resourceType, int subType, String contentId, String title,
            String resSource, String createTime, String url, String resId, String dirName,
            String userId, String userName, String format, String type, String fileExt,
            long fileLength, String creatorName, String fileMd5, String fid, String dirId,
            String groupId, String soruceUrl, List<String> tagNameList, List<String> tagIdList,
            String isFolder, String parentId, String prevUrl, String downUrl, String playUrl,
            String html4Path, String thumbnailUrl, String chapterId, String chapterName,
            String resPreviewUrlPhone, String platformCode, String productCode, String productName,
            String orgId, String courseId, boolean isFirstFile) {
        this.id = id;
        this.resourceType = resourceType;
        this.subType = subType;
        this.contentId = contentId;
        this.title = title;
        this.resSource = resSource;
        this.createTime = createTime;
        this.url = url;
        this.resId = resId;
        this.dirName = dirName;
        this.userId = userId;
        this.userName = userName;
        this.format = format;
        this.type = type;
        this.fileExt = fileExt;
        this.fileLength = fileLength;
        this.creatorName = creatorName;
        this.fileMd5 = fileMd5;
        this.fid = fid;
        this.dirId = dirId;
        this.groupId = groupId;
        this.soruceUrl = soruceUrl;
        this.tagNameList = tagNameList;
        this.tagIdList = tagIdList;
        this.isFolder = isFolder;
        this.parentId = parentId;
        this.prevUrl = prevUrl;
        this.downUrl = downUrl;
        this.playUrl = playUrl;
        this.html4Path = html4Path;
        this.thumbnailUrl = thumbnailUrl;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.resPreviewUrlPhone = resPreviewUrlPhone;
        this.platformCode = platformCode;
        this.productCode = productCode;
        this.productName = productName;
        this.orgId = orgId;
        this.courseId = courseId;
        this.isFirstFile = isFirstFile;
    }

    /**
     * Leaves id and every other object field null and the numeric fields 0, for building beans
     * field by field.
     */
    public ResourcesBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getResourceType() {
        return this.resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getSubType() {
        return this.subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getContentId() {
        return this.contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResSource() {
        return this.resSource;
    }

    public void setResSource(String resSource) {
        this.resSource = resSource;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResId() {
        return this.resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getDirName() {
        return this.dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFormat() {
        return this.format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileExt() {
        return this.fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public long getFileLength() {
        return this.fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getCreatorName() {
        return this.creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getFileMd5() {
        return this.fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getFid() {
        return this.fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getDirId() {
        return this.dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSoruceUrl() {
        return this.soruceUrl;
    }

    public void setSoruceUrl(String soruceUrl) {
        this.soruceUrl = soruceUrl;
    }

    public List<String> getTagNameList() {
        return this.tagNameList;
    }

    public void setTagNameList(List<String> tagNameList) {
        this.tagNameList = tagNameList;
    }

    public List<String> getTagIdList() {
        return this.tagIdList;
    }

    public void setTagIdList(List<String> tagIdList) {
        this.tagIdList = tagIdList;
    }

    public String getIsFolder() {
        return this.isFolder;
    }

    public void setIsFolder(String isFolder) {
        this.isFolder = isFolder;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPrevUrl() {
        return this.prevUrl;
    }

    public void setPrevUrl(String prevUrl) {
        this.prevUrl = prevUrl;
    }

    public String getDownUrl() {
        return this.downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getPlayUrl() {
        return this.playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getHtml4Path() {
        return this.html4Path;
    }

    public void setHtml4Path(String html4Path) {
        this.html4Path = html4Path;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getChapterId() {
        return this.chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return this.chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getResPreviewUrlPhone() {
        return this.resPreviewUrlPhone;
    }

    public void setResPreviewUrlPhone(String resPreviewUrlPhone) {
        this.resPreviewUrlPhone = resPreviewUrlPhone;
    }

    public String getPlatformCode() {
        return this.platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getProductCode() {
        return this.productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrgId() {
        return this.orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getCourseId() {
        return this.courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public boolean getIsFirstFile() {
        return this.isFirstFile;
    }

    public void setIsFirstFile(boolean isFirstFile) {
        this.isFirstFile = isFirstFile;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    /**
     * 按扩展名取资源图标
     */
    public int getResourceIcon() {
        // Passes fileExt exactly as stored, which may be null or mixed case.
        return Resources.getResourceIcon(fileExt);
    }

    /**
     * 链接类资源（格式"0"或带url），预览网页即可，不用下载
     */
    public boolean isUrl() {
        // Either test is enough on its own. Format "0" with no url gives true, and any non-empty
        // url gives true whatever the format.
        return "0".equals(format) || !TextUtils.isEmpty(url);
    }

    /**
     * 下载到本地的文件路径：有fid时以fid命名，否则以"fff"加md5命名，有扩展名时带上扩展名
     */
    public String getDownLoadFilePath() {
        // A non-empty fid takes priority. For fid "a1" and fileExt "pdf" the name is "a1.pdf";
        // with no fid, md5 "9f3" and no extension it is "fff9f3".
        String name = !TextUtils.isEmpty(fid) ? fid : "fff" + fileMd5;
        if (!TextUtils.isEmpty(fileExt)) {
            name = name + "." + fileExt;
        }
        // Calling this creates the resources folder if it is missing, because getResourcesFilePath
        // does so.
        return FileUtil.getResourcesFilePath() + File.separator + name;
    }

    /**
     * 已下载到本地的文件路径，还没下载时为null
     */
    public String getLocalPath() {
        // Only existence is checked, not the file's size or MD5.
        File file = new File(getDownLoadFilePath());
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * 视频播放地址：已下载的本地文件优先，其次是本身为http地址的resId，再依次是playUrl、prevUrl、downUrl
     */
    public String getVideoPlayerUrl() {
        String localPath = getLocalPath();
        if (localPath != null) {
            return localPath;
        }
        // A resId that begins with "http" after trimming is used as the address itself, returned
        // without its surrounding spaces.
        if (!TextUtils.isEmpty(resId) && resId.trim().startsWith("http")) {
            return resId.trim();
        }
        if (!TextUtils.isEmpty(playUrl)) {
            return playUrl;
        }
        if (!TextUtils.isEmpty(prevUrl)) {
            return prevUrl;
        }
        // May be null or empty when no address at all is set.
        return downUrl;
    }

    /**
     * 缩略图地址，没有缩略图时用原图地址downUrl
     */
    public String getImageThumbnailUrl() {
        // A null or empty thumbnailUrl falls back to downUrl, which can itself be null.
        return TextUtils.isEmpty(thumbnailUrl) ? downUrl : thumbnailUrl;
    }
}
