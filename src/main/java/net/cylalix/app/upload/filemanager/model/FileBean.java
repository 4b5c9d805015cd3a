/*
 * Holds one entry for a multi-type file list and orders entries newest first.
 */
package net.cylalix.app.upload.filemanager.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import net.cylalix.app.utils.EmptyUtils;

public class FileBean implements MultiItemEntity, Comparable<FileBean> {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public boolean isDir;
    public String prePath;
    public String fileName;
    public String path;
    public String resource;
    public long createTime;
    public long fileSize;
    public boolean choose;

    @Override
    public int getItemType() {
        // Directories and entries with a non-empty prePath are type 1; all others are type 2.
        return isDir || !EmptyUtils.isEmpty(prePath) ? TYPE_ONE : TYPE_TWO;
    }

    @Override
    public int compareTo(FileBean o) {
        // A larger createTime sorts first, so 200 against 100 returns -1.
        return createTime > o.createTime ? -1 : createTime < o.createTime ? 1 : 0;
    }

}
