/*
 * Shows the public agendas of the configured app as a swipe-to-refresh list with a delayed text
 * filter, and opens the chats of an agenda when one is tapped. onResume builds the adapter once.
 * It uses the service's cached agendas or, if there are none, an empty list followed by a load 450
 * ms later. Reloads end in a message to handler, which rebuilds the list through refreshAdapter.
 * Typing goes through SearchWatcher, which waits 400 ms before calling search; search either
 * restores the full list or runs a SearchTask whose matches reach showResults. The searching flag
 * is shared by the focus listener, SearchWatcher and search, so the box's own text rewrites do not
 * filter the list.
 */
package app.agenda;

import android.annotation.SuppressLint;
import android.content.Context;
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

import app.adapters.AgendaAdapter;
import app.service.ServiceManager;
import app.crash.CrashHandler;
import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.activity.DiaryChatsActivity;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.domain.Agenda;
import app.session.AdapterListener;
import app.session.AppSession;
import app.session.HandlerHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AgendasSwipeRefreshListFragment extends RefreshListFragment implements HandlerHolder, AdapterListener {

    /**
     * Created once in onResume; its being non-null is what stops onResume from repeating setup.
     */
    public AgendaAdapter adapter;
    /**
     * Set in onDestroy and checked by handler and showResults, so late results are not applied to
     * a destroyed fragment.
     */
    public boolean destroyed;
    /**
     * True only while the focus listener rewrites the search box; SearchWatcher and search ignore
     * text changes made in that window.
     */
    public boolean searching = false;
    public SearchTask searchTask;
    /**
     * Last query sent to a SearchTask; compared ignoring case to skip repeats, and reset to null
     * when the empty query restores the full list.
     */
    public String lastQuery = null;

    public AgendasSwipeRefreshListFragment() {
        super();
        App.getLogger().log(AgendasSwipeRefreshListFragment.class, "AgendasSwipeRefreshListFragment creado");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The item comes from the list adapter at the tapped position, so it is one of the agendas
        // currently shown, filtered or not.
        final Agenda activeAgenda =(Agenda) getListAdapter().getItem(position) ;

        // The chosen agenda travels through the session rather than the intent, so
        // DiaryChatsActivity must read it from AppSession.
        App.getService(AppSession.class).setCurrentAgenda(activeAgenda);

        startActivity(DiaryChatsActivity.createIntent(getActivity(), Configuration.AgendaType.Standard));
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setup runs only on the first resume of this instance; later resumes keep the adapter,
        // listeners and any filtered results as they are.
        if (adapter != null) {
            return;
        }

        // Buscador de agendas
        EditText buscar_panel = getView().getRootView().findViewById(R.id.buscar_panel);
        buscar_panel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Setting searching around setText makes SearchWatcher drop the change, and
                    // its removeCallbacks also cancels any search still pending from earlier
                    // typing.
                    searching = true;
                    ((EditText)v).setText("");
                    searching = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
                else if (!hasFocus) {
                    // On losing focus the box shows the placeholder string again, written under
                    // the same flag so the placeholder is never searched for.
                    searching = true;
                    ((EditText)v).setText(R.string.buscar);
                    searching = false;
                }
            }
        });

        buscar_panel.addTextChangedListener(new SearchWatcher(this));

        // Obtener las agendas
        boolean requestingAgendas = false;
        ArrayList<Agenda> listAgendas;

        try {
            // A null map from the service means the agendas are not loaded yet; the list then
            // starts empty and requestingAgendas schedules the first load.
            if (App.getService(ServiceManager.class).getPublicAgendas(App.getService(AppSession.class).getConfig().appId) != null) {
                listAgendas = new ArrayList<Agenda>(App.getService(ServiceManager.class).getPublicAgendas(App.getService(AppSession.class).getConfig().appId).values());
            }
            else {
                listAgendas = new ArrayList<Agenda>();
                requestingAgendas = true;
            }
            adapter = new AgendaAdapter(getActivity(), 0, listAgendas, this);
            setListAdapter(adapter);
        }
        catch (Exception err) {
            // A failure here is reported and swallowed, leaving adapter null, so the next onResume
            // runs the setup again.
            CrashHandler.reportThrowable(err);
        }

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                App.getLogger().log(AgendasSwipeRefreshListFragment.class, "onRefresh recibido de SwipeRefreshLayout");
                // A user swipe passes true to force a reload, while the first automatic load
                // passes false.
                refreshAgendas(true);
            }
        });

        if (requestingAgendas) {
            // The first load waits 450 ms and turns the spinner on itself with setLoading(true),
            // since no swipe started it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    App.getLogger().log(AgendasSwipeRefreshListFragment.class, "Iniciando carga de obras populares");
                    setLoading(true);
                    refreshAgendas(false);
                }
            }, 450);
        }

        // Eliminar separadores
        getListView().setDividerHeight(0);
        getListView().setDivider(null);
    }

    // ==========================================================
    // Refresco de las agendas

    /**
     * Lanza la descarga de Agendas al ServiceManager
     */
    public final void refreshAgendas(boolean alwaysRefresh) {
        App.getLogger().log(AgendasSwipeRefreshListFragment.class, "Iniciando refresco de obras populares");
        // The fragment passes itself as the listener and HandlerHolder for the load; the list is
        // only rebuilt once a message reaches handler.
        App.getService(ServiceManager.class).loadAgendas(App.getService(AppSession.class).getConfig().appId, getActivity(), this, alwaysRefresh);
    }


    public final void refreshAdapter() {
        App.getLogger().log(AgendasSwipeRefreshListFragment.class, "Refresco de obras para museo completado");
        // Reads the adapter back from the list and replaces its contents with every cached public
        // agenda, dropping any filter typed in the box; a null map leaves the list empty. The
        // final setLoading(false) ends the spinner from either a swipe or the first load.
        AgendaAdapter adapter = (AgendaAdapter)getListAdapter();
        adapter.clear();
        if (App.getService(ServiceManager.class).getPublicAgendas(App.getService(AppSession.class).getConfig().appId) != null) {
            adapter.addAll(App.getService(ServiceManager.class).getPublicAgendas(App.getService(AppSession.class).getConfig().appId).values());
        }
        adapter.notifyDataSetChanged();
        setLoading(false);
    }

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
                refreshAdapter();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // ==========================================================
    // Búsqueda
    /**
     * Lanza la búsqueda
     */
    public void search(String query) {
        // Salir si el texto se está cambiando desde el propio buscador
        if (searching) {
            return;
        }

        // Volver a cargar la misma lista de agendas
        if (query.equals("") && App.getService(ServiceManager.class).getPublicAgendas(App.getService(AppSession.class).getConfig().appId) != null) {
            List<Agenda> agendas = new ArrayList<Agenda>(App.getService(ServiceManager.class).getPublicAgendas(App.getService(AppSession.class).getConfig().appId).values());
            // The full list is back, so the next query runs even if it repeats the last one.
            lastQuery = null;
            showResults(agendas);
            return;
        }

        // Último query. Se evitan búsquedas repetidas
        if (lastQuery != null && lastQuery.equalsIgnoreCase(query)) {
            return;
        }

        App.getLogger().log(AgendasSwipeRefreshListFragment.class, "Lanzando b\u00fasqueda: " + query);
        searchTask = new SearchTask();
        searchTask.execute(query);
        // lastQuery is set as soon as the task starts, so a repeat typed before the task finishes
        // is also skipped.
        lastQuery = query;
    }

    /**
     * Muestra los resultados de la búsqueda
     */
    public void showResults(List<Agenda> agendas) {
        if (destroyed) {
            return;
        }

        // The adapter's contents are replaced as a whole, not merged with earlier results, and the
        // spinner is toggled within this one call.
        setLoading(true);
        adapter.clear();
        adapter.addAll(agendas);
        adapter.notifyDataSetChanged();
        setLoading(false);
    }

    // ==========================================================
    // Buscador con retardo
    public static class SearchWatcher implements TextWatcher {

        /**
         * The watcher holds its fragment for as long as the EditText keeps this listener.
         */
        public final AgendasSwipeRefreshListFragment fragment;
        public Handler handler;

        public SearchWatcher(AgendasSwipeRefreshListFragment fragment) {
            this.fragment = fragment;
            this.handler = new Handler();
            this.runnable = new SearchRunnable(this);
        }

        public Runnable runnable;
        public Editable text;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void afterTextChanged(Editable s) {
            // Each edit cancels the pending search and posts a new one 400 ms later, so typing
            // "abc" quickly gives one search for "abc" after the last key.
            handler.removeCallbacks(runnable);
            // The focus listener's own rewrites of the box are not searches.
            if (fragment.searching) {
                return;
            }
            // Keeps the Editable itself, so the runnable reads whatever the box holds when it
            // finally runs, not a snapshot of this edit.
            this.text = s;
            handler.postDelayed(runnable, 400);
        }
        public static class SearchRunnable implements Runnable {

            public final SearchWatcher watcher;

            public SearchRunnable(SearchWatcher watcher) {
                this.watcher = watcher;
            }

            public void run() {
                // Runs after the delay and hands the box's current text to search.
                watcher.fragment.search(watcher.text.toString());
            }
        }
    }

    /**
     * Tarea secundaria para buscar.
     */
    public class SearchTask extends AsyncTask<String, Integer, List<Agenda>> {

        public SearchTask() {
            super();
            // Each new task replaces the process-wide default uncaught exception handler with a
            // CrashHandler tagged with SearchTask.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(SearchTask.class));
        }

        @Override
        public List<Agenda> doInBackground(String... params) {
            final Locale locale = App.getLocale();
            // The query and the titles are both lower-cased with the app's locale, so matching is
            // a case-insensitive substring test on titulo only.
            final String _query = params[0].toLowerCase(locale);
            final List<Agenda> results = new ArrayList<Agenda>();

            List<Agenda> agendas = new ArrayList<Agenda>(App.getService(ServiceManager.class).getPublicAgendas(App.getService(AppSession.class).getConfig().appId).values());

            if (!isCancelled()) {
                final int size = agendas.size();

                for (int i = 0; i < size && !isCancelled(); i++) {
                    final Agenda agenda = agendas.get(i);

                    // Comparar
                    if (agenda.titulo.toLowerCase(locale).contains(_query)) {
                        // Asegurarse de que la agenda no está ya en los resultados
                        boolean found = false;
                        final int resultSize = results.size();
                        // A linear scan of results keeps one agenda per id; if two cached agendas
                        // share an id, only the first in map order is kept.
                        for (int j = 0; j < resultSize && !found && !isCancelled(); j++) {
                            found = results.get(j).id.equals(agenda.id);
                        }
                        // Si no está, agregarla
                        if (!found) {
                            results.add(agenda);
                        }
                    }
                }

                // Results keep the iteration order of the service's map values. A list cut short
                // by cancellation is never shown, since AsyncTask then calls onCancelled instead
                // of onPostExecute.
                return results;
            }

            return null;
        }

        @Override
        public void onPostExecute(List<Agenda> result) {
            super.onPostExecute(result);

            // A null result means the task was cancelled before filtering, and the list is left
            // unchanged.
            if (result == null) {
                return;
            }

            showResults(result);
        }
    }
}
