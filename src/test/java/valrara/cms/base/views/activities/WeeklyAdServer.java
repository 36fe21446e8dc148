/*
 * Before each test, starts a JDK HttpServer that answers from the served map, sends a black 400 by
 * 400 PNG for any /pages/ path and returns 404 for anything else; the server stops after the test.
 * Subclasses add /stores.json and /circulars.json entries, may save a home store, then start
 * ShopToCookFlyer and poll with waitUntil until the screen reaches the expected state. The
 * circular builders write dates relative to now, so the same data stays active or ended whatever
 * day the tests run.
 */
package valrara.cms.base.views.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import valrara.cms.base.R;
import valrara.cms.base.utils.HomeStore;

/** Serves a test's weekly-ad data on localhost:8642, where the settings point. */
public abstract class WeeklyAdServer {
    protected static final int IMAGE_SIZE = 400;
    protected final Map<String, String> served = new HashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Maps store numbers to circular groups, 42 to G42 and 7 to G7; the tests expect a store
        // ID of 0042 to reach G42 as well.
        served.put("/adstores.json", """
                [{"storeNumber":"42","circularGroupID":"G42","singleCircularFlag":"0"},
                {"storeNumber":"7","circularGroupID":"G7","singleCircularFlag":"0"}]""");
        // The PNG is encoded once per test and its bytes are reused for every page request, so
        // each page image decodes to IMAGE_SIZE pixels wide.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Page images bypass served, so any /pages/ path returns the PNG whatever its file
            // name.
            byte[] body = path.startsWith("/pages/") ? png.toByteArray() : served.getOrDefault(path, "").getBytes();
            // An empty body marks an unknown path, which gets status 404 with length -1, meaning
            // no body follows; the write of zero bytes then adds nothing.
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        startPicasso();
    }

    @After
    public void stopServer() {
        // A zero delay frees port 8642 at once for the next test's server.
        server.stop(0);
    }

    /** The host's part: on a device, Picasso's merged manifest starts its provider. */
    protected static void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    protected void serveCirculars(String... circulars) {
        // Replaces any earlier list; called with no arguments, it serves an empty array rather
        // than a 404.
        served.put("/circulars.json", "[" + String.join(",", circulars) + "]");
    }

    /** A circular of one store group whose pages each hold one item at (100, 100), 50 by 50 image pixels. */
    protected static String circular(String id, String activeDate, String groupId, String groupActiveDate, String terminationDate, int pages) {
        List<String> pageList = new ArrayList<>();
        List<String> groupPages = new ArrayList<>();
        for (int page = 1; page <= pages; page++) {
            // For id weekly and page 2, this gives page_id weekly2, image_full p2.png and title
            // weekly item 2; %2$d reuses the page number.
            pageList.add("""
                    {"page_id":"%s%d","image_full":"p%2$d.png","items":[{"x":"100","y":"100","width":"50","height":"50",\
                    "title":"%1$s item %2$d"}]}""".formatted(id, page));
            groupPages.add("{\"page_id\":\"%s%d\"}".formatted(id, page));
        }
        // Explicit indexes don't advance the plain %s count, so after the title, for example
        // weekly of G42, the next three plain %s take groupActiveDate, terminationDate and the
        // group page list.
        return """
                {"circular_id":"%s","active_date":"%s","pages":[%s],"groups":[{"group_id":"%s","title":"%1$s of %4$s",\
                "active_date":"%s","termination_date":"%s","group_pages":[%s]}]}""".formatted(id, activeDate,
                String.join(",", pageList), groupId, groupActiveDate, terminationDate, String.join(",", groupPages));
    }

    /** A circular of group G42, valid from yesterday through tomorrow. */
    protected static String validCircular(String id, int pages) {
        // The group's active date is yesterday as well, so both the circular and its group have
        // already started.
        return circular(id, time(-1), "G42", time(-1), day(1), pages);
    }

    /** Now plus days, as an active date. */
    protected static String time(int days) {
        // Twelve-hour clock with an AM or PM marker in US form, the same form WeeklyAdTest builds
        // by hand for late tonight.
        return LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US));
    }

    /** Today plus days, as a termination date. */
    protected static String day(int days) {
        // Date only, with no time of day, the form used for group termination dates.
        return LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }

    protected static void saveHomeStore(String storeID) {
        // commit writes synchronously, so the store is saved before any activity started
        // afterwards reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(HomeStore.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(HomeStore.STORE_ID, storeID).commit();
    }

    protected static ShopToCookFlyer startFlyer() {
        // setup takes the activity through create, start and resume before returning it, so its
        // network work may already be under way.
        return Robolectric.buildActivity(ShopToCookFlyer.class).setup().get();
    }

    protected static String title(ShopToCookFlyer flyer) {
        // String.valueOf turns a null title into the text null, so startsWith checks don't throw
        // while nothing is loaded.
        return String.valueOf(flyer.getSupportActionBar().getTitle());
    }

    protected static int imageWidth(ShopToCookFlyer flyer) {
        Drawable drawable = ((ImageView) flyer.findViewById(R.id.stcImageView)).getDrawable();
        // Returns 0 until a bitmap drawable is set, so waiting for IMAGE_SIZE means waiting for
        // the served page image to load.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    /** Runs the main looper, with background work going on, until done or for twelve seconds. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Returns quietly when the rounds run out, leaving the caller's assertion to report the
        // failure.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            idle();
        }
    }

    protected static void idle() throws InterruptedException {
        // Advances the paused main looper's clock by 250 ms, running the tasks that fall due, then
        // sleeps 50 ms of real time so the HTTP server and background threads can make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Thread.sleep(50);
    }
}
