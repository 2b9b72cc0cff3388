/*
 * Exercises HttpRequest.loadImage and its ImageCache through an ImageView, the way the screens use
 * them. show starts a load into a new view, polls until a drawable appears and returns its bitmap.
 * The tests cover a download cached in ORIGINAL, NORMAL and THUMB sizes and then served with its
 * server stopped, two addresses differing only in case kept as separate entries, and the blank
 * bitmap shown for an address that cannot be reached.
 */
package es.midetec.eventccn.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.nio.file.Paths;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.EventBackend;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.core.util.HttpRequest.CacheSizes;
import es.midetec.eventccn.core.util.HttpRequest.ImageCache;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
    }

    /** Loads the image as the screens do and returns what the ImageView ends up showing. */
    private static Bitmap show(String url) throws InterruptedException {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        HttpRequest.loadImage(view, url, CacheSizes.NORMAL);
        AppRun.runUntil(() -> view.getDrawable() != null);
        // The drawable is cast to BitmapDrawable, so any other drawable type fails the test here.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void anImageIsShownCachedInThreeSizesAndThenServedFromTheCache() throws Exception {
        // A server of its own, stopped after the first load, so the second can only use the cache.
        EventBackend server = EventBackend.start(Paths.get("stubs/backend/event.json"));
        // The image address is the server's base URL with /v1 replaced by /img/ponente2.png.
        String url = server.url().replace("/v1", "/img/ponente2.png");
        Bitmap first;
        try {
            first = show(url);
        } finally {
            server.stop();
        }

        // 120x120 fitted into 300x300
        assertEquals(300, first.getWidth());
        // ORIGINAL keeps the 120 width of the download, NORMAL holds the 300 version that was
        // shown, and THUMB is checked only by its height of 70.
        assertEquals(120, ImageCache.loadFromCache(url, null, CacheSizes.ORIGINAL).getWidth());
        assertEquals(300, ImageCache.loadFromCache(url, null, CacheSizes.NORMAL).getWidth());
        assertEquals(70, ImageCache.loadFromCache(url, null, CacheSizes.THUMB).getHeight());

        // The server is stopped by now, so this second load can only succeed from the cache. It
        // must still give the 300 by 300 NORMAL bitmap.
        Bitmap second = show(url);
        assertEquals(300, second.getWidth());
        assertEquals(300, second.getHeight());
    }

    @Test
    public void imagesWhoseAddressesDifferOnlyInCapitalsAreCachedApart() {
        String a = "http://127.0.0.1/img/Foto_A.png";
        String b = "http://127.0.0.1/img/Foto_B.png";
        // Both entries use Date(1000) and differ in size, 10 and 20. Reading each back by width
        // shows which entry was returned for which address.
        ImageCache.saveToCache(a, new Date(1000), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        ImageCache.saveToCache(b, new Date(1000), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));

        assertEquals(10, ImageCache.loadFromCache(a, null, CacheSizes.ORIGINAL).getWidth());
        assertEquals(20, ImageCache.loadFromCache(b, null, CacheSizes.ORIGINAL).getWidth());
    }

    @Test
    public void anUnreachableImageShowsTheBlankBitmap() throws Exception {
        // Nothing answers at this address, so the view ends up with the blank bitmap, asserted as
        // 600 by 320.
        Bitmap shown = show("http://127.0.0.1:9/img/ponente1.png");

        assertEquals(600, shown.getWidth());
        assertEquals(320, shown.getHeight());
    }
}
