/*
 * Hosts the chat list of the user's own agenda with a search box that filters it by text.
 * onViewCreated puts a DiaryChatsFragment built for Configuration.noId into the obras_viewpager
 * container and wires the box to a SearchWatcher. After 400 ms without typing, the watcher calls
 * search. Search either puts back the whole chat map of the current agenda or runs a
 * MyAgendaSearchTask, and both end in chatsFragment.showChats. The searching flag keeps the box's
 * own placeholder rewrites from reaching search.
 */
package app.agenda;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.service.ServiceManager;
import app.crash.CrashHandler;
import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.Configuration;
import es.midetec.eventccn.core.domain.DiaryChat;
import es.midetec.eventccn.core.widget.SpinnerFragment;
import app.session.AppSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DiaryChatsMyAgendaFragment extends SpinnerFragment {

    // ==========================================================
    // Parámetros
    public DiaryChatsFragment chatsFragment;

    // ==========================================================
    // Estado
    public boolean resumed;
    /**
     * Set in onPause and cleared in onResume.
     */
    public boolean paused;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Uses the activity's fragment manager, so the list replaces whatever sits in
        // obras_viewpager at activity level rather than in a child manager.
        androidx.fragment.app.FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
        this.chatsFragment = DiaryChatsFragment.newInstance(Configuration.noId);
        tx.replace(R.id.obras_viewpager, this.chatsFragment);
        tx.commit();

        EditText buscar_panel = view.findViewById(R.id.buscar_panel);
        buscar_panel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // searching wraps the rewrite, so SearchWatcher cancels any pending search and
                    // ignores the cleared text.
                    searching = true;
                    ((EditText)v).setText("");
                    searching = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
                else if (!hasFocus) {
                    searching = true;
                    ((EditText)v).setText(R.string.buscar);
                    searching = false;
                }
            }
        });

        buscar_panel.addTextChangedListener(new SearchWatcher(this));
    }
    public DiaryChatsMyAgendaFragment(){
        super();
        App.getLogger().log(DiaryChatsMyAgendaFragment.class,"DiaryChatsMyAgendaFragment creado");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myagenda, container, false);
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        if (resumed) {
            // The transition is applied from the second resume onward, so the first show keeps the
            // default animation.
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
        resumed = true;
    }

    // ==========================================================
    // Búsqueda
    public boolean searching = false;
    public MyAgendaSearchTask searchTask;
    /**
     * Last query given to a task, compared ignoring case; reset when an empty query restores the
     * list.
     */
    public String lastQuery = null;

    public void search(String query) {
        // Salir si el texto se está cambiando desde el propio buscador
        if (searching) {
            return;
        }

        // This needs an active agenda in the session, or getCurrentAgenda().id fails.
        String id = App.getService(AppSession.class).getCurrentAgenda().id;
        String appId = App.getService(AppSession.class).getConfig().appId;

        // Volver a cargar la misma lista de charlas
        if (query.equals("")) {
            // A null chat map means nothing is loaded; the list is left as it is, but lastQuery is
            // still cleared.
            if(App.getService(ServiceManager.class).getChatMap(appId, id, Configuration.noId) != null){
                chatsFragment.showChats(new ArrayList<DiaryChat>(App.getService(ServiceManager.class).getChatMap(appId, id, Configuration.noId).values()));
            }
            // The full list is back, so the next query runs even if it repeats the last one.
            lastQuery = null;
            return;
        }

        // Último query. Se evitan búsquedas repetidas
        if (lastQuery != null && lastQuery.equalsIgnoreCase(query)) {
            return;
        }

        App.getLogger().log(DiaryChatsMyAgendaFragment.class, "Lanzando b\u00fasqueda: " + query);
        searchTask = new MyAgendaSearchTask();
        searchTask.execute(query);
        // Set at launch, so a repeat typed while the task runs is skipped too.
        lastQuery = query;
    }

    public static class SearchWatcher implements TextWatcher {

        public final DiaryChatsMyAgendaFragment fragment;
        public Handler handler;

        public SearchWatcher(DiaryChatsMyAgendaFragment fragment) {
            this.fragment = fragment;
            this.handler = new Handler();
            this.runnable = new SearchRunnable(this);
        }

        public Runnable runnable;
        public Editable text;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        /**
         * Each edit cancels the pending runnable and reposts it 400 ms later, so only the last
         * pause in typing triggers a search.
         */
        public void afterTextChanged(Editable s) {
            handler.removeCallbacks(runnable);
            // The focus listener's own rewrites of the box are not searches.
            if (fragment.searching) {
                return;
            }
            // Keeps the live Editable, so the search uses the box's text at run time.
            this.text = s;
            handler.postDelayed(runnable, 400);
        }

        public static class SearchRunnable implements Runnable {

            public final SearchWatcher watcher;

            public SearchRunnable(SearchWatcher watcher) {
                this.watcher = watcher;
            }

            public void run() {
                watcher.fragment.search(watcher.text.toString());
            }
        }
    }

    /**
     * Tarea secundaria para buscar charlas.
     */
    public class MyAgendaSearchTask extends AsyncTask<String, Integer, List<DiaryChat>> {

        public MyAgendaSearchTask() {
            super();
            // Replaces the process-wide default uncaught exception handler each time a task is
            // created.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(MyAgendaSearchTask.class));
        }

        @Override
        public List<DiaryChat> doInBackground(String... params) {
            final Locale locale = App.getLocale();
            // Lower-cased with the app locale to match the lower-cased chat fields below.
            final String _query = params[0].toLowerCase(locale);
            final List<DiaryChat> results = new ArrayList<DiaryChat>();
            String id = App.getService(AppSession.class).getCurrentAgenda().id;
            String appId = App.getService(AppSession.class).getConfig().appId;

            // As in search(), a chat map that is not loaded yet gives no chats.
            List<DiaryChat> diaryChats = new ArrayList<DiaryChat>();
            if (App.getService(ServiceManager.class).getChatMap(appId, id, Configuration.noId) != null) {
                diaryChats.addAll(App.getService(ServiceManager.class).getChatMap(appId, id, Configuration.noId).values());
            }

            if (!isCancelled()) {
                final int size = diaryChats.size();

                for (int i = 0; i < size && !isCancelled(); i++) {
                    final DiaryChat chat = diaryChats.get(i);

                    // Comparar
                    if (chat.titulo.toLowerCase(locale).contains(_query) || chat.descripcion.toLowerCase(locale).contains(_query) || chat.sala_nombre.toLowerCase(locale).contains(_query)) {
                        // Asegurarse de que la charla no está ya en los resultados
                        boolean found = false;
                        final int resultSize = results.size();
                        for (int j = 0; j < resultSize && !found && !isCancelled(); j++) {
                            // Duplicate chats are detected by getUniqueId, and the first in map
                            // order is kept.
                            found = results.get(j).getUniqueId().equals(chat.getUniqueId());
                        }
                        // Si no está, agregarla
                        if (!found) {
                            results.add(chat);
                        }
                    }
                }

                // Partial results from a cancelled loop are never shown, since AsyncTask then
                // calls onCancelled instead of onPostExecute.
                return results;
            }

            return null;
        }

        @Override
        public void onPostExecute(List<DiaryChat> result) {
            super.onPostExecute(result);

            // A null result means the task was cancelled before filtering, so the list keeps its
            // current chats.
            if (result == null) {
                return;
            }

            chatsFragment.showChats(result);
        }
    }
}
