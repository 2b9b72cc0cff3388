/*
 * Robolectric tests for the chat detail pager. They check that it shows the tapped chat with its
 * speakers, that swiping changes the chat selected in AppSession, that the add button puts the
 * chat in the personal agenda and takes it out again, and that tapping a speaker opens that
 * speaker's detail. setUp does what the day list does: it sets agenda "1" as current, selects chat
 * "1-12" of day 1, and opens the screen with "day" set to 1. tearDown waits until HttpRequest has
 * no pending tasks, so the speakers' picture loads end before the test's app goes.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.agenda.DiaryChatDetailSwipeFragment;
import app.service.ServiceManager;
import app.session.AppSession;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.domain.DiaryChat;
import es.midetec.eventccn.core.util.HttpRequest;

@RunWith(RobolectricTestRunner.class)
public class DiaryChatDetailActivityTest {

    private DiaryChatDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
        // The personal agenda has to be loaded before isInMyAgenda can report on it.
        AppRun.load((m, c, h) -> m.loadMyAgendaChats("NO_CODE", c, h, false));
        // what the day list does when the second chat of day 1 is tapped
        ServiceManager manager = App.getService(ServiceManager.class);
        App.getService(AppSession.class).setCurrentAgenda(manager.getAgenda("1", "NO_CODE"));
        // Arguments: day 1, chat "1-12" and agenda "1".
        App.getService(AppSession.class).setSelectedChat(manager.getChatInAgenda(1, "1-12", "1", "NO_CODE"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiaryChatDetailActivity.class).putExtra("day", 1);
        activity = Robolectric.buildActivity(DiaryChatDetailActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // lets the speakers' pictures finish loading before the test's app goes
        AppRun.runUntil(HttpRequest.getPendingTasks()::isEmpty);
    }

    /** The view of the page that shows the chat. */
    private View page(String chatId) {
        // The cast expects every fragment of the activity to be a DiaryChatDetailSwipeFragment. If
        // none holds the chat, an AssertionError names it.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (((DiaryChatDetailSwipeFragment) f).chat.getUniqueId().equals(chatId)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page for " + chatId);
    }

    /**
     * Text of the TextView with that id inside the page.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Speaker names shown by the list, one for each row.
     */
    private static List<String> speakers(ListView list) {
        return AppRun.rows(list, R.id.obras_adapter_populares_titulo);
    }

    @Test
    public void showsTheTappedChatWithItsSpeakersAndSwipingMovesTheSelection() throws Exception {
        // "1-12" is the second chat of day 1, so the pager opens on index 1.
        assertEquals(1, activity.viewPager.getCurrentItem());
        View page = page("1-12");
        assertEquals("La historia clínica digital", text(page, R.id.salasdetail_diarychat_title));
        assertEquals("10:00", text(page, R.id.diary_chat_detail_hour_start));
        assertEquals("11:00", text(page, R.id.diary_chat_detail_hour_end));
        assertEquals("Auditorio", text(page, R.id.diary_chat_detail_sala));
        assertEquals("14 Mayo", text(page, R.id.diary_chat_detail_day_text));

        ListView list = page.findViewById(R.id.chat_detail_speakers);
        // The speakers load in the background, so the test waits until both rows are there.
        AppRun.runUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("Luis Martín", "Carmen López"), speakers(list));
        assertEquals(View.VISIBLE, list.getVisibility());

        // The pages follow the day's order 1-11, 1-12, 1-13, and each swipe stores that page's
        // chat as the selected one.
        activity.viewPager.setCurrentItem(2);
        assertEquals("1-13", App.getService(AppSession.class).selectedChat.getUniqueId());
        activity.viewPager.setCurrentItem(0);
        assertEquals("1-11", App.getService(AppSession.class).selectedChat.getUniqueId());
    }

    @Test
    public void theButtonAddsTheChatToMyAgendaAndASecondTapRemovesIt() throws Exception {
        View page = page("1-12");
        ImageButton button = page.findViewById(R.id.salasdetail_button_add);
        View label = page.findViewById(R.id.txt_add_mi_agenda);
        DiaryChat chat = App.getService(AppSession.class).selectedChat;
        assertEquals(View.VISIBLE, label.getVisibility());

        // The first tap adds the chat, shows the "added" toast, switches the icon to btn_delete
        // and hides the label. The second tap undoes each of these.
        button.performClick();
        assertTrue(App.getService(ServiceManager.class).isInMyAgenda("NO_CODE", chat));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.agenda_chat_added), ShadowToast.getTextOfLatestToast());
        // getCreatedFromResId tells which drawable resource the button now shows.
        assertEquals(R.drawable.btn_delete, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, label.getVisibility());

        button.performClick();
        assertFalse(App.getService(ServiceManager.class).isInMyAgenda("NO_CODE", chat));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.agenda_chat_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_add, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingASpeakerOpensItsDetail() throws Exception {
        ListView list = page("1-12").findViewById(R.id.chat_detail_speakers);
        AppRun.runUntil(() -> list.getAdapter().getCount() == 2);

        // The second speaker, whose id is "3".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals("3", App.getService(AppSession.class).selectedSpeaker.id);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpeakerDetailActivity.class.getName(), next.getComponent().getClassName());
        // The speaker screen receives "fromChat" under "from", and the chat screen stays open.
        assertEquals("fromChat", next.getStringExtra("from"));
        assertFalse(activity.isFinishing());
    }
}
