/*
 * Tests the main menu: the auto-scrolling banner pager and its dot indicator, the screen each menu
 * item starts, the check that closes the menu as not original, push notification handling as seen
 * in static fields on WonderPush, and closing on pause when the build looks like an emulator.
 * LEGACY graphics mode is used so that ShadowCanvas records the circles the indicator draws. Each
 * test starts the app and loads the event, and tearDown waits for HttpRequest's pending tasks so
 * banner downloads do not outlast the test.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import com.wonderpush.sdk.WonderPush;

import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.util.AutoScrollViewPager;
import es.midetec.eventccn.core.util.HttpRequest;
import es.midetec.eventccn.core.widget.CirclePageIndicator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MenuActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
    }

    @After
    public void tearDown() throws Exception {
        // lets the banner images finish loading before the test's app goes
        AppRun.runUntil(HttpRequest.getPendingTasks()::isEmpty);
    }

    /**
     * Resolves a string resource through the application, so tests compare against the same text
     * the app shows.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Index of the dot the indicator fills. */
    private static int filledDot(CirclePageIndicator indicator) {
        // Lays the indicator out at 400 by 20, draws it on a bitmap canvas and scans the recorded
        // circles for the one painted with FILL; its index is the current page, and -1 comes back
        // when no dot is filled.
        indicator.layout(0, 0, 400, 20);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 20, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        int filled = -1;
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            if (drawn.getDrawnCircle(i).paint.getStyle() == Paint.Style.FILL) {
                // A second filled dot fails the test, because the indicator must mark exactly one
                // page.
                assertEquals(-1, filled);
                filled = i;
            }
        }
        return filled;
    }

    @Test
    public void theBannersTurnEveryThreeAndAHalfSecondsAndCycle() throws Exception {
        // two banners a page: the event's four make two pages
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // With two banners a page, the event's four banners give the pager two pages.
        AutoScrollViewPager pager = menu.findViewById(R.id.view_pager);
        CirclePageIndicator indicator = menu.findViewById(R.id.cicle_indicator);

        assertEquals(2, pager.getAdapter().getCount());
        // At 3.4 s the first page is still showing; 200 ms later, past 3.5 s, the pager and
        // indicator have both moved to page 1.
        AppRun.run(3400);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, filledDot(indicator));
        AppRun.run(200);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, filledDot(indicator));
        // Another 3.5 s wraps from the last page back to page 0, so the rotation cycles instead of
        // stopping.
        AppRun.run(3500);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, filledDot(indicator));
    }

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // items and screens are parallel arrays: item i must start screens[i].
        int[] items = {R.id.menu_agenda, R.id.menu_my_agenda, R.id.menu_altoparlanti, R.id.menu_espositori,
                R.id.menu_faqs, R.id.menu_sondaggio, R.id.menu_about};
        Class<?>[] screens = {AgendasActivity.class, DiaryChatsActivity.class, SpeakersActivity.class,
                SponsorsActivity.class, FaqsDetailActivity.class, SurveysActivity.class, InformacionActivity.class};

        for (int i = 0; i < items.length; i++) {
            // performClick returns true only when a click listener is attached, so every item must
            // have one.
            assertTrue(menu.findViewById(items[i]).performClick());
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only my agenda passes an agenda type, Custom, in agendatype_param.
            if (items[i] == R.id.menu_my_agenda) {
                assertEquals(Configuration.AgendaType.Custom, next.getSerializableExtra("agendatype_param"));
            }
        }
        // Opening screens never finishes the menu.
        assertFalse(menu.isFinishing());
    }

    @Test
    public void theMenuClosesAsNotOriginalOnceItsSecurityLoadAnswers() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        // The menu is still open after 1.5 s; it finishes only when the security load answers, and
        // it shows the app_no_original toast.
        AppRun.run(1500);
        assertFalse(menu.isFinishing());
        AppRun.runUntil(menu::isFinishing);
        assertEquals(text(R.string.app_no_original), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNotificationOpensItsMessageInsteadOfSubscribing() throws Exception {
        // Resets the static flags so that only this test's calls can set them.
        WonderPush.initializerCalled = false;
        WonderPush.subscribedToNotifications = false;
        // The notification extras carry the title and text that BeaconMessageActivity shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("Notification", "1")
                .putExtra("tituloTienda", "Cambio de sala")
                .putExtra("mensajeTienda", "La clausura pasa a la Sala Taller.");

        Robolectric.buildActivity(MenuActivity.class, intent).setup();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BeaconMessageActivity.class.getName(), next.getComponent().getClassName());
        BeaconMessageActivity message = Robolectric.buildActivity(BeaconMessageActivity.class, next).setup().get();
        assertEquals("Cambio de sala", ((TextView) message.findViewById(R.id.titulo_tienda)).getText().toString());
        assertEquals("La clausura pasa a la Sala Taller.", ((TextView) message.findViewById(R.id.mensaje_tienda)).getText().toString());
        // When a notification is opened, the menu does not subscribe.
        assertFalse(WonderPush.subscribedToNotifications);
    }

    @Test
    public void withoutANotificationItSubscribesThroughTheAppsInitializer() throws Exception {
        WonderPush.initializerCalled = false;
        WonderPush.subscribedToNotifications = false;
        WonderPush.clientId = null;
        WonderPush.clientSecret = null;
        // A leftover user id lets the test check that the initializer clears it to null.
        WonderPush.userId = "usuario-anterior";

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        assertTrue(WonderPush.initializerCalled);
        // what WonderPushAppInitializer hands the SDK: no user, the app's client id and secret
        assertNull(WonderPush.userId);
        // The client id and secret must equal the values Configuration decodes.
        assertEquals(Configuration.decodeCi(), WonderPush.clientId);
        assertEquals(Configuration.decodeCs(), WonderPush.clientSecret);
        assertTrue(WonderPush.subscribedToNotifications);
        // Without notification extras, no other activity is started.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void onAnEmulatorTheMenuClosesWhenPaused() throws Exception {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        // On the normal build, a pause and resume leave the menu open.
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());

        // Once the build fingerprint reads like an emulator image, the next pause finishes the
        // menu and shows the load_error_emuled toast.
        ShadowBuild.setFingerprint("google/sdk_gphone64_x86_64/emu64xa:14/UE1A/1:user/release-keys");
        controller.pause();

        assertTrue(controller.get().isFinishing());
        assertEquals(text(R.string.load_error_emuled), ShadowToast.getTextOfLatestToast());
    }
}
