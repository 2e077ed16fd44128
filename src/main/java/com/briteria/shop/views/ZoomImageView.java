/*
 * Image view that zooms and pans by driving its own image matrix. fitCenter sets the base scale
 * mFitScale whenever the bitmap or view size changes, and getZoom reads the matrix scale relative
 * to that base. Pinch and double tap go through zoomTo, which clamps the zoom to 1..4, while drags
 * translate the matrix directly. Both paths end in fixBounds, which centres or edge-clamps the
 * image before applying the matrix. Touches go to the scale detector first, and to the gesture
 * detector only while no pinch is in progress.
 */
package com.briteria.shop.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 可缩放的图片：双指缩放(1到4倍)、双击在1倍和2倍间切换、放大后可拖动，单击回调setImageOnClick的监听
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * The one matrix, changed in place and pushed to the view with setImageMatrix after each
     * change.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array that getValues fills, reused so reading the zoom allocates nothing.
     */
    private final float[] mValues = new float[9];
    /** Matrix scale at which the image fits the view; zoom levels are relative to it. */
    private float mFitScale = 1f;
    private OnClickListener mImageOnClick;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is the ratio since the previous event, so multiplying the
                // current zoom accumulates the pinch.
                zoomTo(getZoom() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only after the double-tap timeout, so a double tap
                // never triggers the click.
                if (mImageOnClick != null) {
                    mImageOnClick.onClick(ZoomImageView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to fit; at fit, zooms to 2 around the tapped point.
                zoomTo(getZoom() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging applies only when zoomed; at zoom 1, fixBounds would centre the image
                // again anyway.
                if (getZoom() > 1f) {
                    // distanceX and distanceY are the previous minus the current position, hence
                    // the negation.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    fixBounds();
                }
                return true;
            }
        });
    }

    public void setImageOnClick(View.OnClickListener listener) {
        mImageOnClick = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size recomputes the fit and resets the zoom to 1.
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // During a pinch the gesture detector is not fed, so two fingers produce no scroll or tap.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consumes the event so the rest of the touch stream after ACTION_DOWN keeps
        // arriving.
        return true;
    }

    /**
     * Scales the image to fit the view and centres it.
     */
    private void fitCenter() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Before layout the size is 0, and a drawable without an intrinsic size cannot be fitted;
        // onSizeChanged calls this again once there is a size.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Example: a 1000x500 image in a 500x500 view gets min(0.5, 1) = 0.5, drawn 500x250 and
        // shifted down by 125.
        mFitScale = Math.min((float) vw / dw, (float) vh / dh);
        mMatrix.reset();
        mMatrix.postScale(mFitScale, mFitScale);
        mMatrix.postTranslate((vw - dw * mFitScale) / 2f, (vh - dh * mFitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    /** Zoom relative to the fitted size, 1 when the image just fits. */
    private float getZoom() {
        mMatrix.getValues(mValues);
        // With no rotation or skew, MSCALE_X is the scale. Example: a matrix scale of 1.0 with a
        // fit of 0.5 gives zoom 2.
        return mValues[Matrix.MSCALE_X] / mFitScale;
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // Clamps the zoom to 1..4; a pinch toward 5 stops at 4.
        float target = Math.max(1f, Math.min(MAX_SCALE, zoom));
        // The factor is relative to the current zoom, so postScale lands exactly on the target.
        float factor = target / getZoom();
        // Scaling about the focus keeps the point under the fingers in place.
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixBounds();
    }

    /**
     * Keeps the image centred along a side smaller than the view, and without gaps at the edges
     * along a side larger than it.
     */
    private void fixBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Image bounds as they currently appear on screen.
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /**
     * Translation needed along one axis, given the image's screen start and end and the view size
     * on that axis.
     */
    private static float offset(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            // Centres a short side. Example: size 500, length 250, start 0 gives 125.
            return (size - length) / 2f - start;
        }
        // A long side with a gap at its start is shifted back, with a gap at its end is shifted
        // forward, and otherwise stays. Example: start 30, length 800 gives -30.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
