/*
 * Hosts either the tabbed chat list of a standard agenda or the "my agenda" list, chosen by the
 * AgendaType extra that createIntent stores. For the second case, it first makes AppSession's
 * current agenda the one ServiceManager returns for id "-1" and the config's appId. On each resume
 * it sets the title bar to a fixed string for custom agendas, or to the current agenda's title
 * otherwise.
 */
package es.midetec.eventccn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.agenda.DiaryChatsMyAgendaFragment;
import app.agenda.DiaryChatTabsFragment;
import app.device.VisitTracker;
import app.service.ServiceManager;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.Configuration.AgendaType;
import es.midetec.eventccn.core.base.BaseFragmentActivity;

import app.session.AppSession;

public class DiaryChatsActivity extends BaseFragmentActivity {

    public FrameLayout fragmentContainer;
    public AgendaType agendaType;

    /**
     * onCreate reads the agenda type back from the "agendatype_param" key, so launching through
     * this method keeps the key matched.
     */
    public static Intent createIntent(Context context, AgendaType agendaType) {
        Intent intent = new Intent(context, DiaryChatsActivity.class);
        intent.putExtra("agendatype_param", agendaType);
        return intent;
    }

    public DiaryChatsActivity() {
        App.getLogger().log(DiaryChatsActivity.class, "DiaryChatsActivity creado");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diarychat);

        // getExtras() is null when the Intent has no extras, so starting this activity without
        // createIntent throws here.
        agendaType = (AgendaType) getIntent().getExtras().getSerializable("agendatype_param");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every agenda type other than Standard takes the else branch.
        if (agendaType == AgendaType.Standard)
            transaction.replace(R.id.obras_fragment, new DiaryChatTabsFragment());
        else {
            // The current agenda is stored before the commit, so the session already holds it when
            // the committed fragment starts.
            App.getService(AppSession.class).setCurrentAgenda(App.getService(ServiceManager.class).getAgenda("-1", App.getService(AppSession.class).getConfig().appId));
            transaction.replace(R.id.obras_fragment, new DiaryChatsMyAgendaFragment());

        }
        transaction.commit();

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


        // The title view also acts as a close control.
        TextView diarytitle = findViewById(R.id.text_menu_close);

        if (fragmentContainer == null) {
            ImageButton buttonGuide = findViewById(R.id.obras_button_guide);
            buttonGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    finish();
                }
            });
            diarytitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }


        // Set on every resume, so the title follows changes to the current agenda made while
        // another screen was shown.
        if (agendaType == AgendaType.Custom)
        {
            diarytitle.setText(R.string.my_agenda_upper);
        } else {
            diarytitle.setText(App.getService(AppSession.class).getCurrentAgenda().titulo);
        }
    }

}
