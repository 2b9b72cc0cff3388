/*
 * Checks the sponsors screen against the loaded event: its rows, its search box and the tap that
 * opens a sponsor. The screen places a SpeakersListFragment in obras_fragment, which the tests
 * read through AppRun.rows. search sets the text and then runs AppRun for 500, so each call
 * already covers the pause before filtering, and callers only poll for the filtered rows. The tap
 * test follows the captured intent into a real SponsorDetailActivity to check that the detail
 * shows the tapped sponsor.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.agenda.SpeakersListFragment;
import app.agenda.SponsorDetailFragment;
import app.session.AppSession;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;

@RunWith(RobolectricTestRunner.class)
public class SponsorsActivityTest {

    private SponsorsActivity activity;
    private SpeakersListFragment fragment;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
        activity = Robolectric.buildActivity(SponsorsActivity.class).setup().get();
        fragment = (SpeakersListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.obras_fragment);
    }

    private List<String> rows(int textId) {
        return AppRun.rows(fragment.getListView(), textId);
    }

    private void search(String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.buscar_panel)).setText(text);
        // Because the wait happens in here, callers either poll for the filtered rows or, for the
        // empty search, assert straight away.
        AppRun.run(500);
    }

    @Test
    public void listsTheSponsorsWithTheirShortDescription() {
        assertEquals(List.of("Farmacéutica Ibérica", "Redes Médicas"), rows(R.id.obras_adapter_populares_titulo));
        // The second text is a short form of the description. Farmacéutica Ibérica lists
        // "Patrocinador principal", while its detail page shows "Patrocinador principal de las
        // Jornadas.".
        assertEquals(List.of("Patrocinador principal", "Conectividad sanitaria"), rows(R.id.obras_adapter_populares_autor));
    }

    @Test
    public void theSearchFiltersByNameOrDescription() throws Exception {
        // Lower-case "ibérica" must match a name, and upper-case "HOSPITALES" below must match a
        // description, so the search ignores case on both fields.
        search("ibérica");
        AppRun.runUntil(() -> rows(R.id.obras_adapter_populares_titulo).equals(List.of("Farmacéutica Ibérica")));

        // "hospitales" is only in Redes Médicas' description
        search("HOSPITALES");
        AppRun.runUntil(() -> rows(R.id.obras_adapter_populares_titulo).equals(List.of("Redes Médicas")));

        search("");
        // An empty search must bring back both sponsors.
        assertEquals(2, fragment.getListAdapter().getCount());
    }

    @Test
    public void tappingASponsorOpensItsDetail() {
        ListView list = fragment.getListView();
        // Position and id 1 select the second row, Redes Médicas.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals("Redes Médicas", App.getService(AppSession.class).selectedSponsor.nombre);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SponsorDetailActivity.class.getName(), next.getComponent().getClassName());

        // Building the detail from the captured intent checks the whole hand-over: the selection
        // stored in AppSession is what the new screen shows.
        SponsorDetailActivity detail = Robolectric.buildActivity(SponsorDetailActivity.class, next).setup().get();
        SponsorDetailFragment page = (SponsorDetailFragment) detail.viewPager.getAdapter()
                .instantiateItem(detail.viewPager, detail.viewPager.getCurrentItem());
        assertEquals("Redes Médicas",
                ((TextView) page.getView().findViewById(R.id.speaker_detail_speaker_name)).getText().toString());
    }
}
