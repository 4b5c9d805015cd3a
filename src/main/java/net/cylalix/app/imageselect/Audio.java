/*
 * Holds the metadata of one local audio file: name, length in milliseconds, size, path and
 * creation time in seconds. It also carries three UI flags for the selection list: checked,
 * playing and preparing. All fields are plain values set through setters, and nothing here links
 * them, so keeping playing and preparing consistent is up to the callers.
 */
package net.cylalix.app.imageselect;

/**
 * 本地音频
 */
public class Audio {
    private String name;
    private String displayName;
    /** 时长（毫秒） */
    private int time;
    /**
     * Size is stored as a long, so large files do not overflow an int.
     */
    private long size;
    private String path;
    /** 创建时间（秒） */
    private long createTime;
    private boolean checked;
    private boolean playing;
    private boolean preparing;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPreparing() {
        return preparing;
    }

    public void setPreparing(boolean preparing) {
        this.preparing = preparing;
    }
}
