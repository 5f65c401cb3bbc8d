/*
 * Thread that sends one ping. It exits when there is no usable network, then checks, sends and
 * records the result while holding a lock.
 */
package com.lanretro.norton.snap.sdk;

import java.util.List;

import org.apache.http.NameValuePair;

class PingThread extends Thread {
    final NortonPing owner;

    PingThread(NortonPing owner, String name){
        super(name);
        this.owner=owner;
    }

    @Override
    public void run(){
        if (!CommonUtil.isNetworkAvailable(owner.context)) {
            return;
        }

        // String literals are interned, so every thread of the same kind locks the same object,
        // while install and weekly pings do not block each other.
        synchronized (owner.weekly ? "16001"
                : "16000") {
            if (!owner.beginPing()) {
                return;
            }
            List<NameValuePair> params = owner.buildParams();
            int result = PingHelper.sendPing(params);
            // A result above 0 counts as success; only 1 marks the ping as internal.
            owner.onPingResult(result > 0, result == 1);
        }
    }
}
