package net.cylalix.app.imageloader;

/**
 * Only onResourceReady must be overridden; failure reporting and start are optional.
 */
public abstract class RequestListener{
    /**
     * url 请求url
     */
    public boolean onLoadFailed(Exception e, Object url) {
        return false;
    }

    /**
     * url 请求url
     * target 请求图片
     */
    public abstract boolean onResourceReady(Object target, Object url) ;

    /**
     * url 请求url
     */
    public void start(Object url) {

    }
}
