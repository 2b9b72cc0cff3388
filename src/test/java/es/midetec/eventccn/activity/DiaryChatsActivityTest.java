/*
 * Robolectric tests for the agenda-by-day screen. They check one tab per day with its day and
 * date, each day's chats in the pager, the day header on the first row only, that a tapped chat
 * opens its detail with its day, adapter rows for chats with no unique id, tabs bound to their
 * pager a second time, and a search that filters every day. setUp makes agenda "1" current, opens
 * the screen as a Standard agenda and waits until day 1 shows three chats and day 2 shows two.
 * settle() waits for the AsyncTask pool before results are read.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.adapters.DiaryChatAdapter;
import app.agenda.DiaryChatListFragment;
import app.service.ServiceManager;
import app.session.AppSession;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;
import es.midetec.eventccn.activity.view.MainTabLayout;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.domain.DiaryChat;

@RunWith(RobolectricTestRunner.class)
public class DiaryChatsActivityTest {

    private DiaryChatsActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
        App.getService(AppSession.class).setCurrentAgenda(App.getService(ServiceManager.class).getAgenda("1", "NO_CODE"));
        activity = Robolectric.buildActivity(DiaryChatsActivity.class,
                DiaryChatsActivity.createIntent(RuntimeEnvironment.getApplication(), Configuration.AgendaType.Standard)).setup().get();
        // The pager whose adapter holds one DiaryChatListFragment per day.
        pager = activity.findViewById(R.id.obras_viewpager);
        // each day's list fills 450 ms after it shows
        AppRun.runUntil(() -> rows(0).size() == 3 && rows(1).size() == 2);
    }

    /**
     * Reads the list of a day's fragment through the pager's FragmentPagerAdapter.
     */
    private ListView list(int page) {
        return ((DiaryChatListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page)).getListView();
    }

    private List<String> rows(int page) {
        return AppRun.rows(list(page), R.id.obras_adapter_salas_titulo);
    }

    /** Runs the main looper until the app's background tasks have ended and delivered. */
    static void settle() throws InterruptedException {
        // No active threads and an empty queue mean every background task has ended.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppRun.runUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // The tasks post their results to the main looper, so one more step delivers what the last
        // of them sent.
        AppRun.step();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void showsTheAgendaByDayAndOpensTheTappedChat() throws Exception {
        assertEquals("Programa de las Jornadas", text(activity.findViewById(R.id.text_menu_close)));
        MainTabLayout tabs = activity.findViewById(R.id.obras_tabs);
        // Two days in agenda "1", so two tabs.
        assertEquals(2, tabs.tabViewList.size());
        assertEquals("Día 1", text(tabs.getTabView(0).findViewById(R.id.tab_maintext)));
        assertEquals("14 Mayo", text(tabs.getTabView(0).findViewById(R.id.tab_subtext)));
        assertEquals("Día 2", text(tabs.getTabView(1).findViewById(R.id.tab_maintext)));
        assertEquals("15 Mayo", text(tabs.getTabView(1).findViewById(R.id.tab_subtext)));
        assertEquals(List.of("Inauguración de las Jornadas", "La historia clínica digital", "Pausa café"), rows(0));
        assertEquals(List.of("Inteligencia artificial en el diagnóstico", "Clausura"), rows(1));
        // the day's header tops its first chat only
        assertEquals(List.of("Día 1 - 14 Mayo", "", ""), AppRun.rows(list(0), R.id.obras_adapter_day));

        // Tapping a tab moves the pager to that day.
        tabs.getTabView(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs.getTabView(0).performClick();
        assertEquals(0, pager.getCurrentItem());

        ListView day1 = list(0);
        // Position 1 of day 1 is "1-12", and the detail screen receives 1 under "day".
        day1.performItemClick(day1.getAdapter().getView(1, null, day1), 1, 1);

        assertEquals("1-12", App.getService(AppSession.class).selectedChat.getUniqueId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiaryChatDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("day", 0));
    }

    @Test
    public void chatsWithoutAUniqueIdKeepTheirOwnRows() {
        List<DiaryChat> chats = new ArrayList<>();
        for (String id : List.of("1-11", "1-12")) {
            // Clones, so the loaded chats keep their unique ids; both copies get a null id_unique.
            DiaryChat chat = App.getService(ServiceManager.class).getChat(1, id, "NO_CODE").clone();
            chat.id_unique = null;
            chats.add(chat);
        }
        DiaryChatAdapter adapter = new DiaryChatAdapter(activity, 0, chats, null, 1, Configuration.ChatType.Agenda);

        // Each row keeps its own title even though both chats lack a unique id.
        assertEquals("Inauguración de las Jornadas", text(adapter.getView(0, null, list(0)).findViewById(R.id.obras_adapter_salas_titulo)));
        assertEquals("La historia clínica digital", text(adapter.getView(1, null, list(0)).findViewById(R.id.obras_adapter_salas_titulo)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theTabsFollowTheirPagerWhenItIsSetAgainAndSizeTheirTextOnce() {
        MainTabLayout tabs = activity.findViewById(R.id.obras_tabs);
        tabs.setViewPager(pager);

        assertEquals(2, tabs.tabViewList.size());
        tabs.getTabView(1).performClick();
        assertTrue(tabs.tabStrip.getChildAt(1).isSelected());
        assertEquals(activity.getResources().getDimension(R.dimen.tabs_title_size),
                tabs.createTabView(activity, false).getTextSize(), 0.5f);
    }

    @Test
    public void theSearchFiltersTheChatsOfEveryDay() throws Exception {
        EditText search = activity.findViewById(R.id.buscar_panel);
        search.requestFocus();
        // The lower-case "clausura" matches "Clausura", and no chat on day 1 matches.
        search.setText("clausura");
        AppRun.run(500);
        AppRun.runUntil(() -> rows(0).isEmpty());

        assertEquals(List.of("Clausura"), rows(1));

        // leaving the box puts the placeholder back without searching for it
        search.clearFocus();
        assertEquals("Buscar", text(search));
        // After the 500 ms wait and settle(), day 2 still shows the filtered row, so "Buscar" was
        // not searched.
        AppRun.run(500);
        settle();
        assertEquals(List.of("Clausura"), rows(1));

        search.requestFocus();
        // An empty box brings back every chat of both days.
        search.setText("");
        AppRun.run(500);
        assertEquals(3, rows(0).size());
        assertEquals(2, rows(1).size());
    }
}
