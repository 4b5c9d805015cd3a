package net.cylalix.app.callback;

import com.tencent.cos.xml.transfer.COSXMLTask;

/**
 * 上传监听（腾讯云、百度云、移动云共用）：start → progress … → success 与 complete，或 fail
 */
public interface CosXmlListener {

    /** 上传任务已创建，可用它取消 */
    void start(COSXMLTask cosxmlTask);

    /** 已上传字节数与总字节数 */
    void progress(long progress, long max);

    /** 上传完成：url 或 fid，以及 FileCenteResourceResponseBean */
    void success(String url, Object result);

    /**
     * Ends an upload on failure; per the flow above, complete() follows success only.
     */
    void fail(Throwable throwable);

    void complete();
}
