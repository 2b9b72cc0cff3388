/*
 * Shows one day's agenda chats in a swipe-refreshable list and opens the detail screen for a
 * tapped chat. The list is filled in two ways. refreshChats asks ServiceManager to load chats,
 * passing this fragment as listener and handler holder, and handler runs fillAdapter on any
 * message it receives, rereading the cached chat map for the day. setChats instead pushes a ready
 * list, as the parent tabs fragment does for search results. The chats field keeps the last pushed
 * list so onResume can refill the adapter without a reload, and the destroyed flag makes late
 * deliveries after onDestroy do nothing.
 */
package app.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.activity.DiaryChatDetailActivity;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.domain.DiaryChat;

import java.util.ArrayList;
import java.util.List;

import app.device.ToastUtil;
import app.service.ServiceManager;
import app.adapters.DiaryChatAdapter;
import app.session.AdapterListener;
import app.session.AppSession;
import app.session.HandlerHolder;

/**
 * Lista refrescable de los chats de la agenda para un día.
 * Use the {@link DiaryChatListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiaryChatListFragment extends RefreshListFragment implements HandlerHolder, AdapterListener {
	// the fragment initialization parameter
	private static final String ARG_DAY = "param_chatdetail_day";
	/**
	 * Last list pushed through setChats. It is null until then, which makes onResume schedule a
	 * first load instead of refilling the adapter from it.
	 */
	private List<DiaryChat> chats;

    /**
     * Day key read from the arguments; 0 selects the user's own agenda in refreshChats and
     * fillAdapter, any other value loads that day's chats.
     */
    private int day;
/**
 * Set in onDestroy. setChats and handler check it so results arriving after destruction don't
 * touch the fragment's views.
 */
private boolean destroyed;
/**
 * Created once in the first onResume and kept across later resumes. setChats only updates the list
 * while it is non-null, but it still stores the chats field.
 */
private DiaryChatAdapter adapter;
public DiaryChatListFragment()
{
    super();
    App.getLogger().debug(DiaryChatListFragment.class, "DiaryChatsTabSwipeRefreshListFragment creado");
}




	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter row is used only for its unique id. The full chat is fetched again for this
		// day, the current agenda and the app, then stored as the session's selected chat, and the
		// detail activity gets the day through the "day" extra.
		DiaryChat chat = (DiaryChat)this.getListAdapter().getItem(position);
		chat = App.getService(ServiceManager.class).getChatInAgenda(day, chat.getUniqueId(), App.getService(AppSession.class).getCurrentAgenda().id, App.getService(AppSession.class).getConfig().appId);
		App.getService(AppSession.class).setSelectedChat(chat);
		Intent intent = new Intent(getActivity(), DiaryChatDetailActivity.class);
		intent.putExtra("day",day);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}




	/**
	 * Stores the day key in the arguments bundle so onCreate can read it back, including after the
	 * system recreates the fragment.
	 */
	public static DiaryChatListFragment newInstance(int day) {
		DiaryChatListFragment fragment = new DiaryChatListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_DAY, day);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments, day stays 0, which selects the user's own agenda.
			day = getArguments().getInt(ARG_DAY);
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
        // Adapter and refresh listener are set up only on the first resume; a pull to refresh asks
        // refreshChats for a forced reload.
        if (adapter == null) {
            adapter = new DiaryChatAdapter(getActivity(), 0, new ArrayList<DiaryChat>(),this,this.day, Configuration.ChatType.Agenda);
            this.setListAdapter(adapter);
            this.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            App.getLogger().debug(DiaryChatListFragment.class, "onRefresh recibido de SwipeRefreshLayout");
                            refreshChats(true);
                        }
                    }
            );
        }
        if(chats == null)
        {
            // Carga inicial si no hay datos cacheados
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The spinner is shown before the load starts, and fillAdapter clears it when
                    // the reply arrives.
                    setRefreshing(true);
                    refreshChats(false);
                }
            }, 450);
        }else {
            // With a list already pushed, the adapter is refilled from it directly and no load is
            // started.
            adapter.clear();
            adapter.addAll(chats);
            adapter.notifyDataSetChanged();
        }
        getListView().setDividerHeight(0);
        getListView().setDivider(null);
	}

    /**
     * The forceRefresh flag is passed through as given: false for the delayed first load and true
     * for pull to refresh.
     */
    private void refreshChats(boolean forceRefresh) {
        App.getLogger().debug(DiaryChatListFragment.class, "Iniciando refresco de salas");
        // Día 0: agenda propia; si no, chats del día indicado
        if( this.day == 0){
            App.getService(ServiceManager.class).loadMyAgendaChats(App.getService(AppSession.class).getConfig().appId, getActivity(),this,forceRefresh);
        }else{
            App.getService(ServiceManager.class).loadAgendaChatsByDay(App.getService(AppSession.class).getConfig().appId, getActivity(),this,App.getService(AppSession.class).getCurrentAgenda().id,String.valueOf(day),forceRefresh);
        }
    }
    /**
     * Rebuilds the list from ServiceManager's chat map for the current agenda and this day. For
     * day 0 it first makes the agenda fetched with id "-1" the session's current one, so the map
     * lookup uses that agenda's id. An empty own agenda shows a toast. Any exception is logged and
     * swallowed, and the refreshing indicator is cleared in either case.
     */
    private void fillAdapter() {
    try{
        App.getLogger().debug(DiaryChatListFragment.class, "Refresco de salas para museo completado");

        DiaryChatAdapter adapter = (DiaryChatAdapter)getListAdapter();
        adapter.clear();
        if(day == 0){
            App.getService(AppSession.class).setCurrentAgenda(App.getService(ServiceManager.class).getAgenda("-1",App.getService(AppSession.class).getConfig().appId));
        }
        if(App.getService(ServiceManager.class).getChatMap(App.getService(AppSession.class).getConfig().appId,App.getService(AppSession.class).getCurrentAgenda().id,this.day)!=null){
            adapter.addAll(App.getService(ServiceManager.class).getChatMap(App.getService(AppSession.class).getConfig().appId,App.getService(AppSession.class).getCurrentAgenda().id,this.day).values());
        }
        adapter.notifyDataSetChanged();
        if(adapter.getCount()==0 && this.day==0){
            ToastUtil.showLong(getActivity(),getString(R.string.agenda_empty));
        }
        
        }catch (Exception e) {
        App.getLogger().error(DiaryChatListFragment.class.toString(), e.getMessage() + e.getStackTrace());
    }
        setRefreshing(false);
    }

    /**
     * Replaces the shown chats with a given list, as search and its reset do. The list is kept in
     * chats even when the adapter does not exist yet, so the next onResume shows it.
     */
    public void setChats(List<DiaryChat> chats) {
        if(destroyed){
            return;
        }
        this.chats = chats;
        if(adapter != null) {
            setRefreshing(true);
            adapter.clear();
            adapter.addAll(chats);
            adapter.notifyDataSetChanged();
            setRefreshing(false);
        }
    }

/**
 * After refilling, lets a DiaryChatTabsFragment parent decide on the no-events toast from this day
 * and its row count.
 */
@SuppressLint("HandlerLeak")
private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message message) {
        if(!destroyed) {
            fillAdapter();
            Fragment parent = getParentFragment();
            if(parent instanceof DiaryChatTabsFragment){
                ((DiaryChatTabsFragment) parent).showNoEventsMessage(day,adapter.getCount());
            }
        }
    }
};
    @Override
    public Handler getHandler() {
        return handler;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
