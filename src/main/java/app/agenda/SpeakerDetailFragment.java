/*
 * Shows one speaker's details and the chats that speaker takes part in, and opens a chat's detail
 * screen when one is tapped. onResume fills the views once, records the visit, then either asks
 * ServiceManager to load the speaker's chats or shows them at once when already loaded. Chats
 * reach the list through refreshSpeakerChats, which re-reads the speaker from the service; the
 * handler calls it for any message until onDestroy sets destroyed. The speaker and the fromChat
 * flag live in the fragment arguments so the empty constructor plus onCreate can rebuild the
 * fragment.
 */
package app.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.activity.DiaryChatDetailActivity;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.domain.BaseConfig;
import es.midetec.eventccn.core.domain.DiaryChat;
import es.midetec.eventccn.core.domain.Speaker;
import es.midetec.eventccn.core.util.HttpRequest;
import es.midetec.eventccn.core.widget.SpinnerFragment;
import app.adapters.DiaryChatAdapter;
import app.device.VisitTracker;
import app.service.ServiceManager;
import app.session.AdapterListener;
import app.session.AppSession;
import app.session.HandlerHolder;

import java.util.ArrayList;

public class SpeakerDetailFragment extends SpinnerFragment implements AdapterListener, HandlerHolder {
	/**
	 * Replaced by the service's copy on each refreshSpeakerChats, so it carries the latest loaded
	 * chats.
	 */
	public Speaker speaker;
	public BaseConfig config;
	public DiaryChatAdapter adapter;
	public ListView chatList;
	/**
	 * False until the first onResume; later resumes use it to apply the slide transition.
	 */
	public boolean resumed;
    public boolean fromChat;
    public boolean destroyed;
	
