/*
 * Checks that clicking the action bar's home item, which the drawer toggle handles, opens the
 * navigation drawer and that a second click closes it. slide steps the drawer's motion until each
 * state is reached.
 */
package valrara.cms.base.views.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrara.cms.base.R;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest extends WeeklyAdServer {

    /** Robolectric draws no frames, so this runs the drawer's slide as drawing would, until it is open or closed. */
    private static void slide(DrawerLayout drawer, boolean open) throws InterruptedException {
        // Each poll advances the slide one step, and waitUntil keeps polling until the drawer
        // reaches the wanted state.
        waitUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    @Test
    public void drawerToggleOpensAndClosesTheDrawer() throws Exception {
        ShopToCookFlyer flyer = startFlyer();
        DrawerLayout drawer = flyer.findViewById(R.id.drawer_layout);
        // android.R.id.home is the toggle's item, and the same click opens and then closes the
        // drawer.
        shadowOf(flyer).clickMenuItem(android.R.id.home);
        slide(drawer, true);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        shadowOf(flyer).clickMenuItem(android.R.id.home);
        slide(drawer, false);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }
}
