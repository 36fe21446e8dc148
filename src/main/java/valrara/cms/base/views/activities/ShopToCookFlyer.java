/*
 * Shows a store's weekly flyer one page image at a time, with tappable product areas and swipe or
 * menu paging. The home store ID comes from saved settings or, if none is saved, from a
 * store-picker dialog; either path starts ShopToCookFetchAd. That task fetches circulars and
 * stores off the UI thread and keeps the circulars that fit the store's group and dates. It fills
 * pageListing and groupListing keyed by circular ID and picks currentCircularID. Its onPostExecute
 * then either opens the circular picker or calls loadPage, which sets pageList and the flyer dates
 * that the tap handler reads, so the maps must be filled before any page is loaded.
 */
package valrara.cms.base.views.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import valrara.cms.base.R;
import valrara.cms.base.adapters.RegistrationStoresAdapter;
import valrara.cms.base.adapters.STCFlyerListAdapter;
import valrara.cms.base.databases.SQLDbHelper;
import valrara.cms.base.databinding.RegisterStoreSelectionBinding;
import valrara.cms.base.models.ShopToCookCircular;
import valrara.cms.base.models.ShopToCookGroupPages;
import valrara.cms.base.models.ShopToCookGroups;
import valrara.cms.base.models.ShopToCookItem;
import valrara.cms.base.models.ShopToCookPages;
import valrara.cms.base.models.ShopToCookStore;
import valrara.cms.base.models.Stores;
import valrara.cms.base.networks.WebService;
import valrara.cms.base.networks.callbacks.GenericListCallback;
import valrara.cms.base.repositories.StoreRepository;
import valrara.cms.base.utils.HomeStore;
import valrara.cms.base.utils.Utils;
import valrara.cms.base.views.widgets.NavigationDrawer;
import valrara.cms.base.views.widgets.TouchImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ShopToCookFlyer extends AppCompatActivity {
    private NavigationDrawer NavDrawer;
    /**
     * Zero-based index into the page list of the current circular; the title shows it plus one,
     * and the paging methods wrap it at both ends.
     */
    private int currentPage = 0;
    private TouchImageView image;
    /**
     * Set by loadPage to the pages of the current circular; the touch handler reads the current
     * page's item rectangles from it.
     */
    private List<ShopToCookPages> pageList;
    private List<ShopToCookCircular> circularList;
    /**
     * Key into pageListing and groupListing; set to the first valid circular by the fetch task, or
     * by a pick in the selection dialog.
     */
    private String currentCircularID = "";
    /**
     * Circular ID to the pages to show; its size decides whether the selection dialog and menu
     * button appear. The fetch task only adds to it, so onResume clears it before refetching.
     */
    private HashMap<String, List<ShopToCookPages>> pageListing;
    /**
     * Flyer date range copied onto a tapped item before the detail screen opens. With grouping it
     * comes from the group in loadPage; with grouping ignored it comes from the circular picked in
     * the selection dialog.
     */
    private String fromDate, toDate;
    /**
     * Circular ID to the store group it matched, used by loadPage for the active and termination
     * dates.
     */
    private HashMap<String, ShopToCookGroups> groupListing;
    private String currentHomeStoreID;
    private GestureDetector gestureDetector;
    /**
     * Finger X recorded on ACTION_DOWN and compared with the ACTION_UP position to detect a swipe.
     */
    private float initialX;
    /**
     * Circular group ID of the home store, taken from the store list; reset to empty on each
     * fetch.
     */
    private String circularID = "";
    /**
     * When true, every group of every circular matches, whatever its group ID.
     */
    private Boolean singleCircularFlag = false;
    /**
     * Store chosen in the dialog when no home store is saved; its ID becomes currentHomeStoreID
     * for this session.
     */
    private Stores sessionHomeStore = null;
    /**
     * Kept in a field because Picasso holds Target objects only weakly, so a target held only by a
     * local could be collected before the bitmap arrives.
     */
    private Target target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stc_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            Utils.setCustomFontTitle(getApplicationContext(), this, getString(R.string.weekly_ad_title));
        }

        NavDrawer = new NavigationDrawer(getApplication(), this, findViewById(R.id.drawer_layout));

        image = findViewById(R.id.stcImageView);
        pageListing = new HashMap<>();
        groupListing = new HashMap<>();

        // Without a saved home store, nothing is fetched until the user picks a store from a
        // dialog that cannot be cancelled.
        if (!HomeStore.haveHomeStore(getApplicationContext())) {
            // dialogue for store selection
            StoreRepository.INSTANCE.invoke(getApplication()).loadStores(new GenericListCallback() {
                @Override
                public <T> void handleListResponse(List<T> data, String error) {
                    // Views and dialogs must be touched on the UI thread. The data and error
                    // arguments are not used; the stores are read back from the local database
                    // instead. If the database holds no stores, no dialog opens and no fetch
                    // starts.
                    runOnUiThread(() -> {
                        final SQLDbHelper dbhelper = SQLDbHelper.getDbHelper(getApplicationContext());
                        if (!dbhelper.getAllStores().isEmpty()) {
                            List<Stores> allstores = dbhelper.getAllStores();
                            String headerTitle = getResources().getString(R.string.store_selection_req);
                            String headerMsg = getResources().getString(R.string.store_selc_det);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShopToCookFlyer.this);
                            builder.setTitle(headerTitle);
                            builder.setMessage(headerMsg);
                            builder.setCancelable(false);
                            RegisterStoreSelectionBinding storeDialogBinding = RegisterStoreSelectionBinding.inflate(getLayoutInflater());
                            RegistrationStoresAdapter registrationStoresAdapter = new RegistrationStoresAdapter(getApplicationContext(), allstores);
                            storeDialogBinding.storeSelectionList.setAdapter(registrationStoresAdapter);

                            builder.setView(storeDialogBinding.getRoot());
                            AlertDialog storeDialog = builder.create();
                            storeDialogBinding.storeSelectionList.setOnItemClickListener((parent, view, position, id) -> {
                                // The picked store's ID drives the fetch that starts next, before
                                // the dialog closes.
                                sessionHomeStore = ((RegistrationStoresAdapter) parent.getAdapter()).getItem(position);
                                currentHomeStoreID = sessionHomeStore.getStoreID();
                                new ShopToCookFetchAd().execute();
                                storeDialog.dismiss();
                            });
                            storeDialog.show();
                        }
                    });
                }
            });
        } else {
            currentHomeStoreID = HomeStore.getHomeStoreID(getApplicationContext());
            new ShopToCookFetchAd().execute();
        }

        // With SingleTapConfirm, onTouchEvent returns true only on the ACTION_UP that ends a
        // single tap, so the branch below runs for taps and the else branch handles swipes.
        gestureDetector = new GestureDetector(this, new SingleTapConfirm());
        image.setOnTouchListener((v, event) -> {
            if (gestureDetector.onTouchEvent(event)) {
                // Item x, y, width and height are integer strings in image pixels. The tap's raw
                // screen position minus the view's screen location gives view coordinates. For
                // example, a view at screen (0,200) and a raw tap at (300,500) give imgX 300 and
                // imgY 300, which isBetweenX/Y then test against the scaled item rectangle.
                for (ShopToCookItem sItem : pageList.get(currentPage).items) {
                    int[] mImageViewLocationOnScreen = new int[2];
                    v.getLocationOnScreen(mImageViewLocationOnScreen);
                    int x = Integer.parseInt(sItem.x);
                    int x1 = Integer.parseInt(sItem.x) + Integer.parseInt(sItem.width);
                    int y = Integer.parseInt(sItem.y);
                    int y1 = Integer.parseInt(sItem.y) + Integer.parseInt(sItem.height);
                    float imgX = event.getRawX() - mImageViewLocationOnScreen[0];
                    float imgY = event.getRawY() - mImageViewLocationOnScreen[1];
                    if (isBetweenX(imgX, x, x1) && isBetweenY(imgY, y, y1)) {
                        Intent intent = new Intent(getApplicationContext(), WeeklyAdSTCDetail.class);
                        // The current flyer dates travel with the item in the intent extra, so the
                        // detail screen gets them together with the item.
                        sItem.fromDate = fromDate;
                        sItem.toDate = toDate;
                        intent.putExtra("stcItem", sItem);
                        intent.putExtra("source", "ad");
                        startActivity(intent);
                    }
                }
                // Consuming the tap keeps it from reaching the image view's own handling.
                return true;
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        initialX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float finalX = event.getX();
                        // The swipe threshold is 500 view pixels. For example, down at 900 and up
                        // at 300: 900 > 800, so the next page shows (finger moved left). Down at
                        // 100 and up at 700: 100 < 200, so the previous page shows.
                        if (initialX > finalX + 500) {
                            nextImage();
                        } else if (initialX < finalX - 500) {
                            previousImage();
                        }
                        break;
                }
            }
            // Returning false lets TouchImageView's own touch handling (zoom and pan) still
            // receive the event.
            return false;
        });

        View noFlyer = findViewById(R.id.noFlyerView);

        // The no-flyer view acts as a retry: it reopens the picker if circulars are loaded,
        // otherwise it fetches again.
        noFlyer.setOnClickListener(v -> {
            if (!pageListing.isEmpty()) {
                launchCircularSelection();
            } else {
                new ShopToCookFetchAd().execute();
            }
        });

    }

    protected void onResume() {
        super.onResume();
        // Resource flags are compared as the string "1"; with this one set, the drawer is rebuilt
        // on every resume.
        if (getString(R.string.dynamic_nav_drawer).equals("1")) {
            NavDrawer = new NavigationDrawer(getApplication(), this, findViewById(R.id.drawer_layout));
        }
        if (HomeStore.haveHomeStore(getApplicationContext()) && !getString(R.string.single_store).equals("1")) {
            // this needs to be called in case the user changes their store
            if (!HomeStore.getHomeStoreID(getApplicationContext()).equals(currentHomeStoreID)) {
                image.setImageDrawable(null);
                Utils.setCustomFontTitle(getApplicationContext(), this, getString(R.string.weekly_ad_title));
                // Maps and page index are reset first, since the fetch task adds to the maps
                // without clearing them, and pages of the old store would otherwise remain.
                pageListing.clear();
                groupListing.clear();
                currentPage = 0;
                currentHomeStoreID = HomeStore.getHomeStoreID(getApplicationContext());
                new ShopToCookFetchAd().execute();
            }
        }

    }

    /**
     * Maps an item's left and right edges from image pixels to view pixels with the image matrix,
     * as pixel * scale + translation. For example, left 100 and right 300 at scale 0.5 with transX
     * 20 give 70..170, so a tap at x 150 is inside. Both bounds are inclusive.
     */
    protected boolean isBetweenX(float value, float left, float right) {
        final float values[] = new float[9];
        image.getImageMatrix().getValues(values);

        final float scale = values[Matrix.MSCALE_X];
        final float transX = values[Matrix.MTRANS_X];

        float start = left * scale + transX;
        float end = right * scale + transX;

        return value <= end && value >= start;
    }

    /**
     * Same mapping on the Y axis. For example, top 400 and bottom 600 at scale 0.5 with transY -50
     * give 150..250, so a tap at y 200 is inside.
     */
    protected boolean isBetweenY(float value, float top, float bottom) {
        final float values[] = new float[9];
        image.getImageMatrix().getValues(values);

        final float scale = values[Matrix.MSCALE_Y];
        final float transY = values[Matrix.MTRANS_Y];

        float start = top * scale + transY;
        float end = bottom * scale + transY;

        return value <= end && value >= start;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.stc_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.selection_button);
        try {
            // The selection button shows only when more than one circular has pages; onPostExecute
            // calls invalidateOptionsMenu so this runs again after a fetch.
            item.setVisible(pageListing.size() > 1);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return true;
    }

    /**
     * Steps back and wraps to the last page. With 3 pages at page 0, the index goes to -1 and then
     * to 2. If the current circular has no list, the exception is caught and the index resets to 0
     * without a load.
     */
    private void previousImage() {
        image.setImageDrawable(null);
        currentPage--;
        try {
            if (currentPage < 0) {
                currentPage = pageListing.get(currentCircularID).size() - 1;
            }
            loadPage(currentPage);
        } catch (Exception e) {
            e.printStackTrace();
            currentPage = 0;
        }
    }

    /**
     * Steps forward and wraps to the first page. With 3 pages at page 2, the index goes to 3 and
     * then to 0. On an exception it resets to 0 and loads again; loadPage returns early when there
     * is no list.
     */
    private void nextImage() {
        image.setImageDrawable(null);
        try {
            currentPage++;
            if (currentPage >= pageListing.get(currentCircularID).size()) {
                currentPage = 0;
            }
            loadPage(currentPage);
        } catch (Exception e) {
            e.printStackTrace();
            currentPage = 0;
            loadPage(currentPage);
        }
    }

    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean result = true;
        // The drawer toggle gets the item first, so the home button opens the drawer rather than
        // paging.
        if (NavDrawer.mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.back_arrow) {
            previousImage();
        } else if (id == R.id.forward_arrow) {
            nextImage();
        } else if (id == R.id.selection_button) {
            launchCircularSelection();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void loadPage(int page) {
        findViewById(R.id.stcImageView).setVisibility(View.VISIBLE);

        // A circular ID without pages (for example, an empty ID before any fetch) leaves the view
        // blank.
        pageList = pageListing.get(currentCircularID);

        if (pageList == null) {
            return;
        }

        if (!pageList.isEmpty()) {
            String path = pageList.get(page).image_full;

            // Any path without "http" somewhere in it is treated as relative and gets the
            // configured flyer image base URL prepended.
            if (!path.contains("http")) {
                path = getResources().getString(R.string.shoptocook_flyer_image_url) + path;
            }

            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    image.setImageBitmap(bitmap);
                    // After the bitmap arrives, the view zooms to half its maximum at focus 0,0,
                    // the top-left corner; while loading, the placeholder shows at minimum zoom.
                    image.setZoom(image.getMaxZoom() / 2, 0, 0);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    image.setZoom(image.getMinZoom());
                    image.setImageDrawable(placeHolderDrawable);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Log.e("Bitmap download failed", "");
                }
            };

            // Only spaces are percent-encoded in the URL; the logo drawable serves as both
            // placeholder and error image.
            Picasso.get()
                    .load(path.replace(" ", "%20"))
                    .placeholder(getApplicationContext().getResources().getDrawable(R.drawable.logo))
                    .error(getApplicationContext().getResources().getDrawable(R.drawable.logo))
                    .into(target);

            // The title uses the currentPage field, not the page argument; every caller passes
            // currentPage, so they match. For example, index 1 of 5 pages shows the page label
            // followed by "2/5".
            getSupportActionBar().setTitle(getString(R.string.page) + " " + (currentPage + 1) + "/" + pageList.size());

            // Only when grouping is used does the matched group supply the dates; when grouping is
            // ignored the selection dialog sets them.
            if (getString(R.string.shoptocook_ignore_grouping).equals("0")) {
                fromDate = groupListing.get(currentCircularID).active_date;
                toDate = groupListing.get(currentCircularID).termination_date;
            }

        }
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer toggle once the activity's saved state has been restored.
        NavDrawer.mDrawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NavDrawer.mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Hides the no-flyer view while the dialog is open; cancelling shows it again so the user can
     * reopen the picker by tapping it.
     */
    private void launchCircularSelection() {
        findViewById(R.id.noFlyerView).setVisibility(View.GONE);
        final Dialog selectionDialog = new Dialog(this);
        selectionDialog.setContentView(R.layout.stc_flyer_selection);
        selectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                findViewById(R.id.noFlyerView).setVisibility(View.VISIBLE);
            }
        });
        ((ListView) selectionDialog.findViewById(R.id.stcFlyerList))
                .setAdapter(new STCFlyerListAdapter(getApplicationContext(), circularList));
        ((ListView) selectionDialog.findViewById(R.id.stcFlyerList))
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        currentPage = 0;
                        image.setImageDrawable(null);
                        // The position indexes circularList, the same filtered list the adapter
                        // was given, so the row and the circular agree.
                        currentCircularID = circularList.get(position).circular_id;
                        if (getString(R.string.shoptocook_ignore_grouping).equals("1")) {
                            fromDate = circularList.get(position).fromDate;
                            toDate = circularList.get(position).toDate;
                        }
                        loadPage(currentPage);
                        selectionDialog.dismiss();
                    }
                });
        selectionDialog.show();
    }

    private class ShopToCookFetchAd extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // A spinner shows while the image and the no-flyer view are hidden; only a successful
            // result hides the spinner again.
            findViewById(R.id.stcProgress).setVisibility(View.VISIBLE);
            findViewById(R.id.noFlyerView).setVisibility(View.GONE);
            findViewById(R.id.stcImageView).setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Runs on the background thread, so the blocking web calls stay off the UI thread.
            circularList = WebService.fetchShopToCookCircular(getApplicationContext());

            // When future ads are off, circulars whose active_date (month/day/year with 12-hour
            // time) is after now are dropped; a date that fails to parse leaves the circular in.
            if (getString(R.string.shoptocook_show_future_ads).equals("0")) {
                Calendar cal = Calendar.getInstance(Locale.US);
                Date current = cal.getTime();
                DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                for (Iterator<ShopToCookCircular> circularIterator = circularList.iterator(); circularIterator.hasNext(); ) {
                    ShopToCookCircular cc = circularIterator.next();
                    try {
                        Date active = formatter.parse(cc.active_date);
                        if (current.before(active)) {
                            circularIterator.remove();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            List<ShopToCookStore> storeList = WebService.fetchShopToCookStores(getApplicationContext());
            circularID = "";
            singleCircularFlag = false;

            for (ShopToCookStore s : storeList) {
                // Leading zeros are stripped from the home store ID before comparing, but a lone
                // zero is kept: "0042" becomes "42" and "000" becomes "0". The first matching
                // store wins.
                if (!s.storeNumber.equals(currentHomeStoreID.replaceFirst("^0+(?!$)", ""))) {
                    continue;
                }
                circularID = s.circularGroupID;
                if (s.singleCircularFlag.equals("1")) {
                    singleCircularFlag = true;
                }
                break;
            }

            // With zero or one store listed, every circular's groups count as matching.
            if (storeList.isEmpty() || storeList.size() == 1) {
                singleCircularFlag = true;
            }

            // Starts as a copy of all circulars; entries are removed as circulars fail the group
            // or date checks. If no group ID was found and the single flag is off, it stays empty
            // and nothing is shown.
            List<ShopToCookCircular> validCircular = new ArrayList<>();

            if (!circularList.isEmpty()) {
                if (singleCircularFlag || !circularID.isEmpty()) {
                    validCircular.addAll(circularList);
                    for (int i = 0; i < circularList.size(); i++) {
                        if (!getString(R.string.shoptocook_ignore_grouping).equals("1")) {
                            boolean isValid = false;
                            // Groups are scanned in order. A matching group with pages and valid
                            // dates records its pages and stops the scan. A matching group that
                            // fails removes the circular from validCircular, and the scan goes on
                            // to later groups.
                            for (ShopToCookGroups g : circularList.get(i).groups) {
                                boolean dateValid = false;
                                List<ShopToCookPages> validPages = new ArrayList<>();
                                if (g.group_id.equals(circularID) || singleCircularFlag) {
                                    isValid = true;
                                    // The matched group's title and dates are copied onto the
                                    // circular, so the date checks below and the selection list
                                    // read them; a later matching group overwrites them.
                                    circularList.get(i).group_title = g.title;
                                    circularList.get(i).fromDate = g.active_date;
                                    circularList.get(i).toDate = g.termination_date;
                                    try {
                                        Date expirationDate;
                                        Date activeTime;
                                        Date today;
                                        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                                        DateFormat formatterActiveTime = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.US);
                                        // The termination date is parsed as a date only and moved
                                        // to 23:59 that day, so an ad stays valid through its last
                                        // day. The active date is parsed with its time. If either
                                        // fails to parse, dateValid stays false and the circular
                                        // is removed.
                                        expirationDate = formatter.parse(circularList.get(i).toDate);
                                        expirationDate.setHours(23);
                                        expirationDate.setMinutes(59);
                                        activeTime = formatterActiveTime.parse(circularList.get(i).fromDate);
                                        today = new Date();
                                        // check if we show future ads
                                        if (getString(R.string.shoptocook_show_future_ads).equals("1")) {
                                            // With future ads allowed, only expiry matters;
                                            // otherwise now must fall between the active time and
                                            // the end of the termination day.
                                            if (today.before(expirationDate)) {
                                                dateValid = true;
                                            }
                                        } else {
                                            if (today.after(activeTime) && today.before(expirationDate)) {
                                                dateValid = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The group is recorded before the page and date checks, so a
                                    // rejected circular still has an entry here.
                                    groupListing.put(circularList.get(i).circular_id, g);

                                    if (g.group_pages.isEmpty() || !dateValid) {
                                        for (Iterator<ShopToCookCircular> iterator = validCircular.iterator(); iterator.hasNext(); ) {
                                            ShopToCookCircular v = iterator.next();
                                            if (v.circular_id.equals(circularList.get(i).circular_id)) {
                                                iterator.remove();
                                            }
                                        }
                                    } else {
                                        // Pages follow the order of the group's page list and are
                                        // matched to the circular's pages by page_id; a page ID
                                        // listed twice in the group adds that page twice.
                                        for (ShopToCookGroupPages pg : g.group_pages) {
                                            for (ShopToCookPages cp : circularList.get(i).pages) {
                                                if (cp.page_id.equals(pg.page_id)) {
                                                    validPages.add(cp);
                                                }
                                            }
                                        }
                                        pageListing.put(circularList.get(i).circular_id, validPages);
                                        break;
                                    }
                                }
                            }
                            if (!isValid) {
                                for (Iterator<ShopToCookCircular> iterator = validCircular.iterator(); iterator.hasNext(); ) {
                                    ShopToCookCircular v = iterator.next();
                                    if (v.circular_id.equals(circularList.get(i).circular_id)) {
                                        iterator.remove();
                                    }
                                }
                            }
                        } else {
                            // With grouping ignored, every circular keeps all its pages, and only
                            // the earlier future-ad filter applies.
                            pageListing.put(circularList.get(i).circular_id, circularList.get(i).pages);
                        }
                    }
                }
            }

            // The filtered list replaces the fetched one, and the selection dialog's adapter and
            // click handler use it.
            circularList = validCircular;

            if (!circularList.isEmpty()) {
                try {
                    // The first valid circular is the default; when there are several, the
                    // selection dialog picks another.
                    currentCircularID = circularList.get(0).circular_id;
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(Void v) {
            // One circular with pages loads it directly; more than one opens the picker first.
            if (pageListing.size() > 0) {
                findViewById(R.id.stcProgress).setVisibility(View.GONE);
                if (pageListing.size() > 1) {
                    launchCircularSelection();
                } else {
                    loadPage(currentPage);
                }
                invalidateOptionsMenu();
            } else {
                try {
                    // With no flyers, a non-cancelable dialog shows, and its OK button closes the
                    // activity.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ShopToCookFlyer.this);
                    builder.setTitle(getString(R.string.shop_to_cook_no_flyers));
                    builder.setMessage(getString(R.string.shop_to_cook_no_flyers_long));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> finish());
                    android.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returning true from onSingleTapUp makes GestureDetector.onTouchEvent return true for the
     * ACTION_UP of a single tap, which the image's touch listener uses as its tap signal.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

}
