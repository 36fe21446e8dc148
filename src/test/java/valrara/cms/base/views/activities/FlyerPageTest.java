/*
 * Robolectric checks of a loaded circular's page view. The arrow buttons and a long leftward drag
 * turn pages and wrap at both ends, while a shorter drag leaves the page alone. A tap inside an
 * item's box opens the detail screen with that item. The page opens at half the maximum zoom at
 * its top-left corner and pans only within the image's bounds.
 */
package valrara.cms.base.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valrara.cms.base.R;
import valrara.cms.base.models.ShopToCookItem;
import valrara.cms.base.views.widgets.TouchImageView;

@RunWith(RobolectricTestRunner.class)
public class FlyerPageTest extends WeeklyAdServer {

    /**
     * Serves one accepted circular of the given page count for store 42. It waits until the page
     * image is IMAGE_SIZE wide, then idles so the matrix set on load is in place.
     */
    private ShopToCookFlyer loadedFlyer(int pages) throws InterruptedException {
        saveHomeStore("42");
        serveCirculars(validCircular("weekly", pages));
        ShopToCookFlyer flyer = startFlyer();
        waitUntil(() -> imageWidth(flyer) == IMAGE_SIZE);
        idle();
        return flyer;
    }

    /**
     * Sends one single-pointer event per action, all at the same point, through dispatchTouchEvent
     * so the view's own touch handling runs.
     */
    private static void touch(View view, float x, float y, int... actions) {
        for (int action : actions) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    private static float[] matrixValues(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void arrowsAndSwipesTurnPagesAroundTheEnds() throws Exception {
        ShopToCookFlyer flyer = loadedFlyer(3);
        List<String> titles = new ArrayList<>();
        // Starting on page 1, forward twice reaches 3, back twice returns to 1, and one more back
        // wraps to 3.
        for (int arrow : new int[]{R.id.forward_arrow, R.id.forward_arrow, R.id.back_arrow, R.id.back_arrow, R.id.back_arrow}) {
            shadowOf(flyer).clickMenuItem(arrow);
            titles.add(title(flyer));
        }
        assertEquals(List.of("Page 2/3", "Page 3/3", "Page 2/3", "Page 1/3", "Page 3/3"), titles);

        View image = flyer.findViewById(R.id.stcImageView);
        // A 550-pixel drag to the left from page 3 turns forward and wraps to page 1.
        touch(image, 600, 50, MotionEvent.ACTION_DOWN);
        touch(image, 50, 50, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertEquals("Page 1/3", title(flyer));
        // A 350-pixel drag leaves the page where it is.
        touch(image, 400, 50, MotionEvent.ACTION_DOWN);
        touch(image, 50, 50, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertEquals("Page 1/3", title(flyer));
    }

    @Test
    public void tapInsideAnItemsBoxOpensItsDetail() throws Exception {
        ShopToCookFlyer flyer = loadedFlyer(2);
        TouchImageView image = flyer.findViewById(R.id.stcImageView);
        float[] matrix = matrixValues(image);
        int[] onScreen = new int[2];
        image.getLocationOnScreen(onScreen);
        // A tap near the view's top-left corner misses every item, so nothing starts.
        touch(image, onScreen[0] + 10, onScreen[1] + 10, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertNull(shadowOf(flyer).getNextStartedActivity());

        // The item's box is (100, 100) to (150, 150) in image pixels.
        touch(image, onScreen[0] + 125 * matrix[Matrix.MSCALE_X] + matrix[Matrix.MTRANS_X],
                onScreen[1] + 125 * matrix[Matrix.MSCALE_Y] + matrix[Matrix.MTRANS_Y], MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // The tap went to the box's centre, image pixel 125, mapped to the view as 125 × scale +
        // translation. It has to start the detail screen carrying that item.
        Intent detail = shadowOf(flyer).getNextStartedActivity();
        assertEquals(WeeklyAdSTCDetail.class.getName(), detail.getComponent().getClassName());
        ShopToCookItem item = (ShopToCookItem) detail.getSerializableExtra("stcItem");
        assertEquals("weekly item 1", item.title);
        assertEquals(day(1), item.toDate);

        // The same intent starts the detail screen, which shows the title and the dates joined by
        // a spaced dash.
        WeeklyAdSTCDetail screen = Robolectric.buildActivity(WeeklyAdSTCDetail.class, detail).setup().get();
        assertEquals("weekly item 1", ((TextView) screen.findViewById(R.id.stcItemTitle)).getText().toString());
        assertEquals(item.fromDate + " - " + day(1), ((TextView) screen.findViewById(R.id.stcItemDates)).getText().toString());
    }

    @Test
    public void loadedPageOpensAtHalfMaximumZoomTopLeftAndPansWithinItsBounds() throws Exception {
        TouchImageView image = loadedFlyer(1).findViewById(R.id.stcImageView);
        // Zoom 1 fits the square image into the view's shorter side, so its scale is that side
        // divided by IMAGE_SIZE.
        float fitScale = Math.min(image.getWidth(), image.getHeight()) / (float) IMAGE_SIZE;
        float[] matrix = matrixValues(image);
        // With getMaxZoom at 4, half the maximum zoom is twice the fitted scale, and the image
        // sits at the top-left corner, translation (0, 0).
        assertEquals(fitScale * image.getMaxZoom() / 2, matrix[Matrix.MSCALE_X], 0.001f);
        assertEquals(0, matrix[Matrix.MTRANS_X], 0.001f);
        assertEquals(0, matrix[Matrix.MTRANS_Y], 0.001f);

        // A drag from (200, 200) to (150, 170) pans by (-50, -30). The doubled image is larger
        // than the view, so the bounds allow the move.
        touch(image, 200, 200, MotionEvent.ACTION_DOWN);
        touch(image, 150, 170, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        matrix = matrixValues(image);
        assertEquals(-50, matrix[Matrix.MTRANS_X], 0.001f);
        assertEquals(-30, matrix[Matrix.MTRANS_Y], 0.001f);

        // A drag of (+400, +400) would pull the left and top edges into the view, so the bounds
        // clamp the translation back to (0, 0).
        touch(image, 0, 0, MotionEvent.ACTION_DOWN);
        touch(image, 400, 400, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        matrix = matrixValues(image);
        assertEquals(0, matrix[Matrix.MTRANS_X], 0.001f);
        assertEquals(0, matrix[Matrix.MTRANS_Y], 0.001f);
    }
}
