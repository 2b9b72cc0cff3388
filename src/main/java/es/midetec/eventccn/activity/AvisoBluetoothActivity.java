/*
 * Shows a dialog asking the user to turn on Bluetooth. The positive button opens the system
 * Bluetooth settings and then finishes; the negative button only finishes, and the activity has no
 * layout of its own.
 */
package es.midetec.eventccn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import es.midetec.eventccn.R;
import es.midetec.eventccn.core.base.BaseFragmentActivity;

public class AvisoBluetoothActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(AvisoBluetoothActivity.this);
        // setCancelable(false) blocks dismissal with the back key or an outside tap, so the user
        // must pick a button; only the buttons finish this content-less activity.
        builder.setTitle(R.string.aviso_bluetooth_titulo).setMessage(R.string.aviso_bluetooth_desc).setCancelable(false).setPositiveButton(R.string.aviso_boton_configurar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo, int id) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                // finish() follows at once, so this activity handles no result from the settings
                // screen.
                AvisoBluetoothActivity.this.startActivityForResult(intent, 0);

                AvisoBluetoothActivity.this.finish();
            }
        }).setNegativeButton(R.string.aviso_boton_continuar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo, int id) {

                AvisoBluetoothActivity.this.finish();
            }

        });
        builder.create().show();


    }

}
