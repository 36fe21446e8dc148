/*
 * Downloads JSON arrays through plain URL streams and parses them with Gson into lists of the
 * given model class. The addresses come from string resources. Each weekly-ad fetch turns any
 * failure into a logged, empty list, while fetchStores lets an IOException reach its caller. Every
 * call blocks until the download and parse end.
 */
package valrara.cms.base.networks;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import valrara.cms.base.R;
import valrara.cms.base.models.ShopToCookCircular;
import valrara.cms.base.models.ShopToCookStore;
import valrara.cms.base.models.Stores;

/** Fetches JSON lists from the addresses in the settings. */
public class WebService {

    /** The weekly-ad circulars; an empty list when they can't be had. */
    public static List<ShopToCookCircular> fetchShopToCookCircular(Context context) {
        return fetchOrEmpty(context.getString(R.string.shoptocook_circular_url), ShopToCookCircular.class);
    }

    /** The weekly ad's store list; an empty list when it can't be had. */
    public static List<ShopToCookStore> fetchShopToCookStores(Context context) {
        return fetchOrEmpty(context.getString(R.string.shoptocook_store_url), ShopToCookStore.class);
    }

    /**
     * Unlike the weekly-ad fetches, this lets a failure reach the caller, which can then keep the
     * list it already stored.
     */
    public static List<Stores> fetchStores(Context context) throws IOException {
        return fetchList(context.getString(R.string.stores_url), Stores.class);
    }

    private static <T> List<T> fetchOrEmpty(String url, Class<T> type) {
        try {
            return fetchList(url, type);
        } catch (Exception e) {
            Log.e("WebService", "Fetch of " + url + " failed", e);
            return new ArrayList<>();
        }
    }

    private static <T> List<T> fetchList(String url, Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            // TypeToken builds List<type> at run time, because a Class alone can't carry the
            // element type. Gson gives null when the stream holds no JSON at all.
            List<T> list = new Gson().fromJson(reader, TypeToken.getParameterized(List.class, type).getType());
            if (list == null) {
                throw new IOException("Empty answer from " + url);
            }
            return list;
        }
    }
}
