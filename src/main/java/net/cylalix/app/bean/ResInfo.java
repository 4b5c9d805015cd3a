/*
 * Serializable resource record, filled either by Gson or by parseDataFromBoutiqueJson from a
 * JSONObject; @SerializedName alternates let Gson accept a second JSON key for some fields.
 * Several getters derive values instead of returning the raw field. getTitle and getResId fill
 * empty fields from other fields and keep the result, getThumbnailUrl and getPreviewUrl pick among
 * several URLs, and getDownLoadFilePath builds the local cache path. The collection state is held
 * twice, as the boolean collect and the string isCollect, kept in step by setCollect and read by
 * isCollect. toResourcesBean copies the record into a ResourcesBean through those derived getters.
 */
package net.cylalix.app.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.upload.MediaUtils;
import net.cylalix.app.upload.Resources;
import net.cylalix.app.upload.ResourcesBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ResInfo implements Serializable {
    /**
     * Gson fills this from either "creatorId" or "userId"; the other alternates in this class work
     * the same way.
     */
    @SerializedName(alternate = {"userId"}, value = "creatorId")
    public String creatorId;
    @SerializedName(alternate = {"userName"}, value = "creatorName")
    public String creatorName;
    public List<String> resIdList;
    private String title;
    public String fileName;
    public String fid;
    public String imageUrl;
    public String productCode;
    public String productName;
    public String fileSize;
    public String intro;
    private String resId;
    private String format;
    public String chapterId;
    public String chapterName;
    public String modifyTime;
    public String shareId;
    private String orgId;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * When title is empty, it falls back to productName, then to fileName, and stores the choice,
     * so later calls return it even if those fields change. With all three empty, the stored value
     * is returned unchanged.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(productName)) {
                title = productName;
            } else if (!TextUtils.isEmpty(fileName)) {
                title = fileName;
            }
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Both icon getters return the same icon, looked up from fileExt.
     */
    public int getResourceIcon() {
        return Resources.getResourceIcon(fileExt);
    }
    public int getWorkExtraIcon() {
        return Resources.getResourceIcon(fileExt);
    }

    public void setResIdList(List<String> resIdList) {
        this.resIdList = resIdList;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String source;



    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String platformCode;

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String createTime;
    /**
     * Also accepts "downloadUrl", the key parseDataFromBoutiqueJson reads.
     */
    @SerializedName(alternate = {"downloadUrl"}, value = "downUrl")
    public String downUrl;
    public String fileExt;
    public String courseId;
    public String md5;

    /**
     * The file name is fid plus "." and the extension when both are set; without fid it is "fff"
     * followed by md5. For example, fid "a1" with fileExt "pdf" gives <resources dir>/a1.pdf,
     * while no fid, md5 "9c" and no extension give <resources dir>/fff9c.
     */
    public String getDownLoadFilePath() {
        if (!TextUtils.isEmpty(fid)) {
            if (!TextUtils.isEmpty(fileExt)) {
                return FileUtil.getResourcesFilePath() + File.separator + fid + "." + fileExt;
            } else {
                return FileUtil.getResourcesFilePath() + File.separator + fid;
            }
        } else {
            if (!TextUtils.isEmpty(fileExt)) {
                return FileUtil.getResourcesFilePath() + File.separator + "fff" + md5 + "." + fileExt;
            } else {
                return FileUtil.getResourcesFilePath() + File.separator + "fff" + md5;
            }
        }
    }

    /**
     * Each getString, getBoolean and Integer.parseInt call throws when its key is missing or a
     * count is not a number, so the parse stops at the first such field. Only fileLength,
     * thumbnailUrlList, platformCode and resPreviewUrlPhone may be absent, and a missing
     * fileLength becomes 0.
     */
    public static ResInfo parseDataFromBoutiqueJson(JSONObject obj) throws JSONException {
        Gson gson = new Gson();
        ResInfo resInfo = new ResInfo();
        resInfo.productCode = obj.getString("productCode");
        resInfo.productName = obj.getString("productName");
        resInfo.score = obj.getString("score");
        resInfo.createTime = obj.getString("createTime");
        resInfo.scoreCount = Integer.parseInt(obj.getString("commentCount"));
        resInfo.downCount = Integer.parseInt(obj.getString("downCount"));
        resInfo.fileName = obj.getString("fileName");
        resInfo.fileSize = obj.getString("fileSize");
        resInfo.fileLength=obj.optLong("fileLength");
        resInfo.downUrl = obj.getString("downloadUrl");
        resInfo.fileExt = obj.getString("fileExt");

        // resIdList arrives as a string holding a JSON array, which Gson decodes; its first entry
        // becomes resId.
        String resIdStr =  obj.getString("resIdList");
        resInfo.resIdList = gson.fromJson(resIdStr, new TypeToken<ArrayList<String>>(){}.getType());
        if (resInfo.resIdList != null && resInfo.resIdList.size() > 0) {
            resInfo.resId = resInfo.resIdList.get(0);
        }
        resInfo.imageUrl = obj.getString("imageUrl");
        // A missing or malformed thumbnail list is only logged and leaves the list null, so
        // getThumbnailUrl falls back to the other URLs.
        try {
            resInfo.thumbnailUrlList = gson.fromJson(obj.getString("thumbnailUrlList"), new TypeToken<ArrayList<String>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
        }

        resInfo.fileSize = obj.getString("fileSize");
        resInfo.classfiitonId = obj.getString("classificationId");
        resInfo.classficationName = obj.getString("classificationName");
        resInfo.collectedCount = Integer.parseInt(obj.getString("collectedCount"));
        resInfo.fid = obj.getString("fid");
        resInfo.title = obj.getString("title");
        resInfo.intro = obj.getString("intro");
        resInfo.chapterId = obj.getString("chapterId");
        resInfo.chapterName = obj.getString("chapterName");
        resInfo.modifyTime = obj.getString("modifyTime");
        resInfo.viewCount = Integer.parseInt(obj.getString("viewCount"));

        resInfo.collect = obj.getBoolean("collect");
        resInfo.creatorName = obj.getString("userName");
        if (obj.has("platformCode")) {
            resInfo.platformCode = obj.getString("platformCode");
        }
        if(obj.has("resPreviewUrlPhone")){
            resInfo.resPreviewUrlPhone = obj.getString("resPreviewUrlPhone");
        }

        if (TextUtils.isEmpty(resInfo.title))
            resInfo.title = resInfo.productName;

        // The modifyTime read above is replaced by createTime, so the returned record always has
        // the two equal.
        resInfo.modifyTime = resInfo.createTime;
        // Mirrors collect into isCollect as "1" or "0", the same encoding setCollect uses.
        if (resInfo.collect) {
            resInfo.isCollect = "1";
        } else {
            resInfo.isCollect = "0";
        }
        return resInfo;
    }

    public String score;
    /**
     * Matches the "commentCount" key that parseDataFromBoutiqueJson also reads.
     */
    @SerializedName(alternate = {"commentCount"}, value = "scoreCount")
    public int scoreCount;
    public int downCount;
    public List<String> thumbnailUrlList;
    @SerializedName(alternate = {"classificationId"}, value = "classfiitonId")
    public String classfiitonId;
    @SerializedName(alternate = {"classificationName"}, value = "classficationName")
    public String classficationName;
    public int collectedCount;
    public int viewCount;

    public long fileLength;

    public String shareType;
    private String isCollect;

    /**
     * Only the exact string "1" counts as shared; null or any other value gives false.
     */
    public boolean isShare() {
        return "1".equals(isShare);
    }

    private boolean collect;

    public void setCollect(boolean collect) {
        this.collect = collect;
        if (this.collect) {
            this.isCollect = "1";
        } else {
            this.isCollect = "0";
        }
    }

    /**
     * A non-empty isCollect wins and is true only for "1". When it is empty, the boolean collect
     * decides.
     */
    public boolean isCollect() {
        if (TextUtils.isEmpty(isCollect)) {
            return collect;
        }
        return "1".equals(isCollect);
    }

    /**
     * True when resourceType is 1, its default, and source is anything other than "0", including
     * null.
     */
    public boolean isMyCollect() {
        if(resourceType==1&&!"0".equals(source)){
            return true;
        }
        return false;
    }

    public String isShare;

    /**
     * For extensions that MediaUtils.isSupportOffice accepts, returns the phone preview URL
     * instead of previewUrl.
     */
    public String getPreviewUrl() {
        if(MediaUtils.isSupportOffice(fileExt)){
            return resPreviewUrlPhone;
        }
        return previewUrl;
    }

    public String previewUrl;
    public String resPreviewUrlPhone;

    /**
     * Prefers the first entry of thumbnailUrlList, then thumbnailUrl, then downUrl when
     * thumbnailUrl is empty.
     */
    public String getThumbnailUrl() {
        if( thumbnailUrlList!=null&& thumbnailUrlList.size()>0){
            return thumbnailUrlList.get(0);
        }
        return TextUtils.isEmpty(thumbnailUrl) ? downUrl : thumbnailUrl;
    }

    private boolean isExpanded = false;

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * Defaults to 1, so isMyCollect depends only on source until this is changed.
     */
    private int resourceType = 1;

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public boolean choose;
    public String thumbnailUrl;

    /**
     * Like getTitle, it fills resId from the first resIdList entry when empty and keeps it.
     */
    public String getResId() {
        if (TextUtils.isEmpty(resId) && resIdList != null && resIdList.size() > 0) {
            resId = resIdList.get(0);
        }

        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * Checks the path from getDownLoadFilePath, so the result depends on fid, fileExt and md5 at
     * the moment of the call.
     */
    public boolean isFileExists(){
            String localPath = getDownLoadFilePath();
            File rawFile = new File(localPath);
            return rawFile.exists();
    }

    /**
     * Goes through the derived getters, so the bean gets the fallback title, resId, preview URL
     * and thumbnail URL. The resource source is always set to the fixed label "教材资源".
     */
    public ResourcesBean toResourcesBean() {
        ResourcesBean bean = new ResourcesBean();
        bean.setResId(getResId());
        bean.setCourseId(getCourseId());
        bean.setTitle(getTitle());
        bean.setResSource("教材资源");
        bean.setCreateTime(createTime);
        bean.setFileExt(getFileExt());
        bean.setFileLength(getFileLength());
        bean.setFileMd5(getMd5());
        bean.setFid(getFid());
        bean.setDownUrl(downUrl);
        bean.setPrevUrl(getPreviewUrl());
        bean.setThumbnailUrl(getThumbnailUrl());
        bean.setHtml4Path(resPreviewUrlPhone);
        bean.setUserId(getCreatorId());
        bean.setUserName(getCreatorName());
        bean.setResourceType(getResourceType());
        bean.setPlatformCode(platformCode);
        bean.setChapterId(chapterId);
        bean.setChapterName(chapterName);
        bean.setProductCode(getProductCode());
        bean.setProductName(getProductName());
        bean.setOrgId(getOrgId());
        bean.setShareId(shareId);
        return bean;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
