/*
 * Forwards invalidation and scheduling requests to the owning ProgressDrawable and ignores the
 * Drawable argument, which the renderer passes as null, so ProgressRenderer can trigger redraws
 * without holding the drawable itself.
 */
package com.lanretro.norton.snap;

import android.graphics.drawable.Drawable;

class ProgressDrawableCallback implements Drawable.Callback
{
   final ProgressDrawable drawable;

   ProgressDrawableCallback(final ProgressDrawable drawable) {
      super();
      this.drawable = drawable;
   }

   public void invalidateDrawable(final Drawable drawable) {
      this.drawable.invalidateSelf();
   }

   public void scheduleDrawable(final Drawable drawable,
                                final Runnable runnable, final long when) {
      this.drawable.scheduleSelf(runnable, when);
   }

   public void unscheduleDrawable(final Drawable drawable,
                                  final Runnable runnable) {
      this.drawable.unscheduleSelf(runnable);
   }
}
