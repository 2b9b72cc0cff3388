/*
 * Exercises my agenda against the stub backend. It covers the empty case, chats added through
 * ServiceManager, their section headers, opening a chat and removing it from its detail, the
 * search box, and an agenda read back from storage after the app starts again. setUp deletes the
 * stored agenda file of the NO_CODE event and loads my agenda chats, so each test begins empty and
 * adds its chats before building the activity. tearDown waits for HttpRequest's pending tasks to
 * drain.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.agenda.DiaryChatsFragment;
import app.device.AgendaStorage;
import app.service.ServiceManager;
import app.session.AppSession;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.util.HttpRequest;

/**
 * My agenda: DiaryChatsActivity with AgendaType.Custom.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAgendaTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
        // the agenda kept by an earlier test of this process
        new File(String.format(AgendaStorage.agendaFilePattern, "NO_CODE")).delete();
        // what the menu loads before my agenda can be opened
        AppRun.load((m, c, h) -> m.loadMyAgendaChats("NO_CODE", c, h, false));
    }

    /**
     * Waits for queued HTTP work so requests started here do not run into the next test.
     */
    @After
    public void tearDown() throws Exception {
        AppRun.runUntil(HttpRequest.getPendingTasks()::isEmpty);
    }

    /**
     * Uses the activity's own createIntent so the agenda type extra is set the way the app sets
     * it.
     */
    private static DiaryChatsActivity openMyAgenda() {
        Intent intent = DiaryChatsActivity.createIntent(RuntimeEnvironment.getApplication(), Configuration.AgendaType.Custom);
        return Robolectric.buildActivity(DiaryChatsActivity.class, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyItSaysSo() throws Exception {
        DiaryChatsActivity activity = openMyAgenda();

        // For the Custom type the header reads MI AGENDA.
        assertEquals("MI AGENDA", text(activity.getWindow().getDecorView(), R.id.text_menu_close));
        // The empty message arrives asynchronously as a toast.
        AppRun.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.agenda_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheAddedChatUnderItsAgendaAndItsDetailClosesWhenItIsRemoved() throws Exception {
        ServiceManager manager = App.getService(ServiceManager.class);
        // Chat 1-15 of day 2 is added before the activity is built, so the first load already
        // includes it.
        manager.addToMyAgenda("NO_CODE", manager.getChatInAgenda(2, "1-15", "1", "NO_CODE"));

        DiaryChatsActivity activity = openMyAgenda();
        ListView list = ((DiaryChatsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.obras_viewpager)).getListView();
        // The list fills asynchronously; wait for the single row.
        AppRun.runUntil(() -> list.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, so its header and labels can be read without
        // layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("PROGRAMA DE LAS JORNADAS", text(row, R.id.textSection));
        assertEquals("Clausura", text(row, R.id.obras_adapter_salas_titulo));
        assertEquals("Día 2 - 15 Mayo", text(row, R.id.obras_adapter_day));

        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiaryChatDetailActivity.class.getName(), next.getComponent().getClassName());
        // Opened from my agenda, the day extra is Configuration.noId.
        assertEquals((int) Configuration.noId, next.getIntExtra("day", 0));
        // The tapped chat is handed to the detail through AppSession.selectedChat, not through the
        // intent.
        assertEquals("1-15", App.getService(AppSession.class).selectedChat.getUniqueId());

        DiaryChatDetailActivity detail = Robolectric.buildActivity(DiaryChatDetailActivity.class, next).setup().get();
        assertEquals("Clausura", text(detail.getWindow().getDecorView(), R.id.salasdetail_diarychat_title));
        // In my agenda the add button removes the chat, and the detail then finishes.
        detail.findViewById(R.id.salasdetail_button_add).performClick();

        assertFalse(manager.isInMyAgenda("NO_CODE", App.getService(AppSession.class).selectedChat));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aRowShowsItsAgendaHeaderOnlyWhenTheRowAboveIsOfAnotherAgenda() throws Exception {
        ServiceManager manager = App.getService(ServiceManager.class);
        // Chats 1-12, 1-15 and 2-21 are added from days 1, 2 and 1; the checks below expect
        // PROGRAMA DE LAS JORNADAS on row 0 and TALLERES PRÁCTICOS on row 2.
        manager.addToMyAgenda("NO_CODE", manager.getChat(1, "1-12", "NO_CODE"));
        manager.addToMyAgenda("NO_CODE", manager.getChat(2, "1-15", "NO_CODE"));
        manager.addToMyAgenda("NO_CODE", manager.getChat(1, "2-21", "NO_CODE"));
        DiaryChatsActivity activity = openMyAgenda();
        ListView list = ((DiaryChatsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.obras_viewpager)).getListView();
        AppRun.runUntil(() -> list.getAdapter().getCount() == 3);

        // built upwards, as when the list scrolls back
        assertEquals("TALLERES PRÁCTICOS", text(list.getAdapter().getView(2, null, list), R.id.textSection));
        // Row 1 follows a row of its own agenda, so its header is hidden; row 2 is built first,
        // which shows the header does not depend on the order rows are built.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.diarychats_adapter_header).getVisibility());
        assertEquals("PROGRAMA DE LAS JORNADAS", text(list.getAdapter().getView(0, null, list), R.id.textSection));
    }

    @Test
    public void theSearchFiltersMyChatsAndBlurOnlyRestoresThePlaceholder() throws Exception {
        ServiceManager manager = App.getService(ServiceManager.class);
        // Two chats, so that the search has one to hide.
        manager.addToMyAgenda("NO_CODE", manager.getChatInAgenda(1, "1-12", "1", "NO_CODE"));
        manager.addToMyAgenda("NO_CODE", manager.getChatInAgenda(2, "1-15", "1", "NO_CODE"));
        DiaryChatsActivity activity = openMyAgenda();
        ListView list = ((DiaryChatsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.obras_viewpager)).getListView();
        AppRun.runUntil(() -> list.getAdapter().getCount() == 2);

        EditText search = activity.findViewById(R.id.buscar_panel);
        search.requestFocus();
        search.setText("clausura");
        // After 500 ms of clock time the test waits until only Clausura is left.
        AppRun.run(500);
        AppRun.runUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Clausura", text(list.getAdapter().getView(0, null, list), R.id.obras_adapter_salas_titulo));

        // emptying the box shows all, and the same search typed again runs again
        search.setText("");
        AppRun.run(500);
        // An empty box lists both chats right after the 500 ms, with no further wait.
        assertEquals(2, list.getAdapter().getCount());
        // Typing the same text again filters again, so a repeated query is not skipped as
        // unchanged.
        search.setText("clausura");
        AppRun.run(500);
        AppRun.runUntil(() -> list.getAdapter().getCount() == 1);

        // Losing focus puts the Buscar placeholder back into the box without clearing the filter:
        // after settling, one chat is still listed.
        search.clearFocus();
        assertEquals("Buscar", search.getText().toString());
        AppRun.run(500);
        DiaryChatsActivityTest.settle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aChatKeptFromAnEarlierRunShowsItsSpeakers() throws Exception {
        ServiceManager manager = App.getService(ServiceManager.class);
        manager.addToMyAgenda("NO_CODE", manager.getChatInAgenda(1, "1-12", "1", "NO_CODE"));
        // the next run of the app reads my agenda back from storage
        AppRun.startApp();
        AppRun.loadEvent();
        AppRun.load((m, c, h) -> m.loadMyAgendaChats("NO_CODE", c, h, false));
        // The chat added before the restart must still be listed.
        DiaryChatsActivity activity = openMyAgenda();
        ListView list = ((DiaryChatsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.obras_viewpager)).getListView();
        AppRun.runUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        DiaryChatDetailActivity detail = Robolectric.buildActivity(DiaryChatDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView speakers = detail.findViewById(R.id.chat_detail_speakers);
        // Speakers load through ApiService; the test waits until it is idle before reading the
        // list.
        AppRun.runUntil(() -> !App.getService(app.service.ApiService.class).isBusy());
        DiaryChatsActivityTest.settle();

        assertEquals(View.VISIBLE, speakers.getVisibility());
        // Both speakers of chat 1-12 are listed.
        assertEquals(2, speakers.getAdapter().getCount());
    }
}
