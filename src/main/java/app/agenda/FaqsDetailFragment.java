/*
 * Shows a form for sending a question about a room: a room spinner, subject, question text and a
 * captcha answer. Views and the spinner adapter are bound on the first onResume. Rooms come from
 * ServiceManager's cached map, and when that is empty a delayed loadRooms call fetches them, after
 * which a message to handler runs showRooms. Sending checks the fields, builds a Question with the
 * chosen room and the session captcha's id, and passes it to sendQuestion. handler tells a send
 * reply from a room reply by the message object and either shows the captcha error or switches to
 * the step-two view.
 */
package app.agenda;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.domain.Question;
import es.midetec.eventccn.core.domain.QuestionCaptcha;
import es.midetec.eventccn.core.domain.QuestionResult;
import es.midetec.eventccn.core.domain.Sala;
import es.midetec.eventccn.core.widget.SpinnerFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.crash.CrashHandler;
import app.device.ToastUtil;
import app.service.ServiceManager;
import app.session.AdapterListener;
import app.session.AppSession;
import app.session.HandlerHolder;

/**
 * Formulario para enviar una pregunta sobre una sala, con captcha.
 * Use the {@link FaqsDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FaqsDetailFragment extends SpinnerFragment implements HandlerHolder, AdapterListener {


    /**
     * Spinner adapter, with the hint string at position 0 followed by the room names. It is null
     * until the first onResume, which uses that as the sign to bind the views.
     */
    private ArrayAdapter<String> roomAdapter;
    /**
     * Set in onDestroy; handler ignores messages afterwards.
     */
    private boolean destroyed;
    private boolean started = false;
    private String searchQuery = null;
    /**
     * Rooms behind the spinner entries; findRoom looks up the selected name here.
     */
    private List<Sala> rooms = new ArrayList<>();
    /**
     * Non-empty room names in the order of rooms, without the hint; collectRoomNames rebuilds it.
     */
    private LinkedList<String> roomNames = new LinkedList<>();
    /**
     * Step-one views are hidden and step two is shown once a sent question is accepted.
     */
    private View answersStepOne;
    private View answersStepOneB;
    private View answersStepTwo;
    private Spinner roomSpinner;
    private Button sendButton;
    private EditText questionText;
    private EditText subjectText;
    private EditText captchaAnswerText;
    /**
     * Captcha taken from the session on the first resume. Its question is shown, and its id goes
     * with each sent question.
     */
    private QuestionCaptcha captcha;

    public FaqsDetailFragment()
    {
        super();
        App.getLogger().debug(FaqsDetailFragment.class, "FaqsDetailFragment creado");
    }


    public static FaqsDetailFragment newInstance() {
        FaqsDetailFragment fragment = new FaqsDetailFragment();
        return fragment;
    }


    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.fragment_faqs, container, false), savedInstanceState);
        return view;
    }

    /**
     * Requests the room list for the app, with this fragment as the handler holder for the reply.
     */
    private void fetchRooms(boolean forceRefresh) {
        App.getLogger().debug(FaqsDetailFragment.class, "Iniciando refresco de obras populares");
        App.getService(ServiceManager.class).loadRooms(App.getService(AppSession.class).getConfig().appId, getActivity(), this);
    }
    private Sala findRoom(String name){
        for(Sala s: this.rooms){
            if(s.sala_nombre == name){
                return s;
            }
        }
        return null;
    }
    /**
     * Skips rooms with a null or empty name, so the spinner never offers a blank entry.
     */
    private void collectRoomNames(){
        roomNames.clear();
        for(Sala s: this.rooms){
            if(s.sala_nombre != null && !s.sala_nombre.isEmpty()) {
                roomNames.add(s.sala_nombre);
            }
        }
    }
    private void showStep2(){
        answersStepOne.setVisibility(View.GONE);
        answersStepOneB.setVisibility(View.GONE);
        answersStepTwo.setVisibility(View.VISIBLE);
    }
    /**
     * Reloads rooms from the cached map and rebuilds the adapter as the hint followed by the
     * names. It also clears the refreshing indicator that was set before the fetch.
     */
    private void showRooms() {
        App.getLogger().debug(FaqsDetailFragment.class, "Refresco de obras para museo completado");

        ArrayAdapter<String> adapter = this.roomAdapter;
        adapter.clear();
        rooms.clear();
        rooms.addAll(App.getService(ServiceManager.class).getRooms(App.getService(AppSession.class).getConfig().appId).values());
        collectRoomNames();
        adapter.addAll(roomNames);
        adapter.insert(getString(R.string.spinner_hint),0);
        adapter.notifyDataSetChanged();
        setRefreshing(false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

@Override
public void onResume() {

    super.onResume();
        // Stays false on later resumes, since only the first-resume block can set it.
        boolean fetchFromOnline = false;
        if (roomAdapter == null) {
            // The captcha must already be in the session, as its question text is read a few lines
            // below.
            captcha = App.getService(AppSession.class).getCaptcha();
            answersStepOne = getView().findViewById(R.id.answers_step_1_1);
            answersStepOneB = getView().findViewById(R.id.answers_step_1_2);
            answersStepTwo = getView().findViewById(R.id.answers_step_2);
            roomSpinner = getView().findViewById(R.id.spinner_salas);
            sendButton = getView().findViewById(R.id.enviar_pregunta);
            questionText = getView().findViewById(R.id.text_edit_pregunta);
            subjectText = getView().findViewById(R.id.text_edit_subject);
            captchaAnswerText = getView().findViewById(R.id.captcha_respuesta);
            ((TextView)getView().findViewById(R.id.captcha_pregunta)).setText(captcha.question);
            try {
                rooms =  new ArrayList<>();
                rooms.addAll(App.getService(ServiceManager.class).getRooms(App.getService(AppSession.class).getConfig().appId).values());
                // An empty cache schedules an online fetch; otherwise the names are collected now
                // and the adapter starts filled.
                if (rooms.isEmpty()) {
                    rooms =  new ArrayList<>();
                    fetchFromOnline = true;
                }
                else {
                    collectRoomNames();
                    fetchFromOnline = false;
                }
                // The adapter holds a copy of roomNames, so showRooms can refill it from that list
                // and the hint at index 0 stays out of roomNames.
                roomAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, new ArrayList<>(roomNames));
                roomAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                roomAdapter.insert(getString(R.string.spinner_hint),0);
                roomSpinner.setAdapter(roomAdapter);
            } catch (Exception e) {
                // Any failure here is reported and swallowed. If it happens before roomAdapter is
                // assigned, the next resume runs this block again.
                CrashHandler.reportThrowable(e);
            }
        }
        if(fetchFromOnline) {
            // Carga inicial si no hay datos cacheados
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    App.getLogger().debug(FaqsDetailFragment.class, "Iniciando carga de obras populares");
                    // Shows the refreshing indicator before the fetch; showRooms clears it when
                    // the reply arrives.
                    setRefreshing(true);
                    fetchRooms(false);
                }
            }, 450);
        }
        // The click listener is set again on every resume, replacing the previous one.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the selected spinner text, where position 0 is the hint. The checks below
                // run in order: room, subject, question text, captcha answer. The first one that
                // fails shows a toast and nothing is sent.
                String value = roomAdapter.getItem(roomSpinner.getSelectedItemPosition());
                Sala sala = findRoom(value);
                String title = subjectText.getText().toString();
                String content = questionText.getText().toString();
                String answer = captchaAnswerText.getText().toString();

                //Comprobar si no hay sala seleccionada
                if(value == null || value.equals(getString(R.string.spinner_hint))) {
                    ToastUtil.showLong(getContext(), getString(R.string.sala_obligatoria));
                } else if(title == null || title.isEmpty()) {
                    ToastUtil.showLong(getContext(), getString(R.string.texto_titulo_obligatorio));
                } else if(content == null || content.isEmpty()) {
                    ToastUtil.showLong(getContext(), getString(R.string.texto_titulo_obligatorio));
                } else if(answer == null || answer.isEmpty()) {
                    ToastUtil.showLong(getContext(), getString(R.string.texto_captcha_obligatorio));
                }else {
                    // Only reached with all four fields filled. The room id and name come from the
                    // matched Sala, and the captcha id pairs the answer with its question.
                    Question question = new Question();
                    question.pregunta = content;
                    question.titulo = title;
                    question.sala_id = sala.id;
                    question.sala_nombre = sala.sala_nombre;
                    question.question_answer = answer;
                    question.question_id = captcha.id;
                    App.getService(ServiceManager.class).sendQuestion(question , getContext(),FaqsDetailFragment.this);
                }
            }
        });
    }

/**
 * A message whose obj is the "sendQuestion" string reports a send, with arg1 0 meaning the captcha
 * answer was rejected. Any other message is taken as a room list reply: it refills the spinner and
 * toasts the last question result if one exists.
 */
@SuppressLint("HandlerLeak")
private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message message) {
        if(!destroyed) {
            if(message != null && message.obj.toString() == "sendQuestion") {
                if (message.arg1 == 0) {
                    ToastUtil.showLong(getContext(), getString(R.string.texto_captcha_invalido));
                }else{
                    showStep2();
                }
            } else {
                showRooms();
                QuestionResult result = App.getService(ServiceManager.class).getLastQuestionResult();
                if(result != null) {
                   Toast.makeText(getContext(),result.message,Toast.LENGTH_LONG).show();
                }
            }
        }
    }
};
    @Override
    public Handler getHandler() {
        return handler;
    }

}
