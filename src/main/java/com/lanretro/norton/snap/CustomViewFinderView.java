package com.lanretro.norton.snap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import com.google.zxing.client.android.ViewfinderView;

/**
 * Viewfinder that dims the screen outside a circle. Once a result bitmap arrives, it moves four
 * corner images inward each frame until they reach their limits, then switches the mask and ring
 * to the animated colors.
 */
public class CustomViewFinderView extends ViewfinderView {
    private int step = 10;                         // Step for one tick of animation
    private boolean animationDone;                 // Is animation done
    private Bitmap resultBitmap;                   // Result bitmap; once set, the corner animation runs
    private int circleLeft, circleTop, circleRight, circleBottom;   // Corner positions
    private int bottomLimit, topLimit, leftLimit, rightLimit;       // Borders for corner animation

    private final Paint dimPaint = new Paint();    // Paint for filling area out the viewfinder
    private final Paint cornerPaint = new Paint();
    private final Paint strokePaint = new Paint();

    private final Bitmap cornerLeftTop = BitmapFactory.decodeResource(getResources(), R.drawable.rectangle_left_top);
    private final Bitmap cornerRightTop = BitmapFactory.decodeResource(getResources(), R.drawable.rectangle_right_top);
    private final Bitmap cornerLeftBottom = BitmapFactory.decodeResource(getResources(), R.drawable.rectangle_left_bottom);
    private final Bitmap cornerRightBottom = BitmapFactory.decodeResource(getResources(), R.drawable.rectangle_right_bottom);

    private final RectF frameRect;                 //Corner bounds and bounds for oval

    public CustomViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The frame is computed once, from the display size, in the constructor. Later size
        // changes are not picked up.
        Rect frame = getFramingRect();
        frameRect = new RectF(frame);
    }

    /**
     * Get mask color from resources, depends on animation status
     *
     * @param isAnimated is animation active
     * @return color
     */
    private int getMaskColor(final boolean isAnimated) {
        return ContextCompat.getColor(getContext(),
                isAnimated ? R.color.medium_green_25 : R.color.black_25);
    }

    /**
     * Get stroke color from resources, depends on animation status
     *
     * @param isAnimated is animation active
     * @return color
     */
    private int getStrokeColor(final boolean isAnimated) {
        return ContextCompat.getColor(getContext(),
                isAnimated ? R.color.medium_green : R.color.black);
    }

    /**
     * Get stroke width, depends on animation status
     *
     * @param isAnimated is animation active
     * @return width in float
     */
    private float getStrokeWidth(final boolean isAnimated) {
        return isAnimated ? getResources().getDimension(R.dimen.circle_stroke_width) : 0.0f;
    }

    /**
     * Returns Rect for viewfinder
     */
    private Rect getFramingRect() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // take 83% of display width
        int frameSide = (int) ((size.x / 100.0f) * 83);
        int leftOffset = (size.x - frameSide) / 2;
        int topOffset = (size.y - frameSide) / 2;

        return new Rect(leftOffset, topOffset, leftOffset + frameSide, topOffset + frameSide);
    }

    /**
     * Circle, where we will morph corners from rect angles
     *
     * @param bounds Bounds to build circle
     */
    private void setCircleBounds(final RectF bounds) {
        circleLeft = (int) bounds.left;
        circleTop = (int) bounds.top;
        // Right and bottom positions are pulled in by one corner_side, because bitmaps are drawn
        // from their top-left point and must sit inside the bounds.
        circleRight = (int) bounds.right - (int) getResources().getDimension(R.dimen.corner_side);
        circleBottom = (int) bounds.bottom - (int) getResources().getDimension(R.dimen.corner_side);

        // animation ends, when corner's is done
        leftLimit = circleLeft + (int) getResources().getDimension(R.dimen.corner_side);
        topLimit = circleTop + (int) getResources().getDimension(R.dimen.corner_side);
        bottomLimit = circleBottom - (int) getResources().getDimension(R.dimen.corner_side);
        rightLimit = circleRight - (int) getResources().getDimension(R.dimen.corner_side);
    }

    @Override
    public void drawViewfinder() {
        Bitmap swap = resultBitmap;
        // The field is cleared before the bitmap is recycled, so no later draw sees a recycled
        // bitmap as the current result.
        resultBitmap = null;
        animationDone = false;
        // The step is restored to 10 because finishing the animation sets it to 0.
        step = 10;
        if (swap != null) {
            swap.recycle();
        }
        invalidate();
    }

    @Override
    public void drawResultBitmap(final Bitmap barcode) {
        // Setting a result starts the corner animation on the next draw.
        resultBitmap = barcode;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        Path path = new Path();
        path.addRect(0, 0, width, height, Path.Direction.CW);
        path.addArc(frameRect, -90, 360f);
        // EVEN_ODD over the full rect plus the circle fills everything except the inside of the
        // circle.
        path.setFillType(Path.FillType.EVEN_ODD);
        dimPaint.setColor(getMaskColor(animationDone));
        strokePaint.setColor(getStrokeColor(animationDone));
        // Before the animation completes the width is 0, which Android draws as a one-pixel
        // hairline.
        strokePaint.setStrokeWidth((int) getStrokeWidth(animationDone));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);

        if (!animationDone) {
            // While no result is set, the corners are reset to the frame bounds on every draw.
            if (resultBitmap == null) {
                //no result yet: place the corners on the frame bounds
                setCircleBounds(frameRect);
            } else {
                //draw corner animation
                if (circleLeft >= leftLimit || circleTop >= topLimit || circleRight <= rightLimit || circleBottom <= bottomLimit) {
                    step = 0;
                    animationDone = true;
                }
                circleLeft += step;
                circleTop += step;
                circleRight -= step;
                circleBottom -= step;
            }
            //draw circle using corners images
            canvas.drawBitmap(cornerLeftTop, circleLeft, circleTop, cornerPaint);
            canvas.drawBitmap(cornerRightTop, circleRight, circleTop, cornerPaint);
            canvas.drawBitmap(cornerLeftBottom, circleLeft, circleBottom, cornerPaint);
            canvas.drawBitmap(cornerRightBottom, circleRight, circleBottom, cornerPaint);

            // keep redrawing while the corner animation is running
            if (resultBitmap != null && !animationDone) {
                invalidate();
            }

            postInvalidateDelayed(80L);
        }

        // The mask and ring are drawn last, on top of the corner images.
        canvas.drawPath(path, dimPaint);
        canvas.drawArc(frameRect, -90f, 360f, false, strokePaint);
    }
}
