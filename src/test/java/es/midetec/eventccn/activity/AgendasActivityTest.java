/*
 * Robolectric tests for the agendas screen. They check the list of public agendas, that tapping
 * one opens its chats, that the search box filters after a pause and shows a placeholder, and that
 * pulling the list down reloads the agendas. setUp starts the app, loads the event and the
 * personal agenda, then opens the activity. open() builds a new activity and reads its list again,
 * so a test that changes the loaded agendas calls it to see the change.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * Both fields are set by open() and replaced each time it runs.
     */
    private AgendasActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
        // the menu builds the personal agenda ("-1") before any list is opened
        AppRun.load((m, c, h) -> m.loadMyAgendaChats("NO_CODE", c, h, false));
        open();
    }

    /**
     * The list belongs to the fragment found under R.id.agenda_fragment.
     */
    private void open() {
        activity = Robolectric.buildActivity(AgendasActivity.class).setup().get();
        list = ((AgendasSwipeRefreshListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.agenda_fragment)).getListView();
    }

    /**
     * Titles of the rows the adapter currently shows, read from each row's title view.
     */
    private List<String> rows() {
        return AppRun.rows(list, R.id.exhibitors_adapter_titulo);
    }

    @Test
    public void listsThePublicAgendasAndOpensTheTappedOne() throws Exception {
        // The personal agenda "-1" is loaded but does not appear in the list; only the two public
        // agendas do.
        assertNotNull(App.getService(ServiceManager.class).getAgenda("-1", "NO_CODE"));
        assertEquals(List.of("Programa de las Jornadas", "Talleres prácticos"), rows());

        // Clicks position 1 with id 1, the second agenda, whose id is "2".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals("2", App.getService(AppSession.class).getCurrentAgenda().id);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiaryChatsActivity.class.getName(), next.getComponent().getClassName());
        // The chats screen receives AgendaType.Standard under "agendatype_param".
        assertEquals(Configuration.AgendaType.Standard, next.getSerializableExtra("agendatype_param"));
    }

    @Test
    public void theSearchFiltersByTitleAfterAPauseAndBlurOnlyRestoresThePlaceholder() throws Exception {
        AgendasSwipeRefreshListFragment fragment = (AgendasSwipeRefreshListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.agenda_fragment);
        EditText search = activity.findViewById(R.id.buscar_panel);
        // The box shows the "Buscar" placeholder until it takes focus, and taking focus clears it.
        assertEquals("Buscar", search.getText().toString());

        search.requestFocus();
        assertEquals("", search.getText().toString());
        search.setText("TALLER");
        // After 300 ms both rows are still there. Once 500 ms have passed the search starts, and
        // runUntil waits for its result. The upper-case "TALLER" still matches "Talleres
        // prácticos".
        AppRun.run(300);
        assertEquals(2, rows().size());
        AppRun.run(200);
        AppRun.runUntil(() -> rows().size() == 1);
        assertEquals(List.of("Talleres prácticos"), rows());

        // emptying the box shows all, and the same search typed again runs again
        search.setText("");
        AppRun.run(500);
        assertEquals(2, rows().size());
        // The same term typed again after clearing must filter again rather than be skipped as a
        // repeat.
        search.setText("TALLER");
        AppRun.run(500);
        AppRun.runUntil(() -> rows().size() == 1);

        // Keeps the last search task so the test can check below that blurring starts no new one.
        // Since the task stays the same after 500 ms, "Buscar" is never searched and the filtered
        // row remains.
        AgendasSwipeRefreshListFragment.SearchTask lastSearch = fragment.searchTask;
        search.clearFocus();
        assertFalse(search.hasFocus());
        assertEquals("Buscar", search.getText().toString());
        AppRun.run(500);
        assertSame(lastSearch, fragment.searchTask);
        assertEquals(List.of("Talleres prácticos"), rows());
    }

    @Test
    public void pullingTheListDownReloadsTheAgendasFromTheBackend() throws Exception {
        // Drops agenda "2" from the loaded ones and reopens, so only the refresh can bring it
        // back.
        App.getService(ServiceManager.class).agendas.remove("2");
        open();
        assertEquals(List.of("Programa de las Jornadas"), rows());

        AgendasSwipeRefreshListFragment fragment = (AgendasSwipeRefreshListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.agenda_fragment);
        long down = SystemClock.uptimeMillis();
        // y runs through 10, 110, 210, 310 and 410: a down at 10, four moves, then the up at 410,
        // a 400 px drag that starts the refresh.
        for (int y = 10; y <= 410; y += 100) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            fragment.swipeLayout.dispatchTouchEvent(MotionEvent.obtain(down, down + y, action, 50, y, 0));
        }
        fragment.swipeLayout.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 50, 410, 0));
        // The spinner is on as soon as the finger lifts.
        assertTrue(fragment.isRefreshing());
        // the layout calls its listener when its spinner's animation has been drawn to the end,
        // which no frame does here
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(fragment.swipeLayout, "mListener").onRefresh();
        // The listener reloads the agendas from the backend, which brings "2" back.
        AppRun.runUntil(() -> rows().size() == 2);

        assertEquals(List.of("Programa de las Jornadas", "Talleres prácticos"), rows());
        // The spinner stops once the reload has ended.
        AppRun.runUntil(() -> !fragment.isRefreshing());
    }
}
