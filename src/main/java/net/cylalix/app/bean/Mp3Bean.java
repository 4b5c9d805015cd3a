/*
 * One playable audio entry that pairs its display name and address with a ResourcesBean built from
 * the same title, id and type.
 */
package net.cylalix.app.bean;

import java.io.Serializable;

import net.cylalix.app.upload.ResourcesBean;

/**
 * 播放列表中的一个音频：显示的名称、播放地址和所属资源
 */
public class Mp3Bean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 播放时的提示文字，优先于fileName显示 */
    public String tipText;
    public String fileName;
    /** 播放地址（本地路径或网址） */
    public String filePath;
    /**
     * Built once in the constructor, so later changes to fileName are not copied into it.
     * Serializing an Mp3Bean also serializes this field, so ResourcesBean must be Serializable.
     */
    private final ResourcesBean resBean;

    /**
     * @param title        名称
     * @param url          播放地址
     * @param resId        资源id
     * @param resourceType 资源类型
     */
    public Mp3Bean(String title, String url, String resId, int resourceType) {
        this.fileName = title;
        this.filePath = url;
        resBean = new ResourcesBean();
        resBean.setTitle(title);
        resBean.setResId(resId);
        resBean.setResourceType(resourceType);
    }

    public ResourcesBean getResBean() {
        return resBean;
    }
}
