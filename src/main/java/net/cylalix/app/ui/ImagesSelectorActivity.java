/*
 * Narrows the media chooser to images by returning the image media type, then sets the folder
 * label once the base setup in super.onCreate has run and ButterKnife has bound.
 */
package net.cylalix.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.loadhelper.PictureMimeType;

/**
 * 图片选择器：只列出图片的ImagesVideoChooseActivity（文件夹、序号、原图、预览、拍照入口、返回urls都相同）
 */
public class ImagesSelectorActivity extends ImagesVideoChooseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        ((TextView) findViewById(R.id.p_name)).setText("所有图片");
    }

    @Override
    protected int mediaType() {
        return PictureMimeType.ofImage();
    }
}
