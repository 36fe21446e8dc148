/*
 * Keeps the store list in one SQLite table of three text columns. getDbHelper hands out one shared
 * helper per application context. replaceStores swaps the table's whole content in a single
 * transaction, and getAllStores reads it back in the order it was written. A change of schema
 * version drops and rebuilds the table, so the stored list is gone until the next replace.
 */
package valrara.cms.base.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import valrara.cms.base.models.Stores;

/** The app's database: the store list. */
public class SQLDbHelper extends SQLiteOpenHelper {
    /**
     * Shared by all callers; it is replaced only when a different application context turns up.
     */
    private static SQLDbHelper dbHelper;
    private final Context context;

    private SQLDbHelper(Context context) {
        super(context, "valrara.db", null, 1);
        this.context = context;
    }

    /** The one helper of the application that context belongs to. */
    public static synchronized SQLDbHelper getDbHelper(Context context) {
        Context application = context.getApplicationContext();
        // The comparison uses the application context, not the caller's own, so activities that
        // come and go share one helper instead of each making a new one.
        if (dbHelper == null || dbHelper.context != application) {
            dbHelper = new SQLDbHelper(application);
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stores (storeID TEXT, name TEXT, address TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS stores");
        onCreate(db);
    }

    public void replaceStores(List<Stores> stores) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all the inserts share one transaction. An exception partway leaves
        // setTransactionSuccessful uncalled, so endTransaction rolls back and the old list stays.
        db.beginTransaction();
        try {
            db.delete("stores", null, null);
            for (Stores store : stores) {
                ContentValues values = new ContentValues();
                values.put("storeID", store.storeID);
                values.put("name", store.name);
                values.put("address", store.address);
                db.insert("stores", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Stores> getAllStores() {
        List<Stores> stores = new ArrayList<>();
        // Ordering by rowid returns the rows as replaceStores inserted them, which is the order of
        // the list it was given.
        try (Cursor cursor = getReadableDatabase().query("stores", new String[]{"storeID", "name", "address"},
                null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                Stores store = new Stores();
                store.storeID = cursor.getString(0);
                store.name = cursor.getString(1);
                store.address = cursor.getString(2);
                stores.add(store);
            }
        }
        return stores;
    }
}
