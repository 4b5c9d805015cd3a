package net.cylalix.app.imageselect;

/**
 * EventBus事件：在图片预览里完成了选择，选择页面随之关闭
 */
public class CompleteSelectedEvent {
}
