/*
 * Shows a survey fragment in the activity_surveys layout, reports the visit to VisitTracker once
 * on creation, and forwards pause and resume to the App service. The one guide button closes the
 * activity.
 */
package es.midetec.eventccn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import app.device.VisitTracker;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.base.BaseFragmentActivity;

import app.agenda.SurveyFragment;

public class SurveysActivity extends BaseFragmentActivity {

    public SurveysActivity() {
        App.getLogger().log(SurveysActivity.class, "SurveysActivity creado");
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveys);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment restored into surveys_fragment after recreation, leaving
        // a single survey fragment.
        transaction.replace(R.id.surveys_fragment, new SurveyFragment());
        transaction.commit();

        // registro para VisitTracker
        App.getService(VisitTracker.class).onMessage("Obras");
        App.getService(VisitTracker.class).registerClass(getClass());

    }

    @Override public void onPause() {
        super.onPause();

        // Paired with onActivityResumed below, both passing false, so the App service sees each
        // pause matched by a resume.
        App.getService(App.class).onActivityPaused(false);
    }

    @Override public void onResume() {
        super.onResume();

        App.getService(App.class).onActivityResumed(false);

        ImageButton buttonGuide = findViewById(R.id.surveys_button_guide);
        // Each resume sets a new click listener in place of the previous one, so the button never
        // carries two.
        buttonGuide.setOnClickListener(view -> onGuideClick(view));
    }

    private void onGuideClick(View view) {
        finish();
    }
}
