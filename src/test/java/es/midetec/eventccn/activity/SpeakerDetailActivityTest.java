/*
 * Tests the speaker detail pager, which opens at the speaker held in AppSession and shows one
 * speaker's data and chats on each page. setUp selects speaker 3 before any activity is built, so
 * every test starts from that selection. The shown page is taken with instantiateItem at the
 * current position, and its chat list is read only after the adapter fills. The from extra decides
 * whether tapping a chat opens its detail over this screen or also closes it.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.agenda.SpeakerDetailFragment;
import app.service.ServiceManager;
import app.session.AppSession;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;

@RunWith(RobolectricTestRunner.class)
public class SpeakerDetailActivityTest {

    private AppSession session;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
        session = App.getService(AppSession.class);
        // picked in the list: Carmen López, second by name
        session.setSelectedSpeaker(App.getService(ServiceManager.class).getSpeaker("3", "NO_CODE"));
    }

    /**
     * Builds and fully sets up the activity; an empty Intent means no from extra.
     */
    private SpeakerDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(SpeakerDetailActivity.class, intent).setup().get();
    }

    /**
     * Asks the adapter for the page fragment at the current position, which is the page on screen.
     */
    private static SpeakerDetailFragment page(SpeakerDetailActivity activity) {
        return (SpeakerDetailFragment) activity.viewPager.getAdapter()
                .instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for the speaker's chats and returns the list showing them. */
    private static ListView chats(SpeakerDetailFragment page) throws InterruptedException {
        // Chats load asynchronously; an empty adapter means they have not arrived yet.
        AppRun.runUntil(() -> page.adapter.getCount() > 0);
        return page.chatList;
    }

    @Test
    public void showsTheSelectedSpeakerAndTheirChats() throws Exception {
        SpeakerDetailActivity activity = open(new Intent());
        // Index 1 matches the selected speaker's place in the list.
        assertEquals(1, activity.viewPager.getCurrentItem());

        SpeakerDetailFragment page = page(activity);
        View view = page.getView();
        assertEquals("Carmen López", text(view, R.id.speaker_detail_speaker_name));
        assertEquals("Investigadora Universidad de Salamanca", text(view, R.id.speaker_detail_speaker_cargo));
        assertEquals("Investiga el aprendizaje automático aplicado a la imagen médica.",
                text(view, R.id.speaker_text_description));

        ListView list = chats(page);
        assertEquals(View.VISIBLE, list.getVisibility());
        // She has two chats, listed in this order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Inteligencia artificial en el diagnóstico",
                text(list.getAdapter().getView(0, null, list), R.id.obras_adapter_salas_titulo));
        assertEquals("La historia clínica digital",
                text(list.getAdapter().getView(1, null, list), R.id.obras_adapter_salas_titulo));
    }

    @Test
    public void theSpeakerIsShownAgainWhenTheScreenIsRecreated() throws Exception {
        // recreate() destroys and rebuilds the activity, so this checks that the selection and
        // chats come back after rebuilding.
        SpeakerDetailActivity activity = Robolectric.buildActivity(SpeakerDetailActivity.class, new Intent()).setup().recreate().get();

        SpeakerDetailFragment page = page(activity);
        assertEquals("Carmen López", text(page.getView(), R.id.speaker_detail_speaker_name));
        assertEquals(2, chats(page).getAdapter().getCount());
    }

    @Test
    public void swipingSelectsTheNextSpeaker() throws Exception {
        SpeakerDetailActivity activity = open(new Intent());

        // Moving to index 2 also updates AppSession's selected speaker, not only the page shown.
        activity.viewPager.setCurrentItem(2);

        assertEquals("Javier Ruiz", session.selectedSpeaker.nombre);
        SpeakerDetailFragment page = page(activity);
        assertEquals("Javier Ruiz", text(page.getView(), R.id.speaker_detail_speaker_name));
        ListView list = chats(page);
        assertEquals("Clausura", text(list.getAdapter().getView(0, null, list), R.id.obras_adapter_salas_titulo));
    }

    @Test
    public void tappingAChatOpensItsDetailPagedOverTheSpeakersChats() throws Exception {
        SpeakerDetailActivity activity = open(new Intent());
        ListView list = chats(page(activity));

        // Tapping the second row selects chat 1-12 and opens its detail with from set to
        // fromSpeaker, while the speaker screen stays open.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals("1-12", session.selectedChat.getUniqueId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiaryChatDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromSpeaker", next.getStringExtra("from"));
        assertFalse(activity.isFinishing());

        DiaryChatDetailActivity detail = Robolectric.buildActivity(DiaryChatDetailActivity.class, next).setup().get();
        // The detail pages over the speaker's two chats and starts at the tapped one, index 1.
        assertEquals(2, detail.viewPager.getAdapter().getCount());
        assertEquals(1, detail.viewPager.getCurrentItem());
    }

    @Test
    public void openedFromAChatTappingAChatClosesIt() throws Exception {
        // With from set to fromChat, tapping a chat still starts the detail but finishes this
        // screen.
        SpeakerDetailActivity activity = open(new Intent().putExtra("from", "fromChat"));
        ListView list = chats(page(activity));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertEquals(DiaryChatDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
