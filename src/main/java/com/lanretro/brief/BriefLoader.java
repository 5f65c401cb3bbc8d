/*
 * Starts one brief lookup per construction. It first checks that it is on the main thread and that
 * every argument is non-empty. It then builds a GET request to the rating service with the website
 * encoded as its url parameter and queues it on the shared Volley queue. Results return through
 * the two listeners, which post onto this loader's main-looper handler.
 */
package com.lanretro.brief;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanretro.brief.exception.IllegalThreadException;
import com.lanretro.brief.exception.InvalidArgumentsException;

public class BriefLoader {

    final static String TAG = BriefLoader.class.getName();

    private BriefRequest request;
    Handler handler;

    public BriefLoader(Context context, String website, String userAgent, BriefCallback callback) {
        // Constructing off the main thread throws IllegalThreadException.
        if (!isMainThread()) {
            throw new IllegalThreadException();
        }
        // A null or empty website or userAgent, or a null callback or context, is rejected before
        // any request is built.
        if (TextUtils.isEmpty(website) || TextUtils.isEmpty(userAgent) || callback == null || context == null) {
            throw new InvalidArgumentsException();
        }

        BriefResponseListener listener = new BriefResponseListener(this, website, userAgent, this, callback);
        BriefErrorListener errorListener = new BriefErrorListener(this, website, userAgent, this, callback);

        // The link is encoded, so its own query, '&' or '#' stay part of the one url parameter.
        request = new BriefRequest(this, 0, "https://webrating.example/brief?url=" + Uri.encode(website), listener, errorListener);
        request.setUserAgent(userAgent);
        // tag the request with the callback and website
        request.setTag(callback.toString() + website);
        // Assigned before the request is queued on the next line, because both listeners read
        // handler once a response arrives.
        handler = new Handler(Looper.getMainLooper());

        RequestQueueHolder.getInstance(context.getApplicationContext()).add(request);
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
