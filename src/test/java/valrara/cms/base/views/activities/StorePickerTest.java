/*
 * Checks the store picker that ShopToCookFlyer shows when no home store is saved. When a store
 * list is served, the test expects a non-cancelable dialog that lists each store, and after a pick
 * it expects the first page of that store's group circular. When no list is served and no store is
 * saved, it expects no dialog, and a home store saved while the activity is paused should be shown
 * after resume.
 */
package valrara.cms.base.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import valrara.cms.base.R;

@RunWith(RobolectricTestRunner.class)
public class StorePickerTest extends WeeklyAdServer {

    @Test
    public void withoutHomeStorePickedStoreShowsItsWeeklyAd() throws Exception {
        // The storeID values keep leading zeros, as in 0042, while adstores.json uses storeNumber
        // 42; the pick below still expects the G42 circular.
        served.put("/stores.json", """
                [{"storeID":"0007","name":"Downtown","address":"7 Market Sq"},
                {"storeID":"0042","name":"Main Street","address":"42 Main St"}]""");
        serveCirculars(validCircular("weekly", 2));
        ShopToCookFlyer flyer = startFlyer();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        ListView stores = dialog.findViewById(R.id.storeSelectionList);
        assertEquals(2, stores.getCount());
        // Builds row 1 through the adapter to read its text; index 1 is the second store in
        // stores.json, Main Street.
        TextView row = stores.getAdapter().getView(1, null, stores).findViewById(android.R.id.text1);
        assertEquals("Main Street", row.getText().toString());

        shadowOf(stores).performItemClick(1);
        waitUntil(() -> title(flyer).startsWith("Page"));
        assertEquals("Page 1/2", title(flyer));
    }

    @Test
    public void noDialogWhenStoresCannotBeFetchedAndNoneAreStored() throws Exception {
        // No /stores.json is served in this test, so the server answers 404; five idles give 1.25
        // s of looper time for that fetch to fail.
        ActivityController<ShopToCookFlyer> controller = Robolectric.buildActivity(ShopToCookFlyer.class).setup();
        for (int i = 0; i < 5; i++) {
            idle();
        }
        assertNull(ShadowDialog.getLatestDialog());

        // A home store saved elsewhere meanwhile is shown on return.
        controller.pause();
        // The store is saved while the activity is paused, so the test expects resume to pick it
        // up without a restart.
        saveHomeStore("42");
        serveCirculars(validCircular("weekly", 2));
        controller.resume();
        waitUntil(() -> title(controller.get()).startsWith("Page"));
        assertEquals("Page 1/2", title(controller.get()));
    }
}
