/*
 * Checks which circular ShopToCookFlyer shows for a saved home store. Among several served
 * circulars, the tests expect only the one whose group matches the store and whose dates cover
 * now, opened at its first page with no store dialog.
 */
package valrara.cms.base.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import valrara.cms.base.R;

@RunWith(RobolectricTestRunner.class)
public class WeeklyAdTest extends WeeklyAdServer {

    @Test
    public void homeStoreShowsFirstPageOfItsGroupsCircular() throws Exception {
        saveHomeStore("0042");
        // The G7 circular comes first and has three pages, so Page 1/2 below shows that the G42
        // circular was picked rather than the first in the list.
        serveCirculars(circular("other", time(-1), "G7", time(-1), day(1), 3), validCircular("weekly", 2));
        ShopToCookFlyer flyer = startFlyer();
        waitUntil(() -> imageWidth(flyer) == IMAGE_SIZE);
        assertEquals("Page 1/2", title(flyer));
        assertEquals(IMAGE_SIZE, imageWidth(flyer));
        // With a home store saved, the store selection menu item is expected to be hidden.
        assertFalse(((Toolbar) flyer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.selection_button).isVisible());
    }

    @Test
    public void circularsNotYetActiveOrEndedAreNotShown() throws Exception {
        saveHomeStore("42");
        // Same form as time(): active later today, so not yet active now.
        String lateTonight = day(0) + " 11:59 PM";
        // Each of the first four circulars breaks one date rule: active tomorrow, active later
        // tonight, group starting tomorrow, group ended yesterday; only weekly, with its 2 pages,
        // remains.
        serveCirculars(circular("tomorrow", time(1), "G42", time(-1), day(1), 1),
                circular("tonight", lateTonight, "G42", time(-1), day(1), 1),
                circular("groupLater", time(-1), "G42", time(1), day(2), 1),
                circular("ended", time(-3), "G42", time(-3), day(-1), 1),
                validCircular("weekly", 2));
        ShopToCookFlyer flyer = startFlyer();
        waitUntil(() -> title(flyer).startsWith("Page"));
        assertEquals("Page 1/2", title(flyer));
        // A saved home store should mean that no picker dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
