/*
 * Hosts a ViewPager with one DiaryChatListFragment per agenda day, plus a search box that filters
 * chats across all days. DayPagerAdapter builds every day fragment up front in dayFragments,
 * indexed by position in the current agenda's chats key order, and search and SearchTask both
 * reach them by that index. Typing reaches search through SearchTextWatcher's delayed callback. An
 * empty query pushes each day's full chat map back into its fragment, while a new non-empty one
 * runs SearchTask in the background and hands one filtered list per day to setChats. The searching
 * flag lets the focus listener rewrite the box text without starting a search.
 */
package app.agenda;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.activity.view.MainTabLayout;
import es.midetec.eventccn.core.domain.Agenda;
import es.midetec.eventccn.core.domain.DiaryChat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.crash.CrashHandler;
import app.device.ToastUtil;
import app.service.ServiceManager;
import app.session.AppSession;

/**
 * A simple {@link Fragment} subclass.
 */
public class DiaryChatTabsFragment extends Fragment {
private DayPagerAdapter pagerAdapter;
private ViewPager viewPager;
private MainTabLayout tabLayout;
private SearchTask searchTask;
/**
 * True only while the focus listener rewrites the box. During that time search returns at once and
 * SearchTextWatcher drops the change.
 */
boolean searching = false;
/**
 * Last query handled. A repeated non-empty query is skipped, and an empty query sets this to "" so
 * the next non-empty one always runs.
 */
private String lastQuery = null;
private boolean resumed, resumedOnce;
/**
 * Filled once by DayPagerAdapter's constructor; index i holds the fragment for getDayKey(i).
 */
private DiaryChatListFragment[] dayFragments;
    private class DayPagerAdapter extends FragmentPagerAdapter {
        /**
         * Agenda captured when the adapter is built. Positions map to days by the iteration order
         * of its chats key set, which is turned into an array on each call.
         */
        private Agenda agenda = App.getService(AppSession.class).getCurrentAgenda();
        DayPagerAdapter(FragmentManager fm) {
            super(fm);
            // Fragments are created here rather than in getItem, so each position always returns
            // the same instance and search can reach each day's fragment directly.
            dayFragments = new DiaryChatListFragment[getCount()];
            for(int i=0;i<getCount();i++) {
                dayFragments[i] = DiaryChatListFragment.newInstance(this.getDayKey(i));
            }
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Example: keys iterated as 1, 2, 3 give position 1 the key 2, which is formatted into
            // the day string resource.
            Integer key = (Integer) agenda.chats.keySet().toArray()[position];
            String day = String.format(getString(R.string.day), key.toString());
            return day;
        }

        public CharSequence getDayText(int position) {
            Integer key = (Integer) agenda.chats.keySet().toArray()[position];
            // The subtitle is the dia_text of the first chat in that day's map, so each day needs
            // at least one chat.
            DiaryChat chat = (DiaryChat)agenda.chats.get(key).values().toArray()[0];
            String day  = chat.dia_text;
            return day;
        }

        @Override
        public int getCount() {
            return agenda.countDays();
        }

        @Override
        public Fragment getItem(int position) {
            return dayFragments[position];
        }

