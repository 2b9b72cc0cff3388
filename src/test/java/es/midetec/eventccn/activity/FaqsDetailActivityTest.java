/*
 * Drives the FAQ screen under Robolectric against the stub backend that AppRun starts. It covers
 * the send form's room spinner, the checks on each field, the captcha and submission, and the
 * answers tab with its search and expanding rows. Each test starts a fresh app with the event
 * loaded and no stored questions, then takes the form from the tab pager's send fragment. Results
 * are read from toasts, view visibility and AppRun.backend.questions, and delayed work is advanced
 * with AppRun.run or waited on with AppRun.runUntil.
 */
package es.midetec.eventccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.agenda.FaqsListFragment;
import app.agenda.FaqsTabsFragment;
import app.service.ServiceManager;
import es.midetec.eventccn.App;
import es.midetec.eventccn.AppRun;
import es.midetec.eventccn.R;

@RunWith(RobolectricTestRunner.class)
public class FaqsDetailActivityTest {

    /** The answers of the captcha questions in res/raw/questions.json. */
    private static final Map<String, String> CAPTCHA = Map.of(
            "¿Cuánto es dos más dos?", "cuatro",
            "¿De qué color es el cielo despejado?", "Azul",
            "¿Cuántos días tiene una semana?", "7");

    private FaqsDetailActivity activity;
    /**
     * Root view of the send fragment; the typing, filling and sending helpers find their fields
     * here, so setUp must run before any of them.
     */
    private View form;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        AppRun.loadEvent();
        // Cleared so that size and content checks on questions see only what the current test
        // sent.
        AppRun.backend.questions.clear();
        activity = Robolectric.buildActivity(FaqsDetailActivity.class).setup().get();
        // The form lives in the tab pager's send fragment, not in the activity layout, so its view
        // is reached through FaqsTabsFragment.
        FaqsTabsFragment tabs = (FaqsTabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.faqs_fragment);
        form = tabs.pagerAdapter.sendFragment.getView();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private String send() {
        // The toast shadow is reset first so the returned text can only come from this click.
        ShadowToast.reset();
        form.findViewById(R.id.enviar_pregunta).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the form for the Sala Taller with the given captcha answer. */
    private void fill(String answer) {
        ((Spinner) form.findViewById(R.id.spinner_salas)).setSelection(2);
        // Spinner position 2 is Sala Taller, because position 0 is the prompt; the sent question
        // later carries sala_id 3 for it.
        type(R.id.text_edit_subject, "Wifi");
        type(R.id.text_edit_pregunta, "¿Cuál es la clave?");
        type(R.id.captcha_respuesta, answer);
    }

    /**
     * Collects the spinner adapter's items in order, including the prompt at position 0, so a test
     * can compare the whole list at once.
     */
    private static List<Object> rooms(View form) {
        SpinnerAdapter rooms = ((Spinner) form.findViewById(R.id.spinner_salas)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < rooms.getCount(); i++) {
            items.add(rooms.getItem(i));
        }
        return items;
    }

    @Test
    public void theFormListsTheRoomsAndAsksACaptchaQuestion() {
        assertEquals(List.of("Seleccione una sala", "Auditorio", "Sala Taller", "Vestíbulo"), rooms(form));
        assertTrue(CAPTCHA.containsKey(text(form, R.id.captcha_pregunta)));
    }

    @Test
    public void roomsNotYetLoadedAreFetchedAndListedOnce() throws Exception {
        // Emptying the service's room list makes the new activity fetch the rooms from the backend
        // instead of reusing the ones setUp loaded.
        App.getService(ServiceManager.class).rooms.clear();
        FaqsDetailActivity fresh = Robolectric.buildActivity(FaqsDetailActivity.class).setup().get();
        View freshForm = ((FaqsTabsFragment) fresh.getSupportFragmentManager().findFragmentById(R.id.faqs_fragment))
                .pagerAdapter.sendFragment.getView();

        // Waits until more than the prompt is listed; the equality check that follows also shows
        // that no room was added twice.
        AppRun.runUntil(() -> rooms(freshForm).size() > 1);
        assertEquals(List.of("Seleccione una sala", "Auditorio", "Sala Taller", "Vestíbulo"), rooms(freshForm));
    }

    @Test
    public void eachMissingFieldHasItsMessage() {
        // With nothing filled in, the room check is the first to fail.
        assertEquals(activity.getString(R.string.sala_obligatoria), send());
        ((Spinner) form.findViewById(R.id.spinner_salas)).setSelection(1);
        type(R.id.text_edit_pregunta, "¿Cuál es la clave?");
        // A room and a question without a subject give the title message.
        assertEquals(activity.getString(R.string.texto_titulo_obligatorio), send());
        type(R.id.text_edit_pregunta, "");
        type(R.id.text_edit_subject, "Wifi");
        // A subject without question text gives the same title message, so both fields share one
        // message.
        assertEquals(activity.getString(R.string.texto_titulo_obligatorio), send());
        type(R.id.text_edit_pregunta, "¿Cuál es la clave?");
        // With room, subject and question set, only the captcha is missing.
        assertEquals(activity.getString(R.string.texto_captcha_obligatorio), send());
        // None of the refused sends reached the backend.
        assertEquals(0, AppRun.backend.questions.size());
    }

    @Test
    public void aQuestionWithTheRightCaptchaIsSent() throws Exception {
        // Answers whichever question the form is showing.
        fill(CAPTCHA.get(text(form, R.id.captcha_pregunta)));

        send();
        // Sending is asynchronous: success shows as step 2 becoming visible, after which step 1_1
        // is hidden.
        AppRun.runUntil(() -> form.findViewById(R.id.answers_step_2).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, form.findViewById(R.id.answers_step_1_1).getVisibility());
        // The backend receives the room id and name alongside subject and question; spinner
        // position 2 becomes id 3.
        assertEquals(List.of(Map.of("titulo", "Wifi", "pregunta", "¿Cuál es la clave?", "sala_id", "3", "sala_nombre", "Sala Taller")),
                AppRun.backend.questions);
    }

    @Test
    public void aWrongCaptchaIsRefused() throws Exception {
        fill("no sé");

        send();
        // The refusal arrives asynchronously, so the test waits for a toast instead of using the
        // text send returned.
        AppRun.runUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.texto_captcha_invalido), ShadowToast.getTextOfLatestToast());
        // On refusal the form stays on step 1_1 and step 2 stays hidden.
        assertEquals(View.VISIBLE, form.findViewById(R.id.answers_step_1_1).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.answers_step_2).getVisibility());
        assertEquals(0, AppRun.backend.questions.size());
    }

    private FaqsListFragment answers() {
        return (FaqsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.faqswrapper_frame);
    }

    /**
     * Text of each row's answer_titulo view, as AppRun.rows collects it from the answers list.
     */
    private List<String> answerTitles() {
        return AppRun.rows(answers().getListView(), R.id.answer_titulo);
    }

    @Test
    public void theAnswersTabListsTheAnswersAndItsSearchFiltersThem() throws Exception {
        assertEquals(List.of("Certificados", "Presentaciones"), answerTitles());

        // "descargar" is only in the question of Presentaciones
        ((EditText) activity.findViewById(R.id.buscar_panel)).setText("Descargar");
        // Advances the clock 500 ms, then waits until only Presentaciones is left.
        AppRun.run(500);
        AppRun.runUntil(() -> answerTitles().equals(List.of("Presentaciones")));

        ((EditText) activity.findViewById(R.id.buscar_panel)).setText(R.string.buscar);
        // Setting the box back to the R.string.buscar placeholder lists both answers again, so the
        // placeholder does not act as a search term.
        AppRun.run(500);
        assertEquals(List.of("Certificados", "Presentaciones"), answerTitles());
    }

    @Test
    public void tappingAnAnswerOpensItAndTappingAgainClosesIt() throws Exception {
        ListView list = answers().getListView();
        // The row is built straight from the adapter, so its views can be inspected without laying
        // out the list.
        View row = list.getAdapter().getView(0, null, list);
        View content = row.findViewById(R.id.answer_scroll_content);
        assertEquals("Sí, se enviarán por correo electrónico al terminar las Jornadas.", text(row, R.id.answer_answer));
        // Expected open height is 200 dp in pixels: 200 at density 1.0, 300 at density 1.5.
        int open = Math.round(200 * activity.getResources().getDisplayMetrics().density);

        row.findViewById(R.id.answer_adapter_layout).performClick();
        // Half a second lets the opening finish before the height is read.
        AppRun.run(500);
        assertEquals(open, content.getLayoutParams().height);

        row.findViewById(R.id.answer_adapter_layout).performClick();
        AppRun.run(500);
        // A second tap collapses the content back to zero height.
        assertEquals(0, content.getLayoutParams().height);
    }
}
