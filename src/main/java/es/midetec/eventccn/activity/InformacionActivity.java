/*
 * Hosts an InfoFragment in the informacion_fragment container of its layout and records the screen
 * with the VisitTracker service at creation. Pause and resume are forwarded to the App service
 * with false as the flag. On each resume the guide button is bound to finish the activity.
 */
package es.midetec.eventccn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import app.agenda.InfoFragment;
import app.device.VisitTracker;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.base.BaseFragmentActivity;

/**
 * Muestra la pantalla de información.
 */
public class InformacionActivity extends BaseFragmentActivity {

    /**
     * Constructor
     */
    public InformacionActivity() {
        super();
        App.getLogger().log(InformacionActivity.class, "InformacionActivity creado");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before the transaction, because replace looks up informacion_fragment in
        // this layout.
        setContentView(R.layout.activity_informacion);


        // carga del fragment de información
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace keeps one fragment in the container even when onCreate runs again after
        // re-creation.
        ft.replace(R.id.informacion_fragment, new InfoFragment());
        ft.commit();

        App.getService(VisitTracker.class).registerClass(getClass());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every activity here passes false except SplashActivity, which passes true to both
        // onActivityPaused and onActivityResumed.
        App.getService(App.class).onActivityPaused(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getService(App.class).onActivityResumed(false);

        // The layout must provide services_button_guide, or the next line throws. The button
        // closes this screen.
        ImageButton buttonGuide = findViewById(R.id.services_button_guide);

        buttonGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
