package valrara.cms.base.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class Utils {

    /** Puts the title on the activity's action bar, where setTitle later replaces it. */
    public static void setCustomFontTitle(Context context, AppCompatActivity activity, String title) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
        }
    }
}
