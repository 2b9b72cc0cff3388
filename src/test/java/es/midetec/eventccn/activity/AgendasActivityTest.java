package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.agenda.AgendasSwipeRefreshListFragment;
import app.service.ServiceManager;
import app.session.AppSession;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.Configuration;

@RunWith(RobolectricTestRunner.class)
public class AgendasActivityTest {

    private AgendasActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
        // the menu builds the personal agenda ("-1") before any list is opened
        AppRun.load((m, c, h) -> m.loadMyAgendaChats("NO_CODE", c, h, false));
        activity = Robolectric.buildActivity(AgendasActivity.class).setup().get();
        AgendasSwipeRefreshListFragment fragment = (AgendasSwipeRefreshListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.agenda_fragment);
        list = fragment.getListView();
    }

    private List<String> rows() {
        return AppRun.rows(list, R.id.exhibitors_adapter_titulo);
    }

    @Test
    public void listsThePublicAgendasAndOpensTheTappedOne() throws Exception {
        assertNotNull(App.getService(ServiceManager.class).getAgenda("-1", "NO_CODE"));
        assertEquals(List.of("Programa de las Jornadas", "Talleres prácticos"), rows());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals("2", App.getService(AppSession.class).getCurrentAgenda().id);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiaryChatsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Configuration.AgendaType.Standard, next.getSerializableExtra("agendatype_param"));
    }

    @Test
    public void theSearchFiltersByTitleAfterAPauseAndBlurOnlyRestoresThePlaceholder() throws Exception {
        AgendasSwipeRefreshListFragment fragment = (AgendasSwipeRefreshListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.agenda_fragment);
        EditText search = activity.findViewById(R.id.buscar_panel);
        assertEquals("Buscar", search.getText().toString());

        search.requestFocus();
        assertEquals("", search.getText().toString());
        search.setText("TALLER");
        AppRun.run(300);
        assertEquals(2, rows().size());
        AppRun.run(200);
        AppRun.runUntil(() -> rows().size() == 1);
        assertEquals(List.of("Talleres prácticos"), rows());

        AgendasSwipeRefreshListFragment.SearchTask lastSearch = fragment.searchTask;
        search.clearFocus();
        assertFalse(search.hasFocus());
        assertEquals("Buscar", search.getText().toString());
        AppRun.run(500);
        assertSame(lastSearch, fragment.searchTask);
        assertEquals(List.of("Talleres prácticos"), rows());
    }
}
