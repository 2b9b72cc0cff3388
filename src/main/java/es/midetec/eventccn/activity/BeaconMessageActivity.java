/*
 * Shows a title and message taken from the Intent extras "tituloTienda" and "mensajeTienda". The
 * "not now" button and the close image button both finish the activity. It records when it is
 * destroyed and reports pause and resume to App's visibility tracking.
 */
package es.midetec.eventccn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.base.BaseFragmentActivity;

public class BeaconMessageActivity extends BaseFragmentActivity {

    public String tituloTienda = null;
    public String mensajeTienda = null;
    public boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beaconmessage);

        // A missing extra yields null, which TextView.setText shows as empty text.
        tituloTienda = getIntent().getStringExtra("tituloTienda");
        mensajeTienda = getIntent().getStringExtra("mensajeTienda");

        TextView titulo = findViewById(R.id.titulo_tienda);
        TextView mensaje = findViewById(R.id.mensaje_tienda);
        Button close = findViewById(R.id.irtienda_ahora_no);
        ImageButton button_close = findViewById(R.id.button_close_beacon_message);

        titulo.setText(tituloTienda);
        mensaje.setText(mensajeTienda);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so code still holding this activity can see it is gone.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // false requests the delayed check, so closing this message and returning to another
        // screen does not stop services.
        App.getService(App.class).onActivityPaused(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getService(App.class).onActivityResumed(false);
    }


}
