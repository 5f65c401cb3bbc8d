/*
 * Cached reputation response with an expiry on the elapsedRealtime clock and a positive flag.
 */
package com.lanretro.norton.snap;

import android.os.SystemClock;

class CacheEntry
{
   final UrlReputationCache owner;
   private String response;
   private long expiryTime;
   private boolean positive;

   CacheEntry(final UrlReputationCache owner, final String response,
              final long expiryTime, final boolean positive) {
      super();
      this.owner = owner;
      this.response = response;
      this.expiryTime = expiryTime;
      this.positive = positive;
   }

   String getResponse() {
      // Once elapsedRealtime reaches expiryTime this returns null, while isPositive keeps
      // answering.
      return this.expiryTime > SystemClock.elapsedRealtime() ? this.response : null;
   }

   boolean isPositive() {
      return this.positive;
   }
}
