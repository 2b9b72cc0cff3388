package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.EventBackend;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.core.domain.Agenda;
import es.midetec.eventccn.core.domain.Question;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    /**
     * TemporaryFolder gives each test a new folder and deletes it afterwards, so event.json never
     * already exists.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceManager manager;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        // Fetched after startApp has reset App's services, so it belongs to this test's
        // Application.
        manager = App.getService(ServiceManager.class);
    }

    private void loadToken() throws InterruptedException {
        assertEquals("getSecurityToken:1", AppRun.load((m, c, h) -> m.loadSecurityToken("NO_CODE", c, h)));
    }

    private static List<String> keys(Iterable<?> keys) {
        List<String> list = new ArrayList<>();
        // String.valueOf lets integer day keys and string ids be compared with lists of strings.
        keys.forEach(k -> list.add(String.valueOf(k)));
        return list;
    }

    /** Loads the token and the full agendas from a stand-in of its own, whose data has one text replaced. */
    private void loadFullAgendasFromDataWith(String text, String replacement, Loads more) throws Exception {
        Path data = folder.newFile("event.json").toPath();
        // The replace must match the text exactly, spaces included, or the copy stays unchanged
        // and the test checks the stock data.
        Files.writeString(data, Files.readString(Paths.get("stubs/backend/event.json"), StandardCharsets.UTF_8)
                .replace(text, replacement));
        EventBackend changed = EventBackend.start(data);
        String url = System.getProperty("eventccn.backend.url");
        System.setProperty("eventccn.backend.url", changed.url());
        try {
            loadToken();
            assertEquals("getFullAgendas:1", AppRun.load((m, c, h) -> m.loadFullAgendas("NO_CODE", c, h)));
            // loadFullAgendas answers before the chat request for each agenda ends, so the test
            // waits until ApiService goes idle and those requests have filled the chats.
            AppRun.runUntil(() -> !App.getService(ApiService.class).isBusy());
            // more runs while the changed backend is still the one in use.
            more.load();
        } finally {
            System.setProperty("eventccn.backend.url", url);
            changed.stop();
        }
    }

    private interface Loads {
        void load() throws Exception;
    }

    @Test
    public void loadsTheFullAgendasInOrderWithTheirChatsByDay() throws Exception {
        // The stand-in's data with "Programa" moved after "Talleres" by its orden_general.
        loadFullAgendasFromDataWith("\"orden_general\": \"1\", \"titulo\": \"Programa", "\"orden_general\": \"3\", \"titulo\": \"Programa", () -> {});

        // Agenda keys follow orden_general, so raising Programa's to 3 puts agenda 2 first.
        assertEquals(List.of("2", "1"), keys(manager.agendas.keySet()));
        Agenda programa = manager.getAgenda("1", "NO_CODE");
        // pos is 2, the agenda's place in that order, not its orden_general of 3.
        assertEquals(2, programa.pos);
        assertEquals(List.of("1", "2"), keys(programa.chats.keySet()));
        // Chats are grouped by day number: day 1 holds 1-11 to 1-13, and day 2 holds 1-14 and
        // 1-15.
        assertEquals(List.of("1-11", "1-12", "1-13"), keys(programa.chats.get(1).keySet()));
        assertEquals(List.of("1-14", "1-15"), keys(programa.chats.get(2).keySet()));
        assertEquals(List.of("2-22"), keys(manager.getAgenda("2", "NO_CODE").chats.get(2).keySet()));
    }

    @Test
    public void aDaysChatsComeOrderedByTheirStartTime() throws Exception {
        // The first chat of day 1 moved to 10:30, after the second.
        loadFullAgendasFromDataWith("\"hora_texto_start\": \"09:00\"", "\"hora_texto_start\": \"10:30\"",
                () -> assertEquals("getAgendaChatsByDay:1",
                        AppRun.load((m, c, h) -> m.loadAgendaChatsByDay("NO_CODE", c, h, "1", "1", true))));

        // 1-11 now comes after 1-12, so a day's order follows hora_texto_start rather than the
        // order of the data.
        assertEquals(List.of("1-12", "1-11", "1-13"), keys(manager.getChatMap("NO_CODE", "1", 1).keySet()));
    }

    @Test
    public void aForcedAgendaRefreshCachesTheServersAgendasAndKeepsThePersonalOne() throws Exception {
        loadToken();
        // The personal agenda is loaded first so that the refresh has one to keep.
        assertEquals("getMyAgenda:1", AppRun.load((m, c, h) -> m.loadMyAgendaChats("NO_CODE", c, h, false)));
        Agenda mine = manager.getAgenda("-1", "NO_CODE");

        assertEquals("getAgendas:1", AppRun.load((m, c, h) -> m.loadAgendas("NO_CODE", c, h, true)));

        // The server's agendas 1 and 2 sit beside -1, and the refresh leaves -1 as the very same
        // object.
        assertEquals(Set.of("1", "2", "-1"), manager.agendas.keySet());
        assertEquals("Talleres prácticos", manager.getAgenda("2", "NO_CODE").titulo);
        assertSame(mine, manager.getAgenda("-1", "NO_CODE"));
    }

    @Test
    public void loadsAChatsSpeakersAndASpeakersChats() throws Exception {
        // forced for a chat that is not cached yet, the load still asks the backend
        loadToken();
        assertEquals("getChatSpeakers:1", AppRun.load((m, c, h) -> m.loadChatSpeakers("NO_CODE", 1, "1-12", c, h, true)));

        // Loading the event fills the chats, so the next load can attach the speakers to 1-12.
        AppRun.loadEvent();

        assertEquals("getChatSpeakers:1", AppRun.load((m, c, h) -> m.loadChatSpeakers("NO_CODE", 1, "1-12", c, h, true)));
        // Speakers are keyed by id: chat 1-12 has speakers 2 and 3.
        assertEquals(List.of("2", "3"), keys(manager.getChat(1, "1-12", "NO_CODE").speakers.keySet()));

        assertEquals("getSpeakerChats:1", AppRun.load((m, c, h) -> m.loadSpeakerChats("NO_CODE", "3", c, h, true)));
        // Speaker 3's chats span day 1 and day 2 of agenda 1.
        assertEquals(Set.of("1-12", "1-14"), manager.getSpeaker("3", "NO_CODE").chats.keySet());
    }

    @Test
    public void sendsAQuestionThatTheServerKeepsOnlyWithTheRightCaptchaAnswer() throws Exception {
        loadToken();
        // The backend keeps each question it accepts; kept is the count before this test.
        int kept = AppRun.backend.questions.size();
        Question question = new Question();
        // The title and text carry &, =, + and non-ASCII letters, so the equality checks below
        // catch any change to them on the way.
        question.titulo = "Historia clínica & datos = 1 + 1";
        question.pregunta = "¿Qué hospitales comparten ya sus datos?";
        question.sala_id = "1";
        question.sala_nombre = "Auditorio";
        question.question_id = "1";
        question.question_answer = "cuatro";

        assertEquals("sendQuestion:1", AppRun.load((m, c, h) -> m.sendQuestion(question, c, h)));
        assertFalse(manager.getLastQuestionResult().error);
        assertEquals(kept + 1, AppRun.backend.questions.size());
        assertEquals(question.titulo, AppRun.backend.questions.get(kept).get("titulo"));
        assertEquals(question.pregunta, AppRun.backend.questions.get(kept).get("pregunta"));

        question.question_answer = "cinco";
        // A wrong answer gives arg1 0, and the backend's count stays at kept + 1.
        assertEquals("sendQuestion:0", AppRun.load((m, c, h) -> m.sendQuestion(question, c, h)));
        assertEquals(kept + 1, AppRun.backend.questions.size());
    }

    @Test
    public void aFailedRequestAnswersEmptyAndCachesNothing() throws Exception {
        String url = System.getProperty("eventccn.backend.url");
        // Pointing the URL at port 9 of the local host makes the requests fail.
        System.setProperty("eventccn.backend.url", "http://127.0.0.1:9/v1");
        try {
            assertEquals("getSecurityToken:0", AppRun.load((m, c, h) -> m.loadSecurityToken("NO_CODE", c, h)));
            assertEquals("getSpeakers:0", AppRun.load((m, c, h) -> m.loadSpeakers("NO_CODE", c, h, true)));
        } finally {
            System.setProperty("eventccn.backend.url", url);
        }
        // After the failures the token stays null and no speakers are cached, even though the
        // speakers load was forced.
        assertNull(manager.getToken());
        assertTrue(manager.speakers.isEmpty());
    }

    @Test
    public void theSecurityChecksRefuseHere() throws Exception {
        loadToken();
        assertNotNull(manager.getToken());

        // The check succeeds as a request, with arg1 1, and still clears the token that was
        // loaded.
        assertEquals("getCheckSecurity:1", AppRun.load((m, c, h) -> m.checkSecurity("NO_CODE", c, h)));
        assertNull(manager.getToken());

        assertEquals("getSystemSecurity:0", AppRun.load((m, c, h) -> m.loadSystemSecurity("NO_CODE", c, h)));
    }
}
