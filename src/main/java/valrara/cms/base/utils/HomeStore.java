/*
 * Reads the home store id from a private preferences file. An empty id, which is also the default
 * when nothing is saved, means there is no home store.
 */
package valrara.cms.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's home store, kept in the app's saved preferences. */
public class HomeStore {
    public static final String PREFERENCES = "home_store";
    public static final String STORE_ID = "store_id";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean haveHomeStore(Context context) {
        return !getHomeStoreID(context).isEmpty();
    }

    public static String getHomeStoreID(Context context) {
        return preferences(context).getString(STORE_ID, "");
    }
}
