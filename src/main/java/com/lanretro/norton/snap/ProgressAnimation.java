/*
 * Animates one spinner cycle frame by frame, growing the arc from values the renderer stored at
 * the cycle's start, or hands the frame to the drawable's finish animation while finishing is set.
 */
package com.lanretro.norton.snap;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ProgressAnimation extends Animation
{
   final ProgressDrawable drawable;
   final ProgressRenderer renderer;

   ProgressAnimation(final ProgressDrawable drawable,
                     final ProgressRenderer renderer) {
      super();
      this.drawable = drawable;
      this.renderer = renderer;
   }

   public void applyTransformation(final float interpolatedTime,
                                   final Transformation transformation) {
      if(this.drawable.finishing) {
         this.drawable.applyFinishAnimation(interpolatedTime, this.renderer);
      } else {
         final float minProgressArc =
            this.drawable.getMinProgressArc(this.renderer);
         final float storedEndTrim = this.renderer.getStoredEndTrim();
         final float storedStartTrim = this.renderer.getStoredStartTrim();
         final float storedRotation = this.renderer.getStoredRotation();
         this.drawable.updateRenderer(interpolatedTime, this.renderer);
         // The first half moves the start trim and the second half the end trim, each by an eased
         // share of 0.8 minus the minimum arc; a minimum arc of 0.05 at t 0.25 adds eased(0.5)
         // times 0.75.
         if(interpolatedTime <= 0.5f) {
            this.renderer.setStartTrim(storedStartTrim + ProgressDrawable.TRIM_INTERPOLATOR
                               .getInterpolation(interpolatedTime / 0.5f) * (0.8f - minProgressArc));
         }
         if(interpolatedTime > 0.5f) {
            this.renderer.setEndTrim(storedEndTrim + (0.8f - minProgressArc) *
                               ProgressDrawable.TRIM_INTERPOLATOR
                                  .getInterpolation((interpolatedTime - 0.5f) / 0.5f));
         }
         this.renderer.setRotation(storedRotation + interpolatedTime * 0.25f);
         // rotationCount runs 0 to 4, so each cycle adds 216 degrees and five cycles make 1080,
         // three full turns, which keeps the wrap back to 0 seamless.
         this.drawable
            .setRotation(interpolatedTime * 216.0f + 1080.0f * (this.drawable.rotationCount / 5.0f));
      }
   }
}
