package net.cylalix.app.upload;

public class TencentCloudUploadUtils {

    /** 网关地址，应用启动时由 EyuApplication 与 EyuApplication.opengatewayUrl 一同设置 */
    public static String opengatewayUrl;
}
