package valrara.cms.base.views.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that pinch-zooms and pans. Its whole zoom and pan state is its image matrix: zoom 1
 * fits the whole image in the view, and the image's edges are kept outside the view where it is
 * larger than the view (it is centred where it is smaller).
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private float[] zoomBeforeLayout;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom();
                float newZoom = Math.max(getMinZoom(), Math.min(getMaxZoom(), zoom * detector.getScaleFactor()));
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(newZoom / zoom, newZoom / zoom, detector.getFocusX(), detector.getFocusY());
                keepInBounds(matrix);
                return true;
            }
        });
    }

    public float getMinZoom() {
        return 1f;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public void setZoom(float scale) {
        setZoom(scale, 0.5f, 0.5f);
    }

    /**
     * Zooms to scale with the focus point, given as fractions of the image, as near the view's centre
     * as the bounds allow. Before the view has its size and image, the zoom waits for them.
     */
    public void setZoom(float scale, float focusX, float focusY) {
        zoomBeforeLayout = new float[]{scale, focusX, focusY};
        if (!hasImageAndSize()) {
            return;
        }
        zoomBeforeLayout = null;
        Drawable drawable = getDrawable();
        float imageScale = fitScale() * scale;
        Matrix matrix = new Matrix();
        matrix.setScale(imageScale, imageScale);
        matrix.postTranslate(getWidth() / 2f - focusX * drawable.getIntrinsicWidth() * imageScale,
                getHeight() / 2f - focusY * drawable.getIntrinsicHeight() * imageScale);
        keepInBounds(matrix);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (zoomBeforeLayout != null) {
            setZoom(zoomBeforeLayout[0], zoomBeforeLayout[1], zoomBeforeLayout[2]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasImageAndSize()) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            Matrix matrix = new Matrix(getImageMatrix());
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            keepInBounds(matrix);
        }
        // When a finger of several lifts, the drag goes on from one that stays.
        int pointer = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(pointer);
        lastY = event.getY(pointer);
        return true;
    }

    private boolean hasImageAndSize() {
        Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    private float fitScale() {
        return Math.min(getWidth() / (float) getDrawable().getIntrinsicWidth(),
                getHeight() / (float) getDrawable().getIntrinsicHeight());
    }

    private float getZoom() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X] / fitScale();
    }

    private void keepInBounds(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        values[Matrix.MTRANS_X] = bound(values[Matrix.MTRANS_X], getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X], getWidth());
        values[Matrix.MTRANS_Y] = bound(values[Matrix.MTRANS_Y], getDrawable().getIntrinsicHeight() * values[Matrix.MSCALE_Y], getHeight());
        matrix.setValues(values);
        setImageMatrix(matrix);
    }

    private static float bound(float translation, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2;
        }
        return Math.max(viewSize - imageSize, Math.min(0, translation));
    }
}
