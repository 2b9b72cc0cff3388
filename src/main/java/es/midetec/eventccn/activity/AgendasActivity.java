/*
 * Shows the agenda list by placing an AgendasSwipeRefreshListFragment in the agenda_fragment
 * container and reports "Obras" and this class to VisitTracker. Pause and resume are forwarded to
 * App with delayed visibility checks, and the guide button finishes the screen.
 */
package es.midetec.eventccn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.base.BaseFragmentActivity;

import app.agenda.AgendasSwipeRefreshListFragment;

import app.device.VisitTracker;

public class AgendasActivity extends BaseFragmentActivity {

    public FrameLayout fragmentContainer;

    public AgendasActivity() {
        App.getLogger().log(AgendasActivity.class, "AgendasActivity creado");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agendas);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        AgendasSwipeRefreshListFragment f = new AgendasSwipeRefreshListFragment();
        // replace discards any fragment already in the container, including one restored after
        // recreation, so only one list is shown.
        transaction.replace(R.id.agenda_fragment, f);
        transaction.commit();
        getSupportFragmentManager().beginTransaction();

        App.getService(VisitTracker.class).onMessage("Obras");
        App.getService(VisitTracker.class).registerClass(getClass());
    }


    @Override
    public void onPause() {
        super.onPause();
        // false asks for the delayed check, so moving to another screen of the app does not stop
        // services.
        App.getService(App.class).onActivityPaused(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getService(App.class).onActivityResumed(false);

        // fragmentContainer is not assigned in this class, so while it stays null the click
        // listener is set again on every resume, replacing the previous one.
        if (fragmentContainer == null) {
            ImageButton buttonGuide = findViewById(R.id.expositors_button_guide);
            buttonGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

}
