/*
 * Robolectric checks of how the weekly-ad screen picks a circular for the saved home store. Each
 * case saves a store, serves circulars and starts ShopToCookFlyer, then waits for a dialog or the
 * toolbar title. The cases cover the chooser shown when several circulars apply, the no-ad dialog
 * that ends the screen when none applies, and a home-store change across pause and resume that
 * swaps in the new store's circulars.
 */
package valrara.cms.base.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import valrara.cms.base.R;

@RunWith(RobolectricTestRunner.class)
public class CircularSelectionTest extends WeeklyAdServer {

    @Test
    public void severalCircularsOpenTheChooser() throws Exception {
        saveHomeStore("42");
        // Serves two circulars the screen accepts for store 42, of 2 and 3 pages, so it has to ask
        // which one to show.
        serveCirculars(validCircular("first", 2), validCircular("second", 3));
        ShopToCookFlyer flyer = startFlyer();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView circulars = chooser.findViewById(R.id.stcFlyerList);
        assertEquals(2, circulars.getCount());
        // Builds row 1 straight from the adapter, so its texts can be checked without the list
        // laying out rows.
        View row = circulars.getAdapter().getView(1, null, circulars);
        assertEquals("second of G42", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().endsWith(" - " + day(1)));
        // With a choice to make, the toolbar shows the selection button for reopening the chooser.
        assertTrue(((Toolbar) flyer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.selection_button).isVisible());

        // Picking the second circular shows page 1 of its 3 and dismisses the chooser.
        shadowOf(circulars).performItemClick(1);
        assertEquals("Page 1/3", title(flyer));
        assertFalse(chooser.isShowing());

        // Reopening the chooser and cancelling it leaves nothing on show, so the no-flyer view
        // appears, and tapping that view brings the chooser back.
        shadowOf(flyer).clickMenuItem(R.id.selection_button);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        View noFlyer = flyer.findViewById(R.id.noFlyerView);
        assertEquals(View.VISIBLE, noFlyer.getVisibility());
        noFlyer.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withNoValidCircularTheNoFlyerDialogClosesTheScreen() throws Exception {
        saveHomeStore("42");
        // The only circular served is one the screen rejects for store 42, so it has to report
        // that there is no ad.
        serveCirculars(circular("downtown", time(-1), "G7", time(-1), day(1), 1));
        ShopToCookFlyer flyer = startFlyer();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Weekly Ad", shadowOf(dialog).getTitle().toString());
        assertEquals(flyer.getString(R.string.shop_to_cook_no_flyers_long), shadowOf(dialog).getMessage().toString());
        // Pressing the dialog's positive button has to finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(flyer.isFinishing());
    }

    @Test
    public void changedHomeStoreReplacesTheCirculars() throws Exception {
        saveHomeStore("42");
        // Store 42 gets the 2-page circular and store 7 gets the 3-page downtown one.
        serveCirculars(validCircular("weekly", 2), circular("downtown", time(-1), "G7", time(-1), day(1), 3));
        ActivityController<ShopToCookFlyer> controller = Robolectric.buildActivity(ShopToCookFlyer.class).setup();
        waitUntil(() -> title(controller.get()).equals("Page 1/2"));
        // Moving to page 2 first proves that the later reload starts again at page 1.
        shadowOf(controller.get()).clickMenuItem(R.id.forward_arrow);
        // The store changes while the screen is paused, so the resume has to notice the change and
        // load that store's circulars.
        controller.pause();
        saveHomeStore("7");
        controller.resume();
        waitUntil(() -> title(controller.get()).startsWith("Page"));
        assertEquals("Page 1/3", title(controller.get()));
        // Store 7 has one circular, so no chooser comes up.
        assertTrue(ShadowDialog.getLatestDialog() == null);

        // A store with no circular group gets none of the previous store's circulars.
        controller.pause();
        saveHomeStore("13");
        controller.resume();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No Weekly Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
