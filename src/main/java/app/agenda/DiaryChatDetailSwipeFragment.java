/*
 * Shows one chat of an agenda in detail: its times, day, room, HTML description and speakers, plus
 * a button that adds it to or removes it from the user's own agenda. newInstance packs the chat
 * and the from-speaker flag into arguments, onCreate unpacks them, and onResume fills the views
 * once per view. Speakers are shown from the chat if they are already loaded. Otherwise a load is
 * started with the spinner on, and a later message to handler calls updateSpeakers. Tapping a
 * speaker opens its detail through the session; when this screen was itself opened from a speaker,
 * it closes so the two screens do not stack.
 */
package app.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.SpeakerAdapter;
import app.device.ToastUtil;
import app.device.VisitTracker;
import app.service.ServiceManager;
import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.activity.DiaryChatDetailActivity;
import es.midetec.eventccn.activity.SpeakerDetailActivity;
import es.midetec.eventccn.core.domain.BaseConfig;
import es.midetec.eventccn.core.domain.DiaryChat;
import es.midetec.eventccn.core.domain.Sala;
import es.midetec.eventccn.core.domain.Speaker;
import es.midetec.eventccn.core.widget.SpinnerFragment;
import app.session.AdapterListener;
import app.session.AppSession;
import app.session.HandlerHolder;

import java.util.ArrayList;

public class DiaryChatDetailSwipeFragment extends SpinnerFragment implements AdapterListener, HandlerHolder {
    /** Parámetros recibidos */
    public DiaryChat chat;
    /**
     * True when this screen was opened from a speaker's detail; a speaker tap then finishes this
     * activity.
     */
    public boolean fromSpeaker;
    /**
     * Read from the session in the constructor, so it reflects the config at the time the fragment
     * is created.
     */
    public BaseConfig config;
    public SpeakerAdapter speakersAdapter;
    public ListView speakersList;

    /**
     * Set in onDestroy so a late speakers message does not touch the views of a destroyed
     * fragment.
     */
    public boolean destroyed;
    /**
     * False only until the first onResume, so the slide transition is applied on returns and not
     * on the first show.
     */
    public boolean transitionPlayed;
    /**
     * Mirrors whether chat is in the user's agenda; read from the service during setup and flipped
     * by each button tap.
     */
    public boolean inAgenda;

