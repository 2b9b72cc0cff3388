/*
 * Shows the speaker list by placing a SpeakersFragment in the obras_fragment container. On
 * creation it sends the "Obras" message and registers the class with VisitTracker. Pause and
 * resume go to the App service with false, and each resume binds the guide button to finish the
 * activity.
 */
package es.midetec.eventccn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import app.agenda.SpeakersFragment;
import app.device.VisitTracker;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.base.BaseFragmentActivity;

public class SpeakersActivity extends BaseFragmentActivity {


    public SpeakersActivity() {
        super();
        App.getLogger().log(SpeakersActivity.class, "SpeakersActivity creado");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_speakers);


        // carga del fragment que contiene la lista de ponentes
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace keeps a single fragment in the container when onCreate runs again after
        // re-creation.
        ft.replace(R.id.obras_fragment, new SpeakersFragment());
        ft.commit();

        App.getService(VisitTracker.class).onMessage("Obras");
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

        // This button must exist in activity_speakers, because the listener is set on it without a
        // null check.
        ImageButton guideButton = findViewById(R.id.obras_button_guide);

        ImageView imageMenu = findViewById(R.id.imgview_menu);

        guideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
