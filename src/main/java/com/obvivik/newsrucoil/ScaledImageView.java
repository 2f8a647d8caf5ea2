/*
 * An image view that fits and centres a picture, then lets the user pinch between the fitted size
 * and twice that, double-tap to toggle between the two, and drag while zoomed. Every change goes
 * into one Matrix that is applied through setImageMatrix. scale is the zoom relative to the fit,
 * and contentWidth and contentHeight hold the fitted size. After each scale or pan, keepInBounds
 * shifts the matrix so a side larger than the view shows no gap and a smaller side stays inside
 * the view. onMeasure computes the fit, and setImageBitmap resets the zoom so the next measure
 * refits.
 */
package com.obvivik.newsrucoil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ScaledImageView extends AppCompatImageView implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {
    /**
     * 0 is idle, 1 is a one-finger drag and 2 is a pinch; only 1 lets ACTION_MOVE pan.
     */
    int touchMode = 0;
    /**
     * Zoom relative to the fitted image; a pinch keeps it between minScale and maxScale.
     */
    float scale = 1f;
    float minScale = 1f;
    final float maxScale = 2f;
    int viewHeight;
    int viewWidth;
    float contentHeight;
    float contentWidth;
    /**
     * Previous pointer position, so each move pans by the distance since the last event.
     */
    PointF last = new PointF();
    PointF start = new PointF();
    final ScaleGestureDetector scaleDetector;
    final GestureDetector gestureDetector;
    Matrix matrix;
    long downTime;
    /**
     * View size at the last fit; onMeasure refits only when the measured size differs from it.
     */
    private int oldMeasuredHeight;
    private int oldMeasuredWidth;
    float[] matrixValues;

    @SuppressLint("ClickableViewAccessibility")
    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Create a scale gesture detector to intercept all scaling actions
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running scale and shrinks the step to land exactly on the limit. At
                // 1.8 a factor of 1.25 would reach 2.25, so scale becomes 2 and the applied factor
                // is 2/1.8, about 1.11.
                float scaleFactor = detector.getScaleFactor();
                float currentScale = scale;
                scale *= scaleFactor;
                if (scale > maxScale) {
                    scale = maxScale;
                    scaleFactor = maxScale / currentScale;
                } else if (scale < minScale) {
                    scale = minScale;
                    scaleFactor = minScale / currentScale;
                }
                // While the zoomed image still fits the view along either axis, scaling pivots on
                // the view centre to keep that side centred; once both axes overflow, it pivots on
                // the fingers' focus point.
                if ((contentWidth * scale <= viewWidth) || (contentHeight * scale <= viewHeight)) {
                    matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2f, viewHeight / 2f);
                } else {
                    matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                keepInBounds();
                return true;
            }

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                touchMode = 2;
                return true;
            }
        });
        this.gestureDetector = new GestureDetector(context, this);
        this.gestureDetector.setOnDoubleTapListener(this);
        this.matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setOnTouchListener((v, event) -> onTouch(v, event));
    }

    private boolean onTouch(View view, MotionEvent event) {
        // Both detectors see each event before the switch, so a pinch start has already set
        // touchMode to 2 and turned drag panning off.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                last.set(curr);
                start.set(last);
                touchMode = 1;
                downTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only in drag mode, and only along an axis where the scaled image is larger
                // than the view.
                if (touchMode == 1) {
                    float deltaX = curr.x - last.x;
                    float deltaY = curr.y - last.y;
                    float scaleWidth = contentWidth * scale;
                    float scaleHeight = contentHeight * scale;
                    deltaX = translationIfScrollable(deltaX, viewWidth, scaleWidth);
                    deltaY = translationIfScrollable(deltaY, viewHeight, scaleHeight);
                    matrix.postTranslate(deltaX, deltaY);
                    keepInBounds();
                    last.set(curr.x, curr.y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            default:
                break;
        }
        // The matrix is applied after every event, which also shows changes made by the detectors'
        // callbacks.
        setImageMatrix(matrix);
        invalidate();
        // Consuming every event keeps the full gesture stream coming to this listener.
        return true;
    }

    void keepInBounds() {
        matrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];
        float fixTransX = edgeCorrection(x, viewWidth, contentWidth * scale);
        float fixTransY = edgeCorrection(y, viewHeight, contentHeight * scale);
        if (fixTransX != 0f || fixTransY != 0f) {
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    /**
     * Zeroes movement along an axis whose scaled content fits in the view.
     */
    float translationIfScrollable(float deltaTrans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) return 0f;
        return deltaTrans;
    }

    /**
     * Returns the shift that brings the translation back into range. Content that fits may sit
     * from 0 to view minus content; content that overflows must sit from view minus content to 0.
     * With view 1080 and content 2160 the range is -1080 to 0, so a translation of -1200 gets 120.
     */
    float edgeCorrection(float trans, float viewSize, float contentSize) {
        float minTrans = 0f;
        float maxTrans = 0f;
        if (contentSize <= viewSize) { // SHORT SIDE
            maxTrans = viewSize - contentSize;
        } else { // LONG SIDE
            minTrans = viewSize - contentSize;
        }
        if (trans < minTrans) {
            return -trans + minTrans;
        }
        if (trans > maxTrans) {
            return -trans + maxTrans;
        }
        return 0.0f;
    }

    /**
     * At scale 2 or above it zooms out to 1, otherwise in to 2, scaling about the view centre by
     * the ratio to the current scale, so from 1.5 the factor is 2/1.5, about 1.33. onTouch applies
     * the matrix after the detector returns.
     */
    public boolean onDoubleTap(MotionEvent e) {
        float origScale = scale;
        float fitScale;
        if (scale >= 2f) {
            fitScale = 1.0F;
            scale = 1.0F;
        } else {
            fitScale = 2.0F;
            scale = 2.0F;
        }
        float correction = fitScale / origScale;
        matrix.postScale(correction, correction, viewWidth / 2.0F, viewHeight / 2.0F);
        keepInBounds();
        return false;
    }

    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    /**
     * Refits only when the measured size changed and is non-zero, and only at scale 1, so a zoomed
     * image keeps its matrix and is just pulled back into bounds. The new size is recorded before
     * the drawable checks, so a missing drawable or a zero intrinsic size skips the fit until
     * setImageBitmap clears the recorded size.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (oldMeasuredWidth != viewWidth || oldMeasuredHeight != viewHeight) {
            if (viewWidth != 0 && viewHeight != 0) {
                oldMeasuredHeight = viewHeight;
                oldMeasuredWidth = viewWidth;
                if (scale == 1.0F) {
                    Drawable drawable = getDrawable();
                    if (drawable == null) {
                        return;
                    }
                    float bmWidth = drawable.getIntrinsicWidth();
                    float bmHeight = drawable.getIntrinsicHeight();
                    if (bmWidth == 0.0F || bmHeight == 0.0F) {
                        return;
                    }
                    // The smaller ratio makes the whole bitmap fit on both axes.
                    float scaleX = viewWidth / bmWidth;
                    float scaleY = viewHeight / bmHeight;
                    float fitScale = Math.min(scaleX, scaleY);
                    matrix.setScale(fitScale, fitScale);
                    // Centres the fitted image. For example, view 1080×1920 and bitmap 540×540
                    // give fitScale 2, paddingY 420, paddingX 0, and content 1080×1080.
                    float dy = viewHeight - bmHeight * fitScale;
                    float dx = viewWidth - bmWidth * fitScale;
                    float paddingY = dy / 2.0F;
                    float paddingX = dx / 2.0F;
                    matrix.postTranslate(paddingX, paddingY);
                    contentWidth = viewWidth - paddingX * 2.0F;
                    contentHeight = viewHeight - paddingY * 2.0F;
                    setImageMatrix(matrix);
                }
                keepInBounds();
            }
        }
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Turns a lone tap into a click, since onTouch consumes every event before the view's own
        // click handling.
        performClick();
        return true;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A new image starts unzoomed and is refitted on the next measure, asked for here since
        // ImageView asks for none when the new image has the old one's size.
        scale = 1F;
        oldMeasuredWidth = 0;
        oldMeasuredHeight = 0;
        super.setImageBitmap(bm);
        requestLayout();
    }
}
