/*
 * Shows the app's sponsors in a pull-to-refresh list with a search box, and opens a detail screen
 * for the tapped sponsor. The first resume builds the adapter from the sponsors the ServiceManager
 * already holds for the config's appId, or starts with an empty list and asks for a load 450 ms
 * later. mHandler, handed out by getHandler, refills the adapter from the service on any message
 * until the fragment is destroyed. Typing in the search box is debounced by SearchTextWatcher,
 * then search filters on a background SponsorSearchTask and showResults puts the matches in the
 * adapter; an empty query brings back the full list. suppressSearch is shared by the focus
 * listener, the watcher and search, so the listener's own rewrites of the box text do not trigger
 * searches.
 */
package app.agenda;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.SponsorListAdapter;
import app.crash.CrashHandler;
import app.service.ServiceManager;
import app.session.AdapterListener;
import app.session.AppSession;
import app.session.HandlerHolder;
import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.activity.SponsorDetailActivity;
import es.midetec.eventccn.core.domain.Sponsor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeakersListFragment extends RefreshListFragment implements HandlerHolder, AdapterListener
{
    /**
     * Set by the first resume; once non-null, later resumes skip all setup.
     */
    public SponsorListAdapter adapter;
    /**
     * Most recent search started; it is cancelled when the query is cleared.
     */
    public SponsorSearchTask searchTask;

    /**
     * True only while the focus listener rewrites the box text.
     */
    public boolean suppressSearch = false;
    /**
     * Last query searched, compared ignoring case so a repeat does not search again; null after a
     * clear, so the next non-empty query always runs.
     */
    public String lastQuery = null;

    /**
     * Set in onDestroy; the handler and showResults check it so late results do not touch the
     * list.
     */
    public boolean destroyed;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (!destroyed){
                updateAdapter();
            }
        }
    };

    public SpeakersListFragment()
    {
        // Required empty public constructor
        App.getLogger().log(SpeakersListFragment.class, "SpeakersSwipeRefreshListFragment creado");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // Rows hold Sponsor objects; the tapped one is put in AppSession before the detail
        // activity starts.
        Sponsor s = (Sponsor) getListAdapter().getItem(position);
        App.getService(AppSession.class).setSelectedSponsor(s);
        Intent intent =  new Intent(getActivity(), SponsorDetailActivity.class);
        startActivity(intent);
        // Called after startActivity so that it applies to this transition.
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    @Override
    public void onDestroy()
    {
        destroyed = true;
        super.onDestroy();
    }

    public void onResume()
    {
        super.onResume();

        // If the try block below throws, adapter stays null and the next resume runs the whole
        // setup again.
        if (adapter != null) return;

        final View view = getView();
        // The search box is in the activity's layout, not the fragment's view, so it is looked up
        // from the root view.
        final View root = view.getRootView();
        EditText buscar = root.findViewById(R.id.buscar_panel);

        buscar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears the placeholder and shows the keyboard; losing it puts the
                // R.string.buscar text back.
                if (hasFocus) {

                    suppressSearch = true;
                    ((EditText) v).setText("");
                    suppressSearch = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                } else if (!hasFocus) {
                    suppressSearch = true;
                    ((EditText) v).setText(R.string.buscar);
                    suppressSearch = false;
                }
            }
        });

        buscar.addTextChangedListener(new SearchTextWatcher(this));

        boolean refresh = false;
        try
        {
            List<Sponsor> sponsors;
            // A null map means the sponsors are not loaded yet: the list starts empty and refresh
            // schedules a load.
            if(App.getService(ServiceManager.class).getSponsors(App.getService(AppSession.class).getConfig().appId) != null) {
                sponsors = new ArrayList<>(App.getService(ServiceManager.class).getSponsors(App.getService(AppSession.class).getConfig().appId).values());
            }
            else{
                refresh = true;
                sponsors = new ArrayList<>();
            }

            adapter = new SponsorListAdapter(getActivity(), 0, sponsors, this);


            setListAdapter(adapter);
        }
        catch (Exception e)
        {
            // Failures are reported and leave the list without an adapter.
            CrashHandler.reportThrowable(e);
        }

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            public void onRefresh()
            {
                App.getLogger().log(SpeakersListFragment.class, "onRefresh recibido de SwipeRefreshLayout");
                // A pull forces a reload (true), while the first load at resume passes false.
                loadSponsors(true);
            }
        });

        if (refresh) {
            // After 450 ms the spinner is turned on before the load starts, so it shows until
            // updateAdapter turns it off.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    App.getLogger().log(SpeakersListFragment.class, "Iniciando carga de obras populares");
                    setLoading(true);
                    loadSponsors(false);
                }
            }, 450);
        }


        // Removes row dividers; row spacing comes from the adapter's views.
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
    }

    public final void loadSponsors(boolean forceRefresh)
    {
        App.getLogger().log(SpeakersListFragment.class, "Iniciando refresco de obras populares");
        // Passes this fragment and forceRefresh on to ServiceManager along with the config's appId
        // and the activity.
        App.getService(ServiceManager.class).loadSponsors(App.getService(AppSession.class).getConfig().appId, getActivity(), this, forceRefresh);
    }

    public final void updateAdapter()
    {
        App.getLogger().log(SpeakersListFragment.class, "Refresco de obras para museo completado");

        SponsorListAdapter adapter = (SponsorListAdapter) getListAdapter();
        // The list is cleared first, so if the service holds no sponsors the list ends empty.
        adapter.clear();
        if(App.getService(ServiceManager.class).getSponsors(App.getService(AppSession.class).getConfig().appId) != null) {
            adapter.addAll(App.getService(ServiceManager.class).getSponsors(App.getService(AppSession.class).getConfig().appId).values());
        }
        adapter.notifyDataSetChanged();

        // Stops the spinner whichever load started it, the pull or the delayed first load.
        setLoading(false);
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public void search(String query)
    {
        // Ignorar búsqueda mientras deshabilitamos el listener para poner el texto "Búsqueda" en el cuadro de búsqueda.
        if (suppressSearch) return;

        // Empty query with sponsors loaded: the full list is shown at once without a background
        // task.
        if (query.equals("") && App.getService(ServiceManager.class).getSponsors(App.getService(AppSession.class).getConfig().appId) != null) {
            List<Sponsor> allSponsors = new ArrayList<>(App.getService(ServiceManager.class).getSponsors(App.getService(AppSession.class).getConfig().appId).values());
            lastQuery = null;
            // A search still running is cancelled, so its results do not replace the full list.
            if (searchTask != null) searchTask.cancel(false);
            showResults(allSponsors);
            return;
        }

        // Example: after a search for "Acme", typing "acme" starts nothing, because lastQuery
        // matches ignoring case.
        if (lastQuery != null && lastQuery.equalsIgnoreCase(query)) return;

        App.getLogger().log(SpeakersListFragment.class, "Lanzando búsqueda: " + query);
        searchTask = new SponsorSearchTask();
        searchTask.execute(query);
        lastQuery = query;
    }



    public void showResults(List<Sponsor> results)
    {
        // Results from a search that ends after onDestroy are dropped.
        if (destroyed) return;
        setLoading(true);
        adapter.clear();
        adapter.addAll(results);
        adapter.notifyDataSetChanged();
        setLoading(false);
    }

    public class SponsorSearchTask extends AsyncTask<String, Integer, List<Sponsor>>
    {
        public SponsorSearchTask()
        {
            // Sets the default handler for uncaught exceptions in every thread of the process,
            // once for each task created.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(SponsorSearchTask.class));
        }

        /**
         * Realiza la búsqueda de patrocinadores en segundo plano
         */
        @Override
        public List<Sponsor> doInBackground(String... query)
        {
            Locale locale = App.getLocale();
            // Both the term and the sponsor fields are lower-cased with the app locale, so "acm"
            // matches a nombre of "ACME Corp".
            String searchTerm = query[0].toLowerCase(locale);

            List<Sponsor> coincidences = new ArrayList<>();

            List<Sponsor> sponsors;

            sponsors = new ArrayList<>(App.getService(ServiceManager.class).getSponsors(App.getService(AppSession.class).getConfig().appId).values());


            // Cancelled before filtering gives null, which onPostExecute ignores; AsyncTask calls
            // onCancelled instead of onPostExecute for a task cancelled while running.
            if (!isCancelled())
            {
                int count = sponsors.size();
                for(int i=0; i < count && !isCancelled(); i++)
                {
                    Sponsor s = sponsors.get(i);
                    if (s.nombre.toLowerCase(locale).contains(searchTerm) ||
                            s.descripcion.toLowerCase(locale).contains(searchTerm))
                    {
                        // Sponsors are compared by id, so a sponsor whose id is already in the
                        // results is added only once and the first one is kept.
                        int cCount = coincidences.size();
                        boolean exists = false;
                        for(int j = 0; j < cCount && !exists && !isCancelled(); j++)
                        {
                            Sponsor collected = coincidences.get(j);
                            exists = collected.id.equals(s.id);
                        }

                        if (!exists)
                            coincidences.add(s);
                    }
                }

                return coincidences;
            }
            else return null;
        }

        /**
         * Muestra los patrocinadores correspondientes una vez se notifica que la búsqueda se realizó con éxito.
         */
        @Override
        public void onPostExecute(List<Sponsor> list)
        {
            super.onPostExecute(list);
            // A null list means the task was cancelled before filtering.
            if (list == null) return;

            showResults(list);
        }
    }

    public class SearchTextWatcher implements TextWatcher
    {
        private final SpeakersListFragment fragment;
        /**
         * Created in the constructor, so its runnables run on the thread that built the watcher.
         */
        public Handler handler;
        public Runnable searchRunnable;
        /**
         * Latest Editable from the box, read only when the delayed search runs.
         */
        public Editable text;

        public class DelayedSearch implements Runnable
        {
            private final SearchTextWatcher watcher;

            public DelayedSearch(SearchTextWatcher watcher)
            {
                this.watcher = watcher;
            }

            @Override
            public void run() {
                // Reads the box text when it runs, so the search uses the contents 400 ms after
                // the last edit.
                watcher.fragment.search(watcher.text.toString());
            }
        }

        public SearchTextWatcher(final SpeakersListFragment fragment)
        {
            this.fragment = fragment;
            this.handler = new Handler();
            this.searchRunnable = new DelayedSearch(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Each edit cancels the pending search and restarts the 400 ms wait: typing "a", "ac",
            // "acm" quickly runs one search, for "acm". Removing before the suppressSearch check
            // also drops a pending search when the focus listener rewrites the box.
            handler.removeCallbacks(searchRunnable);
            // The focus listener's own rewrites of the box are not searches.
            if (fragment.suppressSearch) {
                return;
            }
            text = s;
            handler.postDelayed(searchRunnable, 400);
        }
    }

}
