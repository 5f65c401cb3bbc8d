package com.lanretro.norton.snap;

import android.os.SystemClock;

/**
 * Holds one cached response. isPositive ignores expiry, so an expired positive entry still ends a
 * search.
 */
class CacheEntry
{
   final UrlReputationCache owner;
   private String url;
   private long expiryTime;
   private boolean positive;

   CacheEntry(final UrlReputationCache owner, final String url,
              final long expiryTime, final boolean positive) {
      super();
      this.owner = owner;
      this.url = url;
      this.expiryTime = expiryTime;
      this.positive = positive;
   }

   /**
    * Returns null once elapsed realtime reaches expiryTime.
    */
   String getUrl() {
      return this.expiryTime > SystemClock.elapsedRealtime() ? this.url : null;
   }

   boolean isPositive() {
      return this.positive;
   }
}
