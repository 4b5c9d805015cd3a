/*
 * Carries an upload status code and the file that status concerns.
 */
package net.cylalix.app.upload;

import java.io.File;

/**
 * 上传状态事件（EventBus）：status 0 开始上传
 */
public class UploadProgressEvent {

    public int status;
    public File file;
}
