/*
 * Shows a speakers list fragment inside the activity_sponsors layout, reports the visit to
 * VisitTracker once on creation, and tells the App service about each pause and resume. Both the
 * guide button and the close text finish the activity.
 */
package es.midetec.eventccn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.device.VisitTracker;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.base.BaseFragmentActivity;

import app.agenda.SpeakersListFragment;

public class SponsorsActivity extends BaseFragmentActivity {

    public SponsorsActivity() {
        // Runs when the system instantiates the activity, before onCreate, so the log entry
        // appears even if later setup fails.
        App.getLogger().log(SponsorsActivity.class, "SponsorsActivity creado");
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsors);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add removes any fragment the manager restored into this container,
        // so a recreated activity still holds one list.
        transaction.replace(R.id.obras_fragment, new SpeakersListFragment());
        transaction.commit();

        // registro para VisitTracker
        App.getService(VisitTracker.class).onMessage("Obras");
        App.getService(VisitTracker.class).registerClass(getClass());
    }

    @Override public void onPause() {
        super.onPause();

        App.getService(App.class).onActivityPaused(false);
    }

    @Override public void onResume() {
        super.onResume();

        App.getService(App.class).onActivityResumed(false);

        // Bound in onResume, after setContentView has built the layout; each resume sets a new
        // listener in place of the old one.
        ImageButton buttonGuide = findViewById(R.id.obras_button_guide);
        buttonGuide.setOnClickListener(view -> onGuideClick(view));

        TextView textViewClose = findViewById(R.id.text_menu_close);
        textViewClose.setOnClickListener(view -> onCloseClick(view));
    }

    private void onGuideClick(View view) {
        finish();
    }

    private void onCloseClick(View view) {
        finish();
    }
}
