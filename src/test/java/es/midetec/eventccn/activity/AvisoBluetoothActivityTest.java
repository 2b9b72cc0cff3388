/*
 * Robolectric tests for the screen that asks the user to turn on Bluetooth through a dialog. They
 * check the dialog's title and message, that the back button does not dismiss it, and what each of
 * its two buttons does. setUp builds the activity and takes the latest dialog shown as that alert.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;

@RunWith(RobolectricTestRunner.class)
public class AvisoBluetoothActivityTest {

    private AvisoBluetoothActivity activity;
    private AlertDialog dialog;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        activity = Robolectric.buildActivity(AvisoBluetoothActivity.class).setup().get();
        // The cast expects the activity's dialog to be an androidx AlertDialog.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void asksToTurnOnBluetoothWithoutLettingTheUserDismissIt() {
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.aviso_bluetooth_titulo),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.aviso_bluetooth_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Back leaves the dialog showing, so the user must pick one of the buttons.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void configurarOpensTheBluetoothSettingsAndCloses() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The positive button opens the Bluetooth settings and finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continuarJustCloses() {
        assertEquals(activity.getString(R.string.aviso_boton_continuar),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The negative button starts nothing and only finishes the screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
