/*
 * Image view that fits its drawable inside itself and then lets the user pinch to zoom and drag
 * the zoomed image, all through one Matrix set as the image matrix. onMeasure resets the fit and
 * the centring. ScaleListener changes the scale and records how far the scaled image overhangs the
 * view. onTouchEvent uses that overhang to keep drags within the image edges. _touchType is shared
 * by both: pinch gestures set it to ZOOM and lifting a finger returns it to NONE.
 */
package epic.mychart.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView {
    private ScaleGestureDetector _scaleDetector;
    private TouchType _touchType = TouchType.NONE;
    /**
     * Holds the nine values of the 3x3 matrix so the current translation can be read back.
     */
    private float[] _criticPoints;
    private float _minScale = 1;
    private float _maxScale = 10;
    /**
     * Zoom relative to the fitted size: 1 is the fitted image, and pinching keeps it strictly
     * between _minScale and _maxScale.
     */
    private float _scale = 1;
    private Matrix _matrix = new Matrix();
    private PointF _lastTouch = new PointF();
    private PointF _startTouch = new PointF();
    /**
     * How far the scaled image extends beyond the view width and height; only zooming updates
     * them, and they bound drag translation to [-_right, 0] and [-_bottom, 0].
     */
    private float _right;
    private float _bottom;
    /**
     * Size of the image after the fit in onMeasure, before any zoom.
     */
    private float _originalBitmapHeight;
    private float _originalBitmapWidth;

    public enum TouchType {
        NONE(0), DRAG(1), ZOOM(2), CLICK(3);
        private int _value;
        private TouchType(int val) {
            _value = val;
        }
        /**
         * Returns the constant with the given value, or NONE for any value outside 0 to 3.
         */
        public static TouchType getEnum(int val) {
            for (TouchType f: values()) {
                if (f.getValue() == val) {
                    return f;
                }
            }
            return NONE;
        }
        public int getValue() {
            return _value;
        }
    }

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Clickable plus the MATRIX scale type lets the view receive touches and draw with _matrix
        // instead of its own scaling.
        super.setClickable(true);
        _scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        _criticPoints = new float[9];
        setImageMatrix(_matrix);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set scaling so our bitmap fits inside our view
        int bHeight = getBmHeight(); // bitmap height
        int bWidth = getBmWidth(); // bitmap width
        float vWidth = getMeasuredWidth(); // view width
        float vHeight = getMeasuredHeight(); // view height

        // Set proper scaling ratio
        float ratio = 1;
        if (vWidth < bWidth ||  vHeight < bHeight) {
            // Only images larger than the view are shrunk, never enlarged; for a 1080x1920 view
            // and a 2160x1000 image, ratio = min(0.5, 1.92) = 0.5, giving 1080x500.
            ratio = Math.min(vWidth/bWidth, vHeight/bHeight);
        }

        _matrix.setScale(ratio, ratio);
        // Every measure pass resets the zoom, so any current zoom and pan are lost.
        _scale = 1;
        _originalBitmapWidth = ratio*bWidth;
        _originalBitmapHeight = ratio*bHeight;
        // Center the image in the view
        float diffX = (vWidth - _originalBitmapWidth) / 2;
        // Continuing the example, diffX is 0 and diffY is (1920 - 500) / 2 = 710, which centres
        // the image vertically.
        float diffY = (vHeight - _originalBitmapHeight) / 2;

        _matrix.postTranslate(diffX, diffY);

        setImageMatrix(_matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees the event first, so onScaleBegin can set ZOOM before the switch
        // below runs.
        _scaleDetector.onTouchEvent(event);
        _matrix.getValues(_criticPoints);
        float transX = _criticPoints[Matrix.MTRANS_X];
        float transY = _criticPoints[Matrix.MTRANS_Y];

        PointF curr = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _lastTouch.set(event.getX(), event.getY());
                _startTouch.set(_lastTouch);
                _touchType = TouchType.DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging moves the image only once it is zoomed past the fitted size, or during
                // a zoom gesture.
                if (_touchType == TouchType.ZOOM || (_touchType == TouchType.DRAG && _scale > _minScale)) {
                    float deltaX = curr.x - _lastTouch.x;
                    float deltaY = curr.y - _lastTouch.y;

                    float actualScaledWidth = Math.round(_originalBitmapWidth * _scale);
                    float actualScaledHeight = Math.round(_originalBitmapHeight * _scale);

                    // When the scaled image is no wider than the view, horizontal movement is
                    // dropped; otherwise the edge may not pass the view edge: with _right 500,
                    // transX -480 and deltaX -40, the sum -520 passes -500, so deltaX becomes -20
                    // and transX ends at -500.
                    if (actualScaledWidth > getWidth()) {
                        if (transX + deltaX > 0)
                            deltaX = -transX;
                        else if (transX + deltaX < -_right)
                            deltaX = -(transX + _right);
                    }
                    else
                        deltaX = 0;

                    // Vertical movement follows the same rule, bounded by _bottom.
                    if (actualScaledHeight > getHeight()) {
                        if (transY + deltaY > 0)
                            deltaY = -transY;
                        else if (transY + deltaY < -_bottom)
                            deltaY = -(transY + _bottom);
                    }
                    else
                        deltaY = 0;

                    _matrix.postTranslate(deltaX, deltaY);
                    // _lastTouch is updated only when the image moves, so the next delta is
                    // measured from this point.
                    _lastTouch.set(curr.x, curr.y);
                }
                break;

            case MotionEvent.ACTION_UP:
                _touchType = TouchType.NONE;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                _touchType = TouchType.NONE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                _lastTouch.set(event.getX(), event.getY());
                _startTouch.set(_lastTouch);
                _touchType = TouchType.ZOOM;
                break;
        }

        setImageMatrix(_matrix);

        invalidate();

        // Every event is consumed, so parent views never receive these touches.
        return true;
    }

    /**
     * Intrinsic drawable size, or 0 when no drawable is set; with 0, the fit ratio in onMeasure
     * stays 1.
     */
    private int getBmWidth() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
             return drawable.getIntrinsicWidth();
        }
        return 0;
    }

    private int getBmHeight() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            return drawable.getIntrinsicHeight();
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            _touchType = TouchType.ZOOM;
            return true;
        }


        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float newScale = _scale * scaleFactor;

            // Only apply the scale while it stays strictly within the allowed range
            if (newScale < _maxScale && newScale > _minScale) {
                // A factor that would reach or pass either limit is ignored rather than clamped;
                // at scale 1.05, a factor of 0.9 gives 0.945, so the scale stays 1.05.
                _scale = newScale;

                float currentScaledWidth;
                float currentScaledHeight;
                float viewWidth = getWidth();
                float viewHeight = getHeight();
                // Overhang beyond the view, used by onTouchEvent to clamp drags; it is negative
                // while the image is smaller than the view in that direction.
                _right = _originalBitmapWidth * _scale - viewWidth;
                _bottom = _originalBitmapHeight * _scale - viewHeight;
                currentScaledWidth = _originalBitmapWidth * _scale;
                currentScaledHeight = _originalBitmapHeight * _scale;
                // While the image still fits in either direction, it scales around the view centre
                // and stays centred; once it overflows both, it scales around the pinch focus.
                if (currentScaledWidth <= viewWidth || currentScaledHeight <= viewHeight) {
                    _matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
                } else
                    _matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }

            return true;
        }
    }
}
