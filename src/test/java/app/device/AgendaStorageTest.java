/*
 * Checks that chats added to the personal agenda ("-1") are saved by AgendaStorage, come back
 * after a simulated restart, and are removed from storage again. openMyAgenda repeats the menu's
 * loading order before building that agenda. myChats reads the ids of the personal agenda's chats
 * kept under Configuration.noId.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.service.ServiceManager;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.domain.DiaryChat;

@RunWith(RobolectricTestRunner.class)
public class AgendaStorageTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
    }

    /** Loads the event and builds the personal agenda, as the menu does. */
    private static ServiceManager openMyAgenda() throws InterruptedException {
        AppRun.loadEvent();
        // The reply is the handler's message as action:arg1, and arg1 is 1 when the load succeeds.
        assertEquals("getMyAgenda:1", AppRun.load((m, c, h) -> m.loadMyAgendaChats("NO_CODE", c, h, false)));
        return App.getService(ServiceManager.class);
    }

    private static List<String> myChats(ServiceManager manager) {
        return new ArrayList<>(manager.getAgenda("-1", "NO_CODE").chats.get(Configuration.noId).keySet());
    }

    @Test
    public void theChatsAddedToMyAgendaAreKeptAcrossARestartUntilRemoved() throws Exception {
        ServiceManager manager = openMyAgenda();
        DiaryChat chat = manager.getChat(1, "1-12", "NO_CODE");
        // A chat the server no longer has, as if it was taken off the programme after being added.
        DiaryChat gone = chat.clone();
        // Only the id changes, so this copy names a chat the backend's data does not have.
        gone.id_unique = "1-99";
        assertFalse(manager.isInMyAgenda("NO_CODE", chat));

        manager.addToMyAgenda("NO_CODE", chat);
        manager.addToMyAgenda("NO_CODE", gone);
        assertTrue(manager.isInMyAgenda("NO_CODE", chat));

        // Starting again clears App's static services, so the personal agenda can only come back
        // from what AgendaStorage saved.
        AppRun.startApp();
        manager = openMyAgenda();
        DiaryChat live = manager.getChat(1, "1-12", "NO_CODE");
        // 1-99 is dropped after the restart: only chats still present in the loaded event stay in
        // the personal agenda.
        assertEquals(List.of("1-12"), myChats(manager));
        DiaryChat mine = manager.getAgenda("-1", "NO_CODE").chats.get(Configuration.noId).get("1-12");
        assertEquals("La historia clínica digital", mine.titulo);
        // The kept entry has the stored title but is a different object from the chat in the full
        // agenda, yet isInMyAgenda still matches the live chat, so matching does not depend on
        // identity.
        assertNotSame(live, mine);
        assertTrue(manager.isInMyAgenda("NO_CODE", live));

        manager.removeFromMyAgenda("NO_CODE", live);
        assertFalse(manager.isInMyAgenda("NO_CODE", live));
        // Removal is written to storage at once, and it leaves the noId map empty rather than
        // absent.
        assertTrue(AgendaStorage.load("NO_CODE").chats.get(Configuration.noId).isEmpty());
    }
}
