/*
 * A growable list of URLs; getUrls returns the live list, so callers add to it directly.
 */
package net.cylalix.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组图片地址
 */
public class ImagePackage {

    private final ArrayList<String> urls = new ArrayList<>();

    public List<String> getUrls() {
        return urls;
    }
}
