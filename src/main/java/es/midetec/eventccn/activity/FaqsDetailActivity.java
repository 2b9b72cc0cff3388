/*
 * Shows a screen whose layout hosts a FaqsTabsFragment and registers the activity with the
 * VisitTracker service. Pause and resume are reported to the App service with the flag false. The
 * guide button, wired again on each resume, finishes the activity and returns to whatever started
 * it.
 */
package es.midetec.eventccn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import app.agenda.FaqsTabsFragment;
import app.device.VisitTracker;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.base.BaseFragmentActivity;

/**
 * Muestra las preguntas frecuentes.
 */
public class FaqsDetailActivity extends BaseFragmentActivity {

    /**
     * Constructor
     */
    public FaqsDetailActivity() {
        super();
        App.getLogger().log(FaqsDetailActivity.class, "InformacionActivity creado");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the transaction, because replace targets the faqs_fragment
        // container inside it.
        setContentView(R.layout.activity_faqs);

        // carga del fragment de preguntas frecuentes
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace, not add: when the activity is re-created, onCreate runs again and replace still
        // leaves a single fragment in the container.
        ft.replace(R.id.faqs_fragment, new FaqsTabsFragment());
        ft.commit();

        App.getService(VisitTracker.class).registerClass(getClass());
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getService(App.class).onActivityPaused(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getService(App.class).onActivityResumed(false);

        // Calling setOnClickListener on each resume swaps out the previous listener instead of
        // adding one.
        ImageButton buttonGuide = findViewById(R.id.services_button_guide);

        buttonGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
