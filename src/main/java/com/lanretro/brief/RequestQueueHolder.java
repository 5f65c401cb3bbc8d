/*
 * Keeps one process-wide Volley request queue, created lazily from the application context and
 * shared by every loader. Only the first context passed to getInstance is kept; later contexts are
 * ignored.
 */
package com.lanretro.brief;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

final class RequestQueueHolder {

    private Context context;
    private static RequestQueueHolder instance;
    private RequestQueue queue;

    private RequestQueueHolder(Context context) {
        this.context = context;
        this.queue = getQueue();
    }

    static RequestQueueHolder getInstance(Context context) {
        // Locking on the class makes the null check and creation atomic, so concurrent first calls
        // get one instance.
        synchronized (RequestQueueHolder.class) {
            if (instance == null) {
                instance = new RequestQueueHolder(context);
            }
            return instance;
        }
    }

    RequestQueue getQueue() {
        if (queue == null) {
            // Builds the queue from the application context, not the caller's context.
            queue = Volley.newRequestQueue(this.context.getApplicationContext());
        }
        return queue;
    }

    void add(Request request) {
        getQueue().add(request);
    }
}
