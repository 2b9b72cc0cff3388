/*
 * Starts NotificationsService with a given intent and reads what Robolectric's shadow
 * NotificationManager recorded. A store message, given as the tituloTienda and mensajeTienda
 * extras, must produce one notification. Its content intent must reopen SplashActivity with a true
 * Notification extra and both extras. An intent without the message must post nothing.
 */
package es.midetec.eventccn.intentservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationsServiceTest {

    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void start(Intent intent) {
        // create() followed by startCommand with flags 0 and start id 1 runs the service's start
        // path once for the given intent.
        Robolectric.buildService(NotificationsService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aStoreMessageIsNotifiedAndOpensTheSplashWithIt() {
        start(new Intent().putExtra("tituloTienda", "Café gratis").putExtra("mensajeTienda", "Pasa por el vestíbulo"));

        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Café gratis", shadowOf(notification).getContentTitle());
        assertEquals("Pasa por el vestíbulo", shadowOf(notification).getContentText());
        // getSavedIntent gives the intent held inside the PendingIntent, so its target and extras
        // can be checked.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("Notification", false));
        assertEquals("Café gratis", open.getStringExtra("tituloTienda"));
        assertEquals("Pasa por el vestíbulo", open.getStringExtra("mensajeTienda"));
    }

    @Test
    public void withoutAMessageNothingIsNotified() {
        start(new Intent());

        assertEquals(0, shadowOf(notifications).size());
    }
}
