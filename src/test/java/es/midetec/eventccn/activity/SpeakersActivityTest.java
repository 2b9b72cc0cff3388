/*
 * Drives the speakers screen under Robolectric against the event that AppRun loads. It reads what
 * the list fragment draws through AppRun.rows, one text view id at a time. setUp must start the
 * app and load the event before the activity is built, because the fragment is then looked up in
 * that activity's fragment manager. The tests check the rows in name order, the search box filter
 * around its pause, and the tap that stores the chosen speaker in AppSession and starts the detail
 * screen.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.agenda.SpeakersFragment;
import app.session.AppSession;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;

@RunWith(RobolectricTestRunner.class)
public class SpeakersActivityTest {

    private SpeakersActivity activity;
    private SpeakersFragment fragment;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
        activity = Robolectric.buildActivity(SpeakersActivity.class).setup().get();
        // The cast expects a SpeakersFragment in obras_fragment. Any other fragment there makes
        // every test fail in setUp with a ClassCastException.
        fragment = (SpeakersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.obras_fragment);
    }

    /**
     * Returns, for each row the list shows, the text of the view with textId. The titulo id gives
     * the speaker names and the autor id gives the position and company line.
     */
    private List<String> rows(int textId) {
        return AppRun.rows(fragment.getListView(), textId);
    }

    private void search(String text) {
        ((EditText) activity.findViewById(R.id.buscar_panel)).setText(text);
    }

    @Test
    public void listsTheSpeakersByNameWithPositionAndCompany() {
        assertEquals(List.of("Ana García", "Carmen López", "Javier Ruiz", "Luis Martín"),
                rows(R.id.obras_adapter_populares_titulo));
        assertEquals(List.of("Directora general Consejería de Sanidad", "Investigadora Universidad de Salamanca",
                "Fundador Salud Conectada", "Jefe de sistemas Hospital del Norte"),
                rows(R.id.obras_adapter_populares_autor));
    }

    @Test
    public void theSearchFiltersByNameOrDescriptionAfterThePause() throws Exception {
        // Lower-case "lópez" has to find "Carmen López", so the filter ignores case.
        search("lópez");
        AppRun.run(300);
        // After run(300) all four speakers must still be listed, so the filter must not have run
        // before the pause is over.
        assertEquals(4, fragment.getListAdapter().getCount());
        AppRun.run(200);
        // Once the pause has passed, the filtered list may still arrive later, so the test polls
        // until one row is left instead of asserting at once.
        AppRun.runUntil(() -> fragment.getListAdapter().getCount() == 1);
        assertEquals(List.of("Carmen López"), rows(R.id.obras_adapter_populares_titulo));

        // "telemedicina" is only in Javier Ruiz's description
        search("Telemedicina");
        AppRun.run(500);
        AppRun.runUntil(() -> rows(R.id.obras_adapter_populares_titulo).equals(List.of("Javier Ruiz")));

        // Emptying the box must bring back the full list of four rather than keep the last match.
        search("");
        AppRun.run(500);
        assertEquals(4, fragment.getListAdapter().getCount());

        // the same search typed again after emptying the box runs again
        search("Telemedicina");
        AppRun.run(500);
        AppRun.runUntil(() -> rows(R.id.obras_adapter_populares_titulo).equals(List.of("Javier Ruiz")));
    }

    @Test
    public void tappingASpeakerSelectsItAndOpensItsDetail() {
        ListView list = fragment.getListView();
        // Position and id 1 select the second row in name order, which is Carmen López.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals("Carmen López", App.getService(AppSession.class).selectedSpeaker.nombre);
        // The tap must both store the speaker and start SpeakerDetailActivity. The shadow records
        // the started intent, so nothing is really launched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpeakerDetailActivity.class.getName(), next.getComponent().getClassName());
    }
}