	/**
	 * Any message, whatever its content, reloads the chat list from the stored speaker while the
	 * fragment is alive.
	 */
	@SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!destroyed) {
            	refreshSpeakerChats();
            }
        }
    };
	
    public SpeakerDetailFragment() {
        // Empty constructor required for fragment subclasses. The system recreates the fragment
        // with it; the speaker then comes back from the arguments in onCreate.
        this.config = App.getService(AppSession.class).getConfig();
    }

    /**
     * The config is captured at construction and used for every later lookup, so the fragment
     * stays tied to the app id active then. The speaker and the flag also go in the arguments, so
     * they survive the fragment being recreated.
     */
    public SpeakerDetailFragment(Speaker speaker, boolean fromChat) {
        super();
        this.speaker = speaker;
        this.config = App.getService(AppSession.class).getConfig();
        this.fromChat = fromChat;
        Bundle args = new Bundle();
        args.putSerializable("param_speaker", speaker);
        args.putBoolean("param_from_speaker", fromChat);
        setArguments(args);
    	App.getLogger().log(SpeakerDetailFragment.class, "SpeakerDetailSwipeFragment creado");
    }

    /**
     * Restores the speaker and flag after recreation, when the empty constructor left them unset;
     * after the two-argument constructor it reads back the same values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            speaker = (Speaker) getArguments().getSerializable("param_speaker");
            fromChat = getArguments().getBoolean("param_from_speaker");
        }
    }
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment's own layout is inflated and handed to SpinnerFragment as the container,
		// and the view SpinnerFragment returns is the one used.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_speakersdetail, container, false);
		return super.onCreateView(inflater, root, savedInstanceState);
	}

    @Override
    public void onDestroy() {
    	destroyed = true;
    	
    	super.onDestroy();
    }
    
	@Override
	public void onPause() {
		super.onPause();
		
		// Each pause reports leaving the speaker whenever one is set.
		if (speaker != null) {
			App.getService(VisitTracker.class).onSpeakerLeave(speaker);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		View view = getView();
		final ImageButton flecha = view.findViewById(R.id.speakers_button_guide);
		final ImageView avatar = view.findViewById(R.id.speaker_detail_avatar);
		final TextView tv_nombre = view.findViewById(R.id.speaker_detail_speaker_name);
		final TextView tv_cargo = view.findViewById(R.id.speaker_detail_speaker_cargo);
		final TextView tv_descripcion = view.findViewById(R.id.speaker_text_description);
		final ImageView speaker_image_phone = view.findViewById(R.id.speaker_image_phone);
		final ImageView speaker_image_email = view.findViewById(R.id.speaker_image_email);
		final ImageView speaker_image_web = view.findViewById(R.id.speaker_image_web);
		final ImageView speaker_image_twitter = view.findViewById(R.id.speaker_image_twitter);
		//mimenu
		final ImageView menu = view.findViewById(R.id.imgview_menu);

		chatList = view.findViewById(R.id.speaker_detail_chats);
		
        // The transition is applied on every resume after the first, such as on returning from
        // another screen.
        if (resumed) {
    		getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
        resumed = true;

        // A non-empty name view means an earlier resume already filled the views and set up the
        // list, so that work is skipped; a speaker whose name is empty is filled again on each
        // resume.
        if (! tv_nombre.getText().toString().isEmpty()) {
        	//Ya se ha cargado el ponente
        	return;
        }

        //Cargamos los datos en la interfaz
        tv_nombre.setText(speaker.nombre);
        // Position and company joined by one space, e.g. "Director" and "Sales" give "Director
        // Sales".
        tv_cargo.setText(String.format("%s %s", speaker.posicion, speaker.empresa));
        tv_descripcion.setText(speaker.descripcion);
        // All four contact icons are hidden unconditionally.
        speaker_image_phone.setVisibility(View.GONE);
		speaker_image_email.setVisibility(View.GONE);
		speaker_image_web.setVisibility(View.GONE);
		speaker_image_twitter.setVisibility(View.GONE);
        
        avatar.setContentDescription(speaker.nombre);
        HttpRequest.loadImage(avatar, speaker.imagen, HttpRequest.CacheSizes.NORMAL);
        
        App.getService(VisitTracker.class).onSpeakerVisit(speaker);

		// Built with day 0 and ChatType.Speaker, unlike the day-based agenda list.
		adapter = new DiaryChatAdapter(getActivity(), 0, new ArrayList<DiaryChat>(0),
				this, 0, Configuration.ChatType.Speaker);
		chatList.setAdapter(adapter);
		chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				DiaryChat item = adapter.getItem(position);
				// The row is looked up again by its own day number and unique id; when the service
				// has no such chat, the row's own object is stored in the session instead.
				DiaryChat aux = App.getService(ServiceManager.class).getChat(item.getDayNumber(), item.getUniqueId(), config.appId);
				
				DiaryChat selected = (aux != null) ? aux : item;
				
				//variable global para mantener chat seleccionado
				App.getService(AppSession.class).setSelectedChat(selected);
				
		        Intent nuevoDetalleChat = new Intent(getActivity(), DiaryChatDetailActivity.class);
		        nuevoDetalleChat.putExtra("day", item.getDayNumber());
				// The extra tells the detail screen it was opened from a speaker; when this screen
				// was itself opened from a chat (fromChat), it also closes itself.
				nuevoDetalleChat.putExtra("from", "fromSpeaker");
		        startActivity(nuevoDetalleChat);
		        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
		        if(fromChat){
		        	getActivity().finish();
		        }
			}
		});
		
		//Bloque que gestiona la carga de las salas y la asignación al adaptador
        if (! speaker.chatsloaded) {
            App.getService(ServiceManager.class).loadSpeakerChats(config.appId, speaker.id, getActivity(), SpeakerDetailFragment.this, false);
            setRefreshing(true);
        } else {
            refreshSpeakerChats();
        }
		
		// The back arrow closes the whole activity, not just this fragment.
		flecha.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View btn_flecha){	
				getActivity().finish();
			}
		});
	}
	
	/**
	 * Needs onResume to have built adapter and chatList. The speaker is re-fetched by id so chats
	 * loaded into the service's copy become visible; if they are still not loaded, the adapter
	 * keeps its old rows.
	 */
	public final void refreshSpeakerChats() {
        speaker = App.getService(ServiceManager.class).getSpeaker(speaker.id, config.appId);
        if(speaker.chatsloaded){
	        adapter.clear();
	        adapter.addAll(speaker.chats.values());
	        adapter.notifyDataSetChanged();
        }
        
		// The list is hidden while it has no rows, so an empty section takes no space.
		if (adapter.getCount() == 0) {
			chatList.setVisibility(View.GONE);
		} else {
		    chatList.setVisibility(View.VISIBLE);
		}
		
		setRefreshing(false);
	}
	
	@Override
    public Handler getHandler() {
        return handler;
    }
}
