package com.lanretro.brief;

import android.content.Context;

import com.a.a.a.p;
import com.a.a.o;
import com.a.a.r;

/**
 * Process-wide holder for one request queue. Only the first caller's context is kept; later
 * contexts are ignored.
 */
final class RequestQueueHolder {

    private Context context;
    private static RequestQueueHolder instance;
    private r queue;

    private RequestQueueHolder(Context context) {
        this.context = context;
        this.queue = getQueue();
    }

    static RequestQueueHolder getInstance(Context context) {
        synchronized (RequestQueueHolder.class) {
            if (instance == null) {
                instance = new RequestQueueHolder(context);
            }
            return instance;
        }
    }

    r getQueue() {
        // Built lazily from the application context, so the queue never keeps an activity alive.
        if (queue == null) {
            queue = p.a(this.context.getApplicationContext());
        }
        return queue;
    }

    void add(o request) {
        getQueue().a(request);
    }
}
