package com.danikula.videocache;

import android.content.Context;

/**
 * Stand-in for AndroidVideoCache (not served): the local caching proxy for audio and video.
 */
public class HttpProxyCacheServer {

    private final Context context;

    public HttpProxyCacheServer(Context context) {
        this.context = context.getApplicationContext();
    }
}
