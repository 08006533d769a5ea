/*
 * Shows an image at the scale the ImageView first applies and lets the user pinch-zoom up to six
 * times that scale, pan by dragging, fling with momentum and double-tap to reset. Each layout pass
 * reads the matrix scale as the base (initScale) and re-centres the image through relocate. Every
 * touch event goes to both a scale detector and a gesture detector; the overridden scrollTo clamps
 * all scrolling to the scaled image bounds, which onScale and fling refresh first. A horizontal
 * fling made while zoom is near the base scale goes to the swipe listener instead of scrolling.
 */
package cz.galrirex.inewshd;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.OverScroller;

import androidx.core.view.GestureDetectorCompat;

public class ScaleImageView
        extends ImageView {
    private OverScroller mScroller;
    private ScaleGestureDetector scaleGestureDetector;
    public GestureDetectorCompat mGestureDetector;
    OnSwypeListener swypeListener;

    /**
     * Scaled image extent (right, bottom) and view size without padding (width, height), in
     * pixels; scrollTo uses both pairs as its bounds.
     */
    private float bottom;
    private float height;
    private float right;
    private float width;

    /**
     * Minimum horizontal distance in pixels between a fling's down and up events for it to count
     * as a swipe.
     */
    private int swypeMinDist = 10;
    private boolean allowSwype = true;

    private int imageWidth = 0;
    private int imageHeight = 0;

    public float scaleFactor = 1.0f;
    public float initScale = 1.0f;


    /**
     * Centre of the whole view, used to centre an image that is smaller than the view.
     */
    private float centerX = 0f;
    private float centerY = 0f;

    private float centerImageX = 0f;
    private float centerImageY = 0f;

    private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        public boolean onScale(ScaleGestureDetector detector) {
            try {
                float mx = detector.getFocusX();
                float my = detector.getFocusY();
                // The detector factor is applied squared, e.g. 1.1 per event grows zoom by 1.21,
                // then clamped to between initScale and six times it.
                scaleFactor *= detector.getScaleFactor() * detector.getScaleFactor();
                scaleFactor = Math.max(initScale, Math.min(scaleFactor, initScale * 6f));
                matrix.reset();
                bottom = (int) (imageHeight * scaleFactor);
                right = (int) (imageWidth * scaleFactor);
                centerImageX = (int) (imageWidth * scaleFactor / 2);
                centerImageY = (int) (imageHeight * scaleFactor / 2);
                float focalX = mx / scaleFactor;
                float focalY = my / scaleFactor;
                matrix = getImageMatrix();
                matrix.setScale(scaleFactor, scaleFactor, focalX, focalY);
                matrix.getValues(values);
                // Cancels the offset that scaling about the focal point added, then re-adds a
                // centring margin only on axes where the scaled image is smaller than the view,
                // e.g. centre 540 and half-width 400 give 140, half-width 700 gives 0.
                focalX = -values[Matrix.MTRANS_X] + Math.max(0, (centerX - centerImageX));
                focalY = -values[Matrix.MTRANS_Y] + Math.max(0, (centerY - centerImageY));
                matrix.postTranslate(focalX, focalY);
                setImageMatrix(matrix);
                float left = getScrollX() + mx;
                float top = getScrollY() + my;
                // Moves the scroll so the content point under the fingers is scaled by the same
                // squared factor; at the upper clamp the scroll stays put.
                if (scaleFactor < (initScale * 6f)) {
                    scrollTo((int) (getScrollX() - left + (left * detector.getScaleFactor()) * detector.getScaleFactor()),
                            (int) (getScrollY() - top + (top * detector.getScaleFactor()) * detector.getScaleFactor()));
                }
                postInvalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Swiping is allowed only while zoom is at most four thirds of the base, e.g. base 1.0
            // allows up to about 1.333.
            allowSwype = scaleFactor - initScale / 3 <= initScale;
        }
    };

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            relocate();
            allowSwype = true;
            return true;
        }

        // Stops a running fling so a new touch takes hold of the content; returning true lets the
        // view keep receiving the gesture.
        public boolean onDown(MotionEvent e) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent start, MotionEvent finish, float f1, float f2) {
            if (swypeListener != null && allowSwype &&
                    Math.abs(start.getX() - finish.getX()) > swypeMinDist) {
                // A negative x velocity is reported as handleSwypeRight and a positive one as
                // handleSwypeLeft; both then reset zoom.
                if (f1 < 0) {
                    swypeListener.handleSwypeRight();
                    relocate();
                } else {
                    swypeListener.handleSwypeLeft();
                    relocate();
                }
            } else {
                // Velocities are negated because the scroll offset moves opposite to the finger.
                fling((int) -f1, (int) -f2);
            }
            return true;
        }

        // Scroll distances are previous minus current position, so they feed scrollBy directly,
        // which ends in the clamping scrollTo.
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            scrollBy((int) dx, (int) dy);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return super.onSingleTapConfirmed(event);
        }
    };

    interface OnSwypeListener {
        void handleSwypeLeft();

        void handleSwypeRight();
    }

    private float[] values = new float[9];
    private Matrix matrix = new Matrix();

    public ScaleImageView(Context context) {
        super(context);
        this.mScroller = new OverScroller(context);
        scaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mScroller = new OverScroller(context);
        scaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
    }

    /**
     * Limits run from zero to the scaled size minus the view size, floored at zero, e.g. 2000 px
     * scaled in a 1080 px view gives maxX 920, with 20 px overscroll.
     */
    private void fling(int velocityX, int velocityY) {
        try {
            bottom = (int) (imageHeight * scaleFactor);
            right = (int) (imageWidth * scaleFactor);
            int minX = 0;
            int maxX = Math.max(0, (int) (right - width));
            int minY = 0;
            int maxY = Math.max(0, (int) (bottom - height));
            mScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, minX, maxX, minY, maxY, 20, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void place() {
        Matrix imageMatrix = getImageMatrix();
        imageMatrix.getValues(values);
        // values[0] is the horizontal scale the ImageView applied; it becomes both the base and
        // the current zoom.
        scaleFactor = initScale = values[0];

        if (getDrawable() != null) {
            imageWidth = getDrawable().getIntrinsicWidth();
            imageHeight = getDrawable().getIntrinsicHeight();
        }
        height = getHeight() - getPaddingBottom() - getPaddingTop();
        width = getWidth() - getPaddingLeft() - getPaddingRight();
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        relocate();

    }

    /**
     * While the scroller is running, each call applies its current position through the clamping
     * scrollTo.
     */
    public void computeScroll() {
        super.computeScroll();
        try {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the drawable on detach releases the view's reference to the image.
        setImageDrawable(null);
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }

    /**
     * Every layout pass re-reads the base scale and sizes and resets zoom through place.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        place();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Both detectors always see each event, since the gesture detector call is not
     * short-circuited; the ImageView handles the event only if neither consumed it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = scaleGestureDetector.onTouchEvent(event);
        retVal = mGestureDetector.onTouchEvent(event) || retVal;

        return retVal || super.onTouchEvent(event);
    }

    /**
     * Sets the matrix to the base scale at the origin and centres the image on any axis where it
     * is smaller than the view, e.g. a 1080 px view and an 800 px image give dx 140. The scroll
     * resets only when zoom was above the base.
     */
    public void relocate() {
        bottom = (int) (imageHeight * initScale);
        right = (int) (imageWidth * initScale);
        centerImageX = (int) (imageWidth * initScale / 2);
        centerImageY = (int) (imageHeight * initScale / 2);
        matrix = getImageMatrix();
        matrix.setScale(initScale, initScale, 0, 0);
        matrix.getValues(values);
        float dx = -values[Matrix.MTRANS_X] + Math.max(0, (centerX - centerImageX));
        float dy = -values[Matrix.MTRANS_Y] + Math.max(0, (centerY - centerImageY));
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        if (scaleFactor > initScale) {
            scrollTo(0, 0);
        }
        scaleFactor = initScale;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps each axis to between zero and scaled extent minus view size; when the image is
        // smaller, the upper bound is negative and the offset stays at zero.
        super.scrollTo((int) Math.max(0f, Math.min(x, (right - width))),
                (int) Math.max(0f, Math.min(y, (bottom - height))));
    }

    public void setSwypeListener(OnSwypeListener swypeListener) {
        this.swypeListener = swypeListener;
    }

    /**
     * Replaces the default of 10 px used by onFling.
     */
    public void setSwypeMinDist(int swypeMinDist) {
        this.swypeMinDist = swypeMinDist;
    }
}
