/*
 * Holds the state of a circular spinner and draws it into given bounds: start and end trims and a
 * rotation, all fractions of a turn, a palette cycled by index, an optional arrowhead and a fading
 * overlay. Shape setters invalidate through the callback. storeOriginals snapshots the trims and
 * rotation so the animation can build each cycle from them.
 */
package com.lanretro.norton.snap;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

class ProgressRenderer
{
   /**
    * Radius of the arc's centre line; when it is positive, setInsets derives the stroke inset from
    * it.
    */
   private double centerRadius;
   private int colorIndex;
   private float startTrim;
   private float endTrim;
   private float rotation;
   private Path arrowPath;
   private float arrowScale;
   private int arrowWidth;
   private int arrowHeight;
   private float strokeWidth;
   /**
    * Gap between the drawing rect and the arc bounds; its default of 2.5 is half the default
    * stroke width of 5.
    */
   private float strokeInset;
   /**
    * Must be set through setColors before any color method runs; an empty array fails at index 0
    * in setColorIndex.
    */
   private int[] colors;
   private int color;
   private int backgroundColor;
   private final Drawable.Callback callback;
   private final RectF arcBounds = new RectF();
   private final Paint arcPaint = new Paint();
   private final Paint arrowPaint = new Paint();
   private float storedStartTrim;
   private float storedEndTrim;
   private float storedRotation;
   private boolean arcEnabled = true;
   private boolean arrowEnabled;
   /**
    * Starts at 0, so draw covers the ring with an opaque background-colored circle until setAlpha
    * raises it; at 255 the overlay is skipped.
    */
   private int alpha;
   private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

   public ProgressRenderer(final Drawable.Callback callback) {
      super();
      this.startTrim = 0.0f;
      this.endTrim = 0.0f;
      this.rotation = 0.0f;
      this.strokeWidth = 5.0f;
      this.strokeInset = 2.5f;
      this.callback = callback;
      this.arcPaint.setStrokeCap(Paint.Cap.SQUARE);
      this.arcPaint.setAntiAlias(true);
      this.arcPaint.setStyle(Paint.Style.STROKE);
      this.arrowPaint.setStyle(Paint.Style.FILL);
      this.arrowPaint.setAntiAlias(true);
   }

   private void drawArrow(final Canvas canvas, final float startAngle,
                          final float sweepAngle, final Rect rect) {
      if(this.arrowEnabled) {
         // The path is created once and reset on later draws rather than reallocated.
         if(this.arrowPath == null) {
            (this.arrowPath = new Path()).setFillType(Path.FillType.EVEN_ODD);
         } else {
            this.arrowPath.reset();
         }
         // Builds a triangle arrowWidth wide and arrowHeight tall, both scaled, placed
         // centerRadius to the right of the centre, then turns the canvas so the arrow sits 5
         // degrees before the arc's end angle.
         final float inset =
            ((int)this.strokeInset)/2 * this.arrowScale;
         final float x = (float)
            (this.centerRadius * Math.cos(0.0) + rect.exactCenterX());
         final float y = (float)
            (this.centerRadius * Math.sin(0.0) + rect.exactCenterY());
         this.arrowPath.moveTo(0.0f, 0.0f);
         this.arrowPath.lineTo(this.arrowWidth * this.arrowScale, 0.0f);
         this.arrowPath.lineTo(this.arrowWidth *
                                  this.arrowScale / 2.0f,
                               this.arrowHeight * this.arrowScale);
         this.arrowPath.offset(x - inset, y);
         this.arrowPath.close();
         this.arrowPaint.setColor(this.color);
         canvas.rotate(startAngle + sweepAngle - 5.0f, rect.exactCenterX(),
                       rect.exactCenterY());
         canvas.drawPath(this.arrowPath, this.arrowPaint);
      }
   }

   private int getNextColorIndex() {
      // Wraps to 0 after the last color; with three colors, index 2 gives 0.
      return (1 + this.colorIndex) % this.colors.length;
   }

   private void invalidateSelf() {
      // The null argument is ignored by ProgressDrawableCallback, which invalidates the owning
      // drawable.
      this.callback.invalidateDrawable(null);
   }

   public int getNextColor() {
      return this.colors[this.getNextColorIndex()];
   }

   public void setCenterRadius(final double centerRadius) {
      this.centerRadius = centerRadius;
   }

   public void setStrokeWidth(final float strokeWidth) {
      this.strokeWidth = strokeWidth;
      this.arcPaint.setStrokeWidth(strokeWidth);
      this.invalidateSelf();
   }

   public void setArrowDimensions(final float width,
                                  final float height) {
      this.arrowWidth = (int)width;
      this.arrowHeight = (int)height;
   }

