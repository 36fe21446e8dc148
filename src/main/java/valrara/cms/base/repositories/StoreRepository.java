package valrara.cms.base.repositories;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import valrara.cms.base.databases.SQLDbHelper;
import valrara.cms.base.models.Stores;
import valrara.cms.base.networks.WebService;
import valrara.cms.base.networks.callbacks.GenericListCallback;

/** The app's store list: fetched from the web service and kept in the database. */
public enum StoreRepository {
    INSTANCE;

    private Application application;

    public StoreRepository invoke(Application application) {
        this.application = application;
        return this;
    }

    /**
     * Fetches the store list and saves it in place of the stored one, off the main thread. The
     * callback gets the stores, or the error when the fetch failed (the stored list then stays).
     */
    public void loadStores(GenericListCallback callback) {
        new Thread(() -> {
            List<Stores> stores;
            try {
                stores = WebService.fetchStores(application);
            } catch (Exception e) {
                callback.handleListResponse(new ArrayList<Stores>(), e.toString());
                return;
            }
            SQLDbHelper.getDbHelper(application).replaceStores(stores);
            callback.handleListResponse(stores, null);
        }).start();
    }
}
