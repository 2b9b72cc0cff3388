/*
 * Shows the chats of one agenda day, or of the user's whole agenda, in a swipe-refresh list and
 * opens a chat's detail screen on tap. Each resume asks ServiceManager to load chats, passing this
 * fragment as the listener, and refreshAgenda rebuilds the list from the service's stored chat
 * map. The handler runs refreshAgenda for any message it gets until onDestroy sets destroyed, and
 * getHandler hands it out through HandlerHolder. The day comes from the arguments set by
 * newInstance and decides which load call and which map are used.
 */
package app.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.activity.DiaryChatDetailActivity;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.domain.DiaryChat;
import app.adapters.DiarySectionAdapter;
import app.crash.CrashHandler;
import app.device.ToastUtil;
import app.service.ServiceManager;
import app.session.AdapterListener;
import app.session.AppSession;
import app.session.HandlerHolder;

import java.util.ArrayList;
import java.util.List;

public class DiaryChatsFragment extends RefreshListFragment implements HandlerHolder, AdapterListener {

	/**
	 * The message content is ignored: every message received while the fragment is alive triggers
	 * a full rebuild from the stored map.
	 */
	@SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!destroyed) {
    	        refreshAgenda();
            }
        }
    };
	
    /**
     * Set only in onDestroy; the handler and showChats check it so nothing touches the list after
     * that.
     */
    public boolean destroyed;
    /**
     * Read from the arguments in onCreate; without arguments it keeps the int default of zero.
     */
    public int day;
    public DiarySectionAdapter adapter;
	
    public DiaryChatsFragment() {
        // Empty constructor required for fragment subclasses
    	App.getLogger().log(DiaryChatsFragment.class, "DiaryChatsTabSwipeRefreshListFragment creado");
    }

    /**
     * Use this instead of the empty constructor so the day is kept in the arguments and restored
     * by onCreate when the system recreates the fragment.
     */
    public static DiaryChatsFragment newInstance(int selectedDay) {
    	DiaryChatsFragment fragment = new DiaryChatsFragment();
        Bundle args = new Bundle();
        args.putInt("param_chatdetail_day", selectedDay);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	final DiaryChat selected = (DiaryChat) getListAdapter().getItem(position);

        // The clicked row is looked up again by unique id so the detail screen gets the service's
        // copy for this day, agenda and app.
        DiaryChat detalleChat = App.getService(ServiceManager.class).getChatInAgenda(day, selected.getUniqueId(), App.getService(AppSession.class).getCurrentAgenda().id, App.getService(AppSession.class).getConfig().appId);
        // The chat reaches the detail screen through the session; the intent carries only the day.
        App.getService(AppSession.class).setSelectedChat(detalleChat);

        Intent nuevoDetalleChat = new Intent(getActivity(), DiaryChatDetailActivity.class);
        nuevoDetalleChat.putExtra("day", day);
        startActivity(nuevoDetalleChat);
        
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			day = getArguments().getInt("param_chatdetail_day");
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter and the refresh listener are made once; later resumes reuse them.
		if (adapter == null) {
			setListAdapter(adapter = new DiarySectionAdapter(getActivity(), 0, new ArrayList<DiaryChat>(), this,
					day, Configuration.ChatType.Agenda));
			setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					App.getLogger().log(DiaryChatsFragment.class,
							"onRefresh recibido de SwipeRefreshLayout");
					refreshChats(true);
				}
			});
		}

		
        // Every resume, not only the first, schedules a load with refrescar false 450 ms later,
        // turning the loading indicator on first.
        new Handler().postDelayed(new Runnable() {
        	@Override
        	public void run() {
        		setLoading(true);
        		refreshChats(false);
        	}
        }, 450);
        
		getListView().setDivider(null);
		getListView().setDividerHeight(0); 
	}


	/**
	 * refrescar is passed straight to ServiceManager; the swipe listener passes true and the
	 * delayed resume load passes false.
	 */
	public final void refreshChats(boolean refrescar) {
		App.getLogger().log(DiaryChatsFragment.class, "Iniciando refresco de salas");
		// Configuration.noId selects the user's whole agenda; any other value loads that single
		// day for the current agenda.
		if (day == Configuration.noId) {
			App.getService(ServiceManager.class).loadMyAgendaChats(App.getService(AppSession.class).getConfig().appId, getActivity(), DiaryChatsFragment.this, refrescar);
		} else {
					App.getService(ServiceManager.class)
							.loadAgendaChatsByDay(
									App.getService(AppSession.class).getConfig().appId,
									getActivity(), DiaryChatsFragment.this,
									App.getService(AppSession.class).getCurrentAgenda().id, String.valueOf(day), refrescar);
		}
	}
	public final void refreshAgenda(){

		try {

			App.getLogger().log(DiaryChatsFragment.class, "Refresco de salas para museo completado");
			// The first visible row is saved before the adapter is cleared so the list can scroll
			// back to it after the refill.
			final int position = getListView().getFirstVisiblePosition();
			DiarySectionAdapter adapter = (DiarySectionAdapter) getListAdapter();
			adapter.clear();
            
			// A missing map leaves the list empty rather than failing.
			if (App.getService(ServiceManager.class).getChatMap(App.getService(AppSession.class).getConfig().appId, App.getService(AppSession.class).getCurrentAgenda().id, day) != null) {
			    adapter.addAll(App.getService(ServiceManager.class).getChatMap(App.getService(AppSession.class).getConfig().appId, App.getService(AppSession.class).getCurrentAgenda().id, day).values());
			}
			adapter.notifyDataSetChanged();
			// Empty results give one of two messages: the whole-agenda case shows agenda_empty and
			// skips the scroll, while a single day shows agenda_no_events with the day inserted,
			// e.g. day 3 as "3".
			if (adapter.getCount() == 0 && day == Configuration.noId) {
			    ToastUtil.showLong(getActivity(), getString(R.string.agenda_empty));
			} else {
			    if (adapter.getCount() == 0) {
			        ToastUtil.showLong(getActivity(), String.format(getString(R.string.agenda_no_events), String.valueOf(day)));
			    }
			    getListView().smoothScrollToPosition(position);
			}
			
		} catch (Exception e) {
			// Any failure during the rebuild is reported, and setLoading(false) below still runs
			// because it sits outside the try.
			CrashHandler.reportThrowable(e);
		}
		
        setLoading(false);
        
	}
    /**
     * Replaces the list with the given chats; it uses the adapter field, which exists only after
     * the first onResume.
     */
    public void showChats(List<DiaryChat> chats) {
        if (destroyed) {
            return;
        }

        setLoading(true);

        adapter.clear();
        adapter.addAll(chats);
        adapter.notifyDataSetChanged();

        setLoading(false);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
