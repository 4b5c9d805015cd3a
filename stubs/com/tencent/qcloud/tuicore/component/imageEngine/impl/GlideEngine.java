package com.tencent.qcloud.tuicore.component.imageEngine.impl;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Stand-in for TUIKit's GlideEngine: loads a user's avatar with Glide, corners rounded.
 */
public class GlideEngine {

    public static void loadUserIcon(ImageView imageView, Object uri, int radius) {
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius))))
                .into(imageView);
    }
}