   public void setBackgroundColor(final int backgroundColor) {
      this.backgroundColor = backgroundColor;
   }

   public void setInsets(final int width, final int height) {
      // Without a positive radius, or with a negative size, the inset is half the stroke rounded
      // up, 3 for a stroke of 5; otherwise the arc is centred on centerRadius, so 40 by 48 bounds
      // with radius 17.5 give 20 - 17.5 = 2.5.
      final float min = Math.min(width, height);
      if(this.centerRadius <= 0.0 || min < 0.0f) {
         this.strokeInset =
            (float)Math.ceil(this.strokeWidth / 2.0f);
      } else {
         this.strokeInset =
            (float)(min/2.0f - this.centerRadius);
      }
   }

   public void draw(final Canvas canvas, final Rect rect) {
      final RectF arcBounds = this.arcBounds;
      arcBounds.set(rect);
      arcBounds.inset(this.strokeInset, this.strokeInset);
      // startTrim 0.1, endTrim 0.5 and rotation 0.25 give a start of 126 degrees and a sweep of
      // 270 - 126 = 144.
      final float startAngle = (this.startTrim + this.rotation) * 360.0f;
      final float sweepAngle = (this.endTrim + this.rotation) * 360.0f - startAngle;
      this.arcPaint.setColor(this.color);
      if(this.arcEnabled) {
         canvas.drawArc(arcBounds, startAngle, sweepAngle, false, this.arcPaint);
      } else {
         canvas.drawArc(arcBounds, 0.0f, 360.0f, false, this.arcPaint);
      }
      this.drawArrow(canvas, startAngle, sweepAngle, rect);
      // The overlay spans the rect's width at opacity 255 minus alpha, fading the ring toward the
      // background color.
      if(this.alpha < 255) {
         this.circlePaint.setColor(this.backgroundColor);
         this.circlePaint.setAlpha(255 - this.alpha);
         canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(),
                           rect.width() / 2,
                           this.circlePaint);
      }
   }

   public void setColorFilter(final ColorFilter colorFilter) {
      this.arcPaint.setColorFilter(colorFilter);
      this.invalidateSelf();
   }

   public void setArrowEnabled(final boolean arrowEnabled) {
      // Invalidates only when the value actually changes.
      if(this.arrowEnabled != arrowEnabled) {
         this.arrowEnabled = arrowEnabled;
         this.invalidateSelf();
      }
   }

   /**
    * Resets the index to 0, so the current color becomes the first entry.
    */
   public void setColors(final int[] colors) {
      this.colors = colors;
      this.setColorIndex(0);
   }

   public void goToNextColor() {
      this.setColorIndex(this.getNextColorIndex());
   }

   public void setStartTrim(final float startTrim) {
      this.startTrim = startTrim;
      this.invalidateSelf();
   }

   public void setColor(final int color) {
      // Does not invalidate; the new color appears on the next draw.
      this.color = color;
   }

   public int getAlpha() {
      return this.alpha;
   }

   public void setEndTrim(final float endTrim) {
      this.endTrim = endTrim;
      this.invalidateSelf();
   }

   public void setColorIndex(final int colorIndex) {
      this.colorIndex = colorIndex;
      this.color = this.colors[this.colorIndex];
   }

   public float getStrokeWidth() {
      return this.strokeWidth;
   }

   public void setRotation(final float rotation) {
      this.rotation = rotation;
      this.invalidateSelf();
   }

   public void setAlpha(final int alpha) {
      this.alpha = alpha;
   }

   public float getStartTrim() {
      return this.startTrim;
   }

   public float getStoredStartTrim() {
      return this.storedStartTrim;
   }

   public float getStoredEndTrim() {
      return this.storedEndTrim;
   }

   public int getStartColor() {
      return this.colors[this.colorIndex];
   }

   public float getEndTrim() {
      return this.endTrim;
   }

   public double getCenterRadius() {
      return this.centerRadius;
   }

   public float getStoredRotation() {
      return this.storedRotation;
   }

   /**
    * ProgressAnimation reads this snapshot as the base for the next cycle's trims and rotation.
    */
   public void storeOriginals() {
      this.storedStartTrim = this.startTrim;
      this.storedEndTrim = this.endTrim;
      this.storedRotation = this.rotation;
   }

   /**
    * Zeroes both the snapshot and the live values; each setter invalidates, so three redraw
    * requests follow.
    */
   public void resetOriginals() {
      this.storedStartTrim = 0.0f;
      this.storedEndTrim = 0.0f;
      this.storedRotation = 0.0f;
      this.setStartTrim(this.storedStartTrim);
      this.setEndTrim(this.storedEndTrim);
      this.setRotation(this.storedRotation);
   }
}
