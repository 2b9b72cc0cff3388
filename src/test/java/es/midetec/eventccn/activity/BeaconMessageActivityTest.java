/*
 * Checks that the beacon message screen shows the title and message it receives under
 * "tituloTienda" and "mensajeTienda", and that both of its buttons close it.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;

@RunWith(RobolectricTestRunner.class)
public class BeaconMessageActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
    }

    /**
     * Each call builds a new activity with the same extras.
     */
    private BeaconMessageActivity open() {
        Intent intent = new Intent().putExtra("tituloTienda", "Café gratis").putExtra("mensajeTienda", "Pasa por el vestíbulo");
        return Robolectric.buildActivity(BeaconMessageActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheMessageAndClosesFromEitherButton() {
        BeaconMessageActivity activity = open();
        assertEquals("Café gratis", ((TextView) activity.findViewById(R.id.titulo_tienda)).getText().toString());
        assertEquals("Pasa por el vestíbulo", ((TextView) activity.findViewById(R.id.mensaje_tienda)).getText().toString());

        activity.findViewById(R.id.irtienda_ahora_no).performClick();
        assertTrue(activity.isFinishing());

        // A new instance is needed, because the first one is already finishing after its click.
        activity = open();
        activity.findViewById(R.id.button_close_beacon_message).performClick();
        assertTrue(activity.isFinishing());
    }
}
