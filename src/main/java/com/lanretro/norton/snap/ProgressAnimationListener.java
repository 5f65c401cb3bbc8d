/*
 * Handles the spinner's cycle boundaries: each repeat snapshots the renderer, moves to the next
 * color and restarts the arc from its current end, and a fresh start resets rotationCount.
 */
package com.lanretro.norton.snap;

import android.view.animation.Animation;

class ProgressAnimationListener implements Animation.AnimationListener
{
   final ProgressDrawable drawable;
   final ProgressRenderer renderer;

   ProgressAnimationListener(final ProgressDrawable drawable,
                             final ProgressRenderer renderer) {
      super();
      this.drawable = drawable;
      this.renderer = renderer;
   }

   public void onAnimationEnd(final Animation animation) {
   }

   public void onAnimationRepeat(final Animation animation) {
      this.renderer.storeOriginals();
      this.renderer.goToNextColor();
      this.renderer.setStartTrim(this.renderer.getEndTrim());
      // A finishing pass lasts a single cycle: the flag clears, the duration returns to 1332 ms
      // and the arrow is hidden; otherwise rotationCount steps mod 5, so 4 wraps to 0.
      if(this.drawable.finishing) {
         this.drawable.finishing = false;
         animation.setDuration(1332L);
         this.renderer.setArrowEnabled(false);
      } else {
         this.drawable.rotationCount =
            (1.0f + this.drawable.rotationCount) % 5.0f;
      }
   }

   public void onAnimationStart(final Animation animation) {
      this.drawable.rotationCount = 0.0f;
   }
}
