/*
 * Hands upload code the host's web view and an int file-type code.
 */
package net.cylalix.app.webview;

/**
 * 网页容器：向网页上传文件时由H5UploadHelper取用
 */
public interface IBrowserActivity {

    SysWebView getWebView();

    int getUploadFileType();
}
