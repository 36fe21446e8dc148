/*
 * Runs the weekly-ad screen once and reports where it ends up, as text. It saves the given home
 * store, calls startPicasso and starts the screen. Then it waits until the progress view is hidden
 * or a dialog is showing, and idles eight more rounds. Last, it prints the title, which of the
 * image, no-flyer and progress views are visible, the image's pixel size when a bitmap is shown,
 * and the visible texts of any showing dialog.
 */
package valrara.cms.base.views.activities;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import valrara.cms.base.R;

/**
 * The start: ShopToCookFlyer under Robolectric, its host here, against the stand-in in stubs/, with
 * the home store given as -DhomeStore (none when empty). Prints what the screen shows. README's start
 * command runs it; the tests don't.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlyer {

    @Test
    public void start() throws Exception {
        WeeklyAdServer.saveHomeStore(System.getProperty("homeStore", ""));
        WeeklyAdServer.startPicasso();
        ShopToCookFlyer flyer = WeeklyAdServer.startFlyer();
        // The wait ends on either outcome: the progress view hidden or a dialog up.
        WeeklyAdServer.waitUntil(() -> flyer.findViewById(R.id.stcProgress).getVisibility() != View.VISIBLE || dialog() != null);
        // The extra idle rounds let work queued after the first outcome run before anything is
        // printed.
        for (int round = 0; round < 8; round++) {
            WeeklyAdServer.idle();
        }
        System.out.println("Title: " + flyer.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.stcImageView, R.id.noFlyerView, R.id.stcProgress}) {
            if (flyer.findViewById(id).getVisibility() == View.VISIBLE) {
                System.out.println("Showing: " + flyer.getResources().getResourceEntryName(id));
            }
        }
        Drawable page = ((ImageView) flyer.findViewById(R.id.stcImageView)).getDrawable();
        // A size is printed only for a bitmap page, not for any other drawable.
        if (page instanceof BitmapDrawable) {
            System.out.println("Image: " + page.getIntrinsicWidth() + " x " + page.getIntrinsicHeight() + " pixels");
        }
        if (dialog() != null) {
            System.out.println("Dialog:");
            printTexts(dialog().getWindow().getDecorView());
        }
    }

    /**
     * The latest dialog counts only while it is showing, so one already dismissed is not printed.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Walks the view tree depth-first and skips hidden branches whole. Every non-empty TextView,
     * buttons included, is printed indented by two spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
