/*
 * Serializable goods payload with getters only. Its field names match the title, price, iconUrl
 * and linkUrl keys of the goods JSON sent in the chat test.
 */
package net.cylalix.common.bean;

import java.io.Serializable;

/**
 * 商品消息的内容：标题、价格、图片地址、商品链接
 */
public class Goods implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String price;
    private String iconUrl;
    private String linkUrl;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
