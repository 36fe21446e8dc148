package valrara.cms.base.views.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms. Its whole zoom and pan state is its image matrix: zoom 1
 * fits the whole image in the view, and the image's edges are kept outside the view where it is
 * larger than the view (it is centred where it is smaller).
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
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

    /** Zooms to scale with the focus point, given as fractions of the image, as near the view's centre as the bounds allow. */
    public void setZoom(float scale, float focusX, float focusY) {
        if (!hasImageAndSize()) {
            return;
        }
        Drawable drawable = getDrawable();
        float imageScale = fitScale() * scale;
        Matrix matrix = new Matrix();
        matrix.setScale(imageScale, imageScale);
        matrix.postTranslate(getWidth() / 2f - focusX * drawable.getIntrinsicWidth() * imageScale,
                getHeight() / 2f - focusY * drawable.getIntrinsicHeight() * imageScale);
        keepInBounds(matrix);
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