        public Integer getDayKey(int position){
            Integer key = (Integer) agenda.chats.keySet().toArray()[position];
            return key;
        }
    }

public DiaryChatTabsFragment()
{
    super();
    App.getLogger().debug(DiaryChatTabsFragment.class, "DiaryChatsTabsFragment creado");
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
}

/**
 * Called by a day fragment after it refills. It toasts only for a non-zero day with no chats that
 * equals the current page index plus one; for example, on page index 2 an empty refill of day 3
 * shows the message with "3".
 */
public void showNoEventsMessage(int day,int count){
    if(day != 0){
        if(day == (viewPager.getCurrentItem()+1)){
            if(count==0){
                ToastUtil.showLong(getActivity(),String.format(getString(R.string.agenda_no_events), String.valueOf(day)));
            }
        }
    }
}

private class SearchTask extends AsyncTask<String, Integer, List<List<DiaryChat>>> {
    {
        // Each new SearchTask installs a CrashHandler as the default handler for uncaught
        // exceptions on all threads.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(SearchTask.class));
    }

@Override
protected List<List<DiaryChat>> doInBackground(String... params) {
    Locale locale = App.getLocale();
    String query = params[0].toLowerCase(locale);

    List<List<DiaryChat>> matchingChatsByDay  = new ArrayList<>();
    String agendaId = App.getService(AppSession.class).getCurrentAgenda().id;
    String appId = App.getService(AppSession.class).getConfig().appId;
    for(int d=0;d < dayFragments.length;d++) {
        List<DiaryChat> matchingChats = new ArrayList<>();
        List<DiaryChat> chatList = new ArrayList<>(App.getService(ServiceManager.class).getChatMap(appId,agendaId,pagerAdapter.getDayKey(d)).values());;
        if(isCancelled()) {
            return null;
        }
        for (int i = 0, count = chatList.size(); i < count && !isCancelled(); i++) {
            DiaryChat chat = chatList.get(i);
            // Búsqueda por título, descripción o sala; un campo null no cuenta como coincidencia.
            if ((chat.titulo != null && chat.titulo.toLowerCase(locale).contains(query)) ||
                    (chat.descripcion != null && chat.descripcion.toLowerCase(locale).contains(query)) ||
                    (chat.sala_nombre != null && chat.sala_nombre.toLowerCase(locale).contains(query))) {
                //Comprobar antes de añadir para evitar duplicados
                boolean duplicado = false;
                // A linear scan by unique id keeps a chat out of a day's results if the map's
                // values repeat it; the cost grows quadratically with that day's matches.
                for(int j=0,jcount = matchingChats.size();j<jcount && !duplicado && !isCancelled();j++){
                    duplicado = matchingChats.get(j).getUniqueId().equals(chat.getUniqueId());
                }
                if(!duplicado) {
                    matchingChats.add(chat);
                }
            }
        }
        // One list is added per day, even when empty, so result index i lines up with
        // dayFragments[i].
        matchingChatsByDay.add(matchingChats);
    }
    return matchingChatsByDay;
}

@Override
protected void onPostExecute(List<List<DiaryChat>> result) {
    super.onPostExecute(result);
    if(result != null) {
        for(int i=0; i < dayFragments.length; i++) {
            dayFragments[i].setChats(result.get(i));
        }
    }
}

}
/**
 * Each non-empty new query starts a fresh SearchTask and overwrites searchTask; nothing here
 * cancels an earlier task, so it also delivers its lists when it ends.
 */
public void search(String query)
{
    if(searching) {
        return;
    }
    String agendaId = App.getService(AppSession.class).getCurrentAgenda().id;
    String appId = App.getService(AppSession.class).getConfig().appId;
    // Query vacío
    if(query.equals("")) {
        // Reset all fragments
        for(int i=0; i < dayFragments.length; i++) {
            // Each day's full map is copied into a new list and pushed to its fragment, undoing
            // any filter.
            List<DiaryChat> chatList = new ArrayList<>(App.getService(ServiceManager.class).getChatMap(appId,agendaId,pagerAdapter.getDayKey(i)).values());;
            dayFragments[i].setChats(chatList);
        }
        lastQuery = query;
    // Query válido
    } else {
        // The comparison ignores case, so "Sala" after "sala" starts no new search.
        if(lastQuery != null && lastQuery.equalsIgnoreCase(query)) {
            return;
        }
        //Empezar búsqueda
        App.getLogger().debug(DiaryChatTabsFragment.class, "Lanzando búsqueda: " + query);
        searchTask = new SearchTask();
        searchTask.execute(query);
        lastQuery = query;
    }
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_diarychat, container, false);
    return view;
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    // Diaries
    viewPager = view.findViewById(R.id.obras_viewpager);
    // Keeps one page on each side of the current one alive.
    viewPager.setOffscreenPageLimit(1);
    pagerAdapter = new DayPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    tabLayout = view.findViewById(R.id.obras_tabs);
    tabLayout.setCustomTabView(R.layout.customview_tab,R.id.tab_maintext);
    tabLayout.setViewPager(viewPager);
    // The page index is one less than findTodayIndex's result.
    viewPager.setCurrentItem(App.getService(AppSession.class).getCurrentAgenda().findTodayIndex()-1);

    // Tab subtitle views exist only after setViewPager has built the tabs, so this loop must run
    // after it.
    for(int i=0; i<pagerAdapter.getCount();i++) {
        TextView tv = tabLayout.getTabView(i).findViewById(R.id.tab_subtext);
        tv.setText(pagerAdapter.getDayText(i));
    }
    // Apply the given search feature to EditText
    EditText buscarPanel = view.findViewById(R.id.buscar_panel);
    // On focus the box is cleared and the keyboard requested; on losing focus the search hint text
    // is put back. searching is set around both setText calls so neither starts a search.
    buscarPanel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus) {
                searching = true;
                ((EditText)view).setText("");
                searching = false;
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            } else if(!hasFocus) {
                searching = true;
                ((EditText)view).setText(R.string.buscar);
                searching = false;
            }
        }
    });
    buscarPanel.addTextChangedListener(new SearchTextWatcher(this));
}
@Override
public void onResume() {
    super.onResume();
    resumed = true;
    // Abrir sin animación inicial y restaurar animación al volver a los tabs
    if(resumedOnce) {
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }
    resumedOnce = true;
}
}