    @Override
    public Handler getHandler() {
        return handler;
    }
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            if (!destroyed) {
                updateSpeakers();
            }
        }
    };

    public static DiaryChatDetailSwipeFragment newInstance(DiaryChat chat, boolean fromSpeaker)
    {
        DiaryChatDetailSwipeFragment f = new DiaryChatDetailSwipeFragment();
        Bundle args = new Bundle();
        args.putBoolean("param_from_speaker", fromSpeaker);
        // Both keys must match the ones read back in onCreate.
        args.putSerializable("param_sala", chat);
        f.setArguments(args);
        return f;
    }

    public DiaryChatDetailSwipeFragment(){
        super();
        config = App.getService(AppSession.class).getConfig();
        App.getLogger().log(DiaryChatDetailSwipeFragment.class, "DiaryChatDetailSwipeFragment creado");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromSpeaker = getArguments().getBoolean("param_from_speaker");
            chat = (DiaryChat) getArguments().getSerializable("param_sala");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.fragment_diarychatdetail, container, false);
        // The inflated layout is handed to SpinnerFragment as its container, and the view that
        // super returns becomes this fragment's view.
        return super.onCreateView(inflater, (ViewGroup) mainView, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        destroyed = true;

        super.onDestroy();
    }

    // ==========================================================
    // UI Events
    @Override
    public void onResume() {
        super.onResume();

        final View mainView = getView();
        final TextView header_title = mainView.findViewById(R.id.salasdetail_text_header_title);
        final TextView chat_title = mainView.findViewById(R.id.salasdetail_diarychat_title);

        if (transitionPlayed) {
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
        transitionPlayed = true;

        // Evitar ejecución doble
        if (!header_title.getText().toString().isEmpty()) {
            return;
        }

        final ImageButton btn_close = mainView.findViewById(R.id.salasdetail_button_close);

        final TextView text_description = mainView.findViewById(R.id.salasdetail_text_description);
        final TextView diary_chat_day_text = mainView.findViewById(R.id.diary_chat_detail_day_text);
        final TextView diary_chat_sala = mainView.findViewById(R.id.diary_chat_detail_sala);
        final TextView diary_chat_hour_start = mainView.findViewById(R.id.diary_chat_detail_hour_start);
        final TextView diary_chat_hour_end = mainView.findViewById(R.id.diary_chat_detail_hour_end);
        final TextView diary_chat_day = mainView.findViewById(R.id.diary_chat_detail_day);
        final ImageButton agenda_button = mainView.findViewById(R.id.salasdetail_button_add);
        final TextView txt_add_mi_agenda = mainView.findViewById(R.id.txt_add_mi_agenda);
        speakersList = mainView.findViewById(R.id.chat_detail_speakers);

        // The button starts from the service's state: a chat already in the agenda shows the
        // delete icon and hides the add label.
        inAgenda = App.getService(ServiceManager.class).isInMyAgenda(App.getService(AppSession.class).getConfig().appId, chat);

        if(inAgenda){
            agenda_button.setImageResource(R.drawable.btn_delete);
            txt_add_mi_agenda.setVisibility(View.GONE);
        }else{
            txt_add_mi_agenda.setVisibility(View.VISIBLE);
        }

        agenda_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing also asks the hosting DiaryChatDetailActivity to refresh its days, so
                // this fragment must be hosted by that activity; adding does not.
                if(inAgenda){
                    App.getService(ServiceManager.class).removeFromMyAgenda(App.getService(AppSession.class).getConfig().appId, chat);
                    ((DiaryChatDetailActivity)getActivity()).refreshDays();
                    ToastUtil.showShort(getActivity(), getString(R.string.agenda_chat_removed));
                }
                else{
                    App.getService(ServiceManager.class).addToMyAgenda(App.getService(AppSession.class).getConfig().appId, chat);
                    ToastUtil.showShort(getActivity(), getString(R.string.agenda_chat_added));
                }
                // The flag flips after either call without checking its outcome, and the icon and
                // label follow the new value.
                inAgenda=!inAgenda;
                if(inAgenda){
                    txt_add_mi_agenda.setVisibility(View.GONE);
                    agenda_button.setImageResource(R.drawable.btn_delete);
                }else{
                    txt_add_mi_agenda.setVisibility(View.VISIBLE);
                    agenda_button.setImageResource(R.drawable.btn_add);
                }
            }
        });

        diary_chat_hour_start.setText(chat.hora_texto_start);
        diary_chat_hour_end.setText(chat.hora_texto_end);
        diary_chat_day.setText(String.format("%s %s", getText(R.string.diary), chat.dia_id));
        diary_chat_sala.setText(chat.sala_nombre);
        diary_chat_day_text.setText(chat.dia_text);

        // The agenda title is only a fallback; a room found by sala_id among the service's rooms
        // replaces it with the room name.
        header_title.setText(chat.agenda_titulo);

        Sala roomObj = App.getService(ServiceManager.class).getRooms(null).get(chat.sala_id);
        if(roomObj!=null)
            header_title.setText(roomObj.sala_nombre);

        chat_title.setText(chat.titulo);

        // The description is parsed as legacy-mode HTML, and LinkMovementMethod makes its links
        // tappable.
        text_description.setText(Html.fromHtml(chat.descripcion, Html.FROM_HTML_MODE_LEGACY));
        text_description.setMovementMethod(LinkMovementMethod.getInstance());

        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        header_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Starts empty; updateSpeakers fills it either right away or when the speakers load
        // finishes.
        speakersAdapter = new SpeakerAdapter(getActivity(), 0, new ArrayList<Speaker>(0), this);
        speakersList.setAdapter(this.speakersAdapter);

        // Escuchar click en los items del listview
        speakersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                Speaker speaker = speakersAdapter.getItem(position);

                // Obtener la información actualizada del ponente, si existe
                Speaker updated = App.getService(ServiceManager.class).getSpeaker(speaker.id, config.appId);
                if (updated != null) {
                    speaker = updated;
                }

                Intent intent = new Intent(getActivity(), SpeakerDetailActivity.class);
                // The speaker travels through the session; the "from" extra tells the detail
                // screen that it was opened from a chat.
                App.getService(AppSession.class).setSelectedSpeaker(speaker);
                intent.putExtra("from", "fromChat");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);

                // Si se vino desde el ponente, cerrar esta actividad
                if (fromSpeaker) {
                    getActivity().finish();
                }
            }
        });

        // Pedir los ponentes si no están cargados
        if (!chat.speakersloaded) {
            App.getService(ServiceManager.class).loadChatSpeakers(config.appId, chat.getDayNumber(), chat.getUniqueId(), getActivity(), this, false);
            setRefreshing(true);
        }
        else {
            updateSpeakers();
        }

        // Reports the chat to VisitTracker once per view setup, since the guard above returns
        // early on later resumes.
        App.getService(VisitTracker.class).onChatChange(chat);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Añade los ponentes al listview y lo muestra u oculta
     */
    public final void updateSpeakers() {
        // If the speakers are not loaded, the adapter keeps what it had and only the visibility
        // and spinner are updated.
        // A chat of my agenda read back from storage is a copy that shares its speakers map with
        // the public chat, and only the public chat is marked as loaded.
        if (chat.speakersloaded || !chat.speakers.isEmpty()) {
            this.speakersAdapter.clear();
            this.speakersAdapter.addAll(chat.speakers.values());
            this.speakersAdapter.notifyDataSetChanged();
        }

        // The list is hidden whenever the adapter has no speakers, including a chat that is not
        // loaded and has an empty map.
        if (this.speakersAdapter.getCount() == 0) {
            this.speakersList.setVisibility(View.GONE);
        }
        else {
            this.speakersList.setVisibility(View.VISIBLE);
        }

        // Stops the spinner started in onResume, whether or not the adapter was refilled.
        setRefreshing(false);
    }
}
