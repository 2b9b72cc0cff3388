package es.midetec.eventccn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import es.midetec.eventccn.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host (Robolectric) against the backend stand-in, from the splash
 * until its load chain ends, prints what the user sees and saves a picture of the screen to
 * target/screen.png. Not part of the test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + AppRun.backend().url());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Pantalla abierta: " + splash.getClass().getSimpleName());
        // Waits for the load chain to end and the progress to reach 360, then for either a toast
        // or the splash finishing.
        AppRun.runUntil(() -> splash.loadEnded && splash.progress == 360
                && (ShadowToast.getLatestToast() != null || splash.isFinishing()));

        // Null when the splash starts no other screen; only its name is printed, and the picture
        // is always of the splash.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity shown = splash;
        if (next != null) {
            System.out.println("Pantalla siguiente: " + next.getComponent().getShortClassName());
        }
        System.out.println("Token: " + (App.getService(app.service.ServiceManager.class).getToken() != null ? "cargado" : "ninguno"));
        System.out.println("Fin de la carga: " + splash.loadError);
        System.out.println("Mensaje: " + ShadowToast.getTextOfLatestToast());

        View screen = shown.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Imagen de la pantalla: target/screen.png");
    }
}
