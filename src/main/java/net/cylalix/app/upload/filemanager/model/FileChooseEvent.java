/*
 * Pairs a file path with its new ticked state; both fields stay public and writable after
 * construction.
 */
package net.cylalix.app.upload.filemanager.model;

/**
 * 文件勾选状态变化（EventBus）：path 为文件路径，choose 为勾选后的状态
 */
public class FileChooseEvent {
    public boolean choose;
    public String path;

    public FileChooseEvent(boolean choose, String path) {
        this.choose = choose;
        this.path = path;
    }
}
