/*
 * Describes one file or folder entry for a multi-type list adapter, deriving its row type from its
 * fields and ordering entries by createTime.
 */
package net.cylalix.app.upload.loadhelper;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import net.cylalix.app.utils.EmptyUtils;

public class FileBean implements MultiItemEntity ,Comparable<FileBean>{
    public long createTime;
    public long fileSize;
    public String fileName;
    public boolean isDir;
    public boolean choose;
    public String resource;
    public String prePath;
    public String path;
    public int getItemType() {
        // Any directory, or any entry with a non-empty prePath, gets TYPE_ONE; the rest get
        // TYPE_TWO.
        if(isDir==true||!EmptyUtils.isEmpty(prePath)){
            return TYPE_ONE;
        }
        return TYPE_TWO;
    }
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    // Newest first
    @Override
    public int compareTo(FileBean o) {
        // Comparing createTime 200 against 100 returns -1, so the later entry sorts first; equal
        // times give 0.
        if(createTime>o.createTime)
            return -1;
        else if(createTime<o.createTime)
            return 1;
        else
            return 0;
    }
}
