package es.midetec.eventccn.intentservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import es.midetec.eventccn.App;
import es.midetec.eventccn.activity.SplashActivity;

/**
 * Posts the store message notification. Tapping it opens SplashActivity with the "Notification",
 * "tituloTienda" and "mensajeTienda" extras, which SplashActivity forwards to MenuActivity and
 * MenuActivity turns into BeaconMessageActivity. Started without those extras (as App.onCreate
 * does) it does nothing.
 */
public class NotificationsService extends Service {

    public static final String CHANNEL_ID = "eventccn_notifications";
    /* A single id, so a newer message replaces the one shown. */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Either extra alone is enough. The missing one reaches the notification as a null title
        // or text.
        if (intent != null && (intent.hasExtra("tituloTienda") || intent.hasExtra("mensajeTienda"))) {
            showNotification(intent.getStringExtra("tituloTienda"), intent.getStringExtra("mensajeTienda"));
        }
        // If the process is killed, the service is not recreated just to redeliver nothing.
        return START_NOT_STICKY;
    }

    public final void showNotification(String titulo, String mensaje) {
        App.getLogger().log(NotificationsService.class, "Mostrando notificación: " + titulo);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Below that, NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again is a no-op.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        Intent open = new Intent(this, SplashActivity.class);
        // Required because the activity is started from a service context, not from an activity.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra("Notification", true);
        open.putExtra("tituloTienda", titulo);
        // The PendingIntent below uses request code 0 for every message, so each message reuses
        // the same one. FLAG_IMMUTABLE or FLAG_MUTABLE must be given from API 31.
        open.putExtra("mensajeTienda", mensaje);
        // UPDATE_CURRENT so the extras of the latest message replace those of an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // On API 26+, CHANNEL_ID must match the channel created above or the notification is not
        // shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(titulo)
                .setContentText(mensaje)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
