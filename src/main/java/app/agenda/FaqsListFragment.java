/*
 * Shows the FAQ answers cached by ServiceManager for the current appId in a pull-to-refresh list,
 * and filters them from a search field found in the root layout. The first onResume builds the
 * adapter and hooks focus and text listeners onto that field. If nothing is cached, it schedules a
 * non-forced load after 450 ms; a swipe asks for a forced load instead. Any message to handler
 * rebuilds the list from the cache, unless the fragment is destroyed. Typing is debounced 400 ms
 * by SearchTextWatcher, then SearchRunnable calls search, which shows the whole cache or starts a
 * SearchTask that filters off the main thread and feeds showResults.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.AnswerAdapter;
import app.service.ServiceManager;
import app.crash.CrashHandler;
import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.core.domain.Answer;
import app.session.AdapterListener;
import app.session.AppSession;
import app.session.HandlerHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *  Encapsula y gestiona el listado de respuestas del faq
 *
 */
public class FaqsListFragment extends RefreshListFragment implements HandlerHolder, AdapterListener
{
    /**
     * Created once in onResume and also set as the list adapter. A non-null value marks the
     * fragment as already set up, and showResults writes to it directly.
     */
    public           AnswerAdapter answersAdapter;
    /**
     * Latest task started by search. Earlier tasks are not cancelled here, so each one still
     * delivers its result through onPostExecute.
     */
    public           SearchTask    searchTask;
    
    /**
     * Query last handed to a SearchTask, compared case-insensitively to skip repeats. It is reset
     * to null whenever the full list is shown, so the next real query always runs.
     */
    public String  lastQuery = null;
    /**
     * True while the fragment itself rewrites the search field, so a search() call made meanwhile
     * is ignored; the watcher's delayed search runs after it is cleared.
     */
    public boolean searching = false;
    
    /**
     * Set in onDestroy and checked before updates that can arrive later, whether from handler or
     * from a finished SearchTask.
     */
    public boolean destroyed;
    
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A load can complete after onDestroy; the list adapter is left alone in that case.
            if (checkDestroyed(FaqsListFragment.this))
            {
                return;
            }
            updateAnswerAdapterOf(FaqsListFragment.this);
        }
    };
    
    public static FaqsListFragment newInstance()
    {
        FaqsListFragment fragment = new FaqsListFragment();
        return fragment;
    }
    
    public FaqsListFragment()
    {
        App.getLogger().log(FaqsListFragment.class, "FaqsTabSwipeRefreshListFragment creado");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
    }
    
    @Override
    public void onDestroy()
    {
        destroyed = true;
        super.onDestroy();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // The whole setup runs once per instance; later resumes keep the existing adapter,
        // listeners and list.
        if (answersAdapter != null)
        {
            return;
        }
        
        // The field is looked up from the root view, not this fragment's own view, so the hosting
        // layout must contain buscar_panel or this line throws.
        final EditText searchText = getView().getRootView().findViewById(R.id.buscar_panel);
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean focused)
            {
                // Gaining focus clears the placeholder and opens the soft keyboard; losing focus
                // puts the R.string.buscar text back.
                if (focused)
                {
                    setSearching(FaqsListFragment.this, true);
                    ((EditText) view).setText("");
                    setSearching(FaqsListFragment.this, false);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
                else if (!focused)
                {
                    setSearching(FaqsListFragment.this, true);
                    ((EditText) view).setText(R.string.buscar);
                    setSearching(FaqsListFragment.this, false);
                }
            }
        });
        // The watcher keeps a reference to this fragment and calls search on it after its delay.
        searchText.addTextChangedListener(new SearchTextWatcher(FaqsListFragment.this));
        
        // Inicializacion/carga de respuestas
        boolean respuestasVacio = false;
        try
        {
            List<Answer> respuestas;
            // Null means nothing is cached yet for this appId. An empty but non-null map counts as
            // loaded and schedules no download.
            if (App.getService(ServiceManager.class).getAnswers(App.getService(AppSession.class).getConfig().appId) != null)
            {
                respuestas = new ArrayList<>(App.getService(ServiceManager.class).getAnswers(App.getService(AppSession.class).getConfig().appId).values());
            }
            else
            {
                respuestas = new ArrayList<>();
                respuestasVacio = true;
            }
            answersAdapter = new AnswerAdapter(getActivity(), 0, respuestas, this);
            setListAdapter(answersAdapter);
        }
        catch (Exception e)
        {
            // If building fails, answersAdapter stays null, so the next onResume repeats this
            // setup.
            CrashHandler.reportThrowable(e);
        }
        
        // Instalacion del listener de refresco de SwipeRefreshLayout
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Llamar a la actualizacion de respuestas
                App.getLogger().log(FaqsListFragment.class, "onRefresh recibido de SwipeRefreshLayout");
                // Swipes always force the load, unlike the first automatic load below.
                triggerRefresh(FaqsListFragment.this, true);
            }
        });
        
        if (respuestasVacio)
        {
            // La primera vez programamos una descarga de respuestas y mostramos el indicador de carga
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // inicio de carga de respuestas
                    App.getLogger().log(FaqsListFragment.class, "Iniciando carga de respuestas");
                    // The spinner is shown by hand because no swipe started this load;
                    // updateAnswerAdapter turns it off.
                    setRefreshing(true);
                    triggerRefresh(FaqsListFragment.this, false);
                }
            }, 450);
        }
        
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        
        
    }
    
    /**
     * Refresca con o sin forzado del listado de respuestas del Faq.
     *
     * @param force Indica si se debe realizar un refresco tras un OnRefresh
     */
    public final void refreshAnswers(boolean force)
    {
        App.getLogger().log(FaqsListFragment.class, "Iniciando refresco de respuestas");
        
        // The fragment passes itself as the callback target; it exposes handler through
        // getHandler.
        App.getService(ServiceManager.class).loadAnswers(App.getService(AppSession.class).getConfig().appId, getActivity(), this, force);
    }
    
    /**
     * Actualiza la vista con las respuestas despues de una carga.
     */
    public final void updateAnswerAdapter()
    {
        try
        {
            App.getLogger().log(FaqsListFragment.class, "Refresco de salas para museo completado");
            // Reads the adapter back from the list; after onResume this is the same object as
            // answersAdapter.
            AnswerAdapter adapter = (AnswerAdapter) getListAdapter();
            // Cleared before the cache is checked, so a null cache leaves the list empty.
            adapter.clear();
            if (App.getService(ServiceManager.class).getAnswers(App.getService(AppSession.class).getConfig().appId) != null)
            {
                adapter.addAll(App.getService(ServiceManager.class).getAnswers(App.getService(AppSession.class).getConfig().appId).values());
            }
            adapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            // The exception is only logged. setRefreshing sits outside the try, so the spinner
            // stops either way.
            App.getLogger().error(FaqsListFragment.class.toString(), e.getMessage() + e.getStackTrace());
        }
        
        setRefreshing(false);
    }
    
        
    /**
     * Gestiona el lanzamiento del proceso en segundo plano para las busquedas de respuestas por palabra.
     *
     * @param query
     *            el tema a buscar
     */
    public void search(String query)
    {
        // cambio de texto hecho por el propio fragment al cambiar el foco, se ignora
        if (searching)
        {
            return;
        }
        
        // sin terminos de busqueda devolvemos todas las respuestas
        if (query.equals("") || query.equals(getString(R.string.buscar)))
        {
            if (App.getService(ServiceManager.class).getAnswers(App.getService(AppSession.class).getConfig().appId) != null)
            {
                // Clearing lastQuery means a later query equal to the previous one is searched
                // again. For example, typing "wifi", clearing the field, then typing "wifi" again
                // runs twice.
                lastQuery = null;
                showResults(new ArrayList<Answer>(App.getService(ServiceManager.class).getAnswers(App.getService(AppSession.class).getConfig().appId).values()));
                return;
            }
        }
        
        // Case-insensitive repeat check: after "wifi", a new "WiFi" is skipped without starting a
        // task.
        if (lastQuery != null && lastQuery.equalsIgnoreCase(query))
        {
            return;
        }
        
        App.getLogger().log(FaqsListFragment.class, "Lanzando búsqueda: " + query);
        // A fresh task is needed each time because an AsyncTask instance can execute only once.
        searchTask = new SearchTask();
        searchTask.execute(query);
        // Recorded when the task starts, not when its results arrive.
        lastQuery = query;
    }
    
    /**
     * Actualiza el contenido de las respuestas buscadas en el listado y reactiva el refresco.
     *
     * @param answers
     *            listado de respuestas a mostrar
     */
    public void showResults(List<Answer> answers)
    {
        if (destroyed)
        {
            return;
        }
        
        // The spinner brackets a synchronous adapter swap on the main thread.
        setRefreshing(true);
        AnswerAdapter adapter = answersAdapter;
        adapter.clear();
        adapter.addAll(answers);
        adapter.notifyDataSetChanged();
        setRefreshing(false);
    }
    
    public static boolean setSearching(FaqsListFragment faqsListFragment, boolean searching)
    {
        // The assignment expression returns the value just stored.
        return faqsListFragment.searching = searching;
    }
    
    public static void triggerRefresh(FaqsListFragment faqsListFragment, boolean force)
    {
        faqsListFragment.refreshAnswers(force);
    }
    
    /**
     * Encapsula la tarea en segundo plano de filtrado de respuestas en busca del matching de los terminos de busqueda.
     */
    public class SearchTask extends AsyncTask<String, Integer, List<Answer>>
    {
        
        public SearchTask()
        {
            // Thread.setDefaultUncaughtExceptionHandler is process-wide, so each new task replaces
            // the handler for every thread.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(SearchTask.class));
        }
        
        @Override
        public List<Answer> doInBackground(String ... params)
        {
            Locale locale = App.getLocale();
            // The query and all three fields are lowercased with the same app locale, which makes
            // matching case-insensitive.
            String query = params[0].toLowerCase(locale);
            final List<Answer> result = new ArrayList<>();
            // A snapshot of the cache values taken on the worker thread, so later changes to the
            // cache don't affect this pass.
            final List<Answer> answers = new ArrayList<>(App.getService(ServiceManager.class).getAnswers(App.getService(AppSession.class).getConfig().appId).values());
            if (isCancelled())
            {
                // Null tells onPostExecute that there is nothing to show.
                return null;
            }
            
            // Filtrado de las respuestas
            int size = answers.size();
            boolean found;
            Answer answer;
            for (int i = 0; i < size && !isCancelled(); i++)
            {
                answer = answers.get(i);
                // Substring match on title, question or answer. For example, query "WIFI" becomes
                // "wifi" and matches a titulo of "Red WiFi".
                if (answer.titulo.toLowerCase(locale).contains(query) || answer.pregunta.toLowerCase(locale).contains(query) ||
                    answer.respuesta.toLowerCase(locale).contains(query))
                {
                    int resultSize = result.size();
                    found = false;
                    // A linear scan of the matches so far keeps only one answer per id; the cost
                    // grows with the square of the match count.
                    for (int j = 0; j < resultSize && !found && !isCancelled(); j++)
                    {
                        found = result.get(j).id.equals(answer.id);
                    }
                    if (!found)
                    {
                        result.add(answer);
                    }
                }
            }
            
            return result;
        }
        
        @Override
        public void onPostExecute(final List<Answer> result)
        {
            super.onPostExecute(result);
            if (result == null)
            {
                return;
            }
            // onPostExecute runs on the main thread, so the adapter can be updated here.
            showResults(result);
        }
    }
    
    @Override
    public Handler getHandler()
    {
        return handler;
    }
    
    public static boolean checkDestroyed(FaqsListFragment faqsListFragment)
    {
        return faqsListFragment.destroyed;
    }
    
    public static void updateAnswerAdapterOf(FaqsListFragment faqsListFragment)
    {
        faqsListFragment.updateAnswerAdapter();
    }

    /**
     * Buscador de los terminos en el barra de busqueda de las fragments.
     */
    public static class SearchTextWatcher implements TextWatcher
    {


        // Fragment bajo control del watcher
        public final FaqsListFragment fragment;

        /**
         * Created in the constructor, so it is bound to the main thread when the watcher is built
         * in onResume.
         */
        public Handler  handler;
        public Runnable searchRunnable;

        /**
         * Ultimo editable, temporalmente accesible para el runnable del watcher.
         */
        public Editable lastEditable;

        public SearchTextWatcher(final FaqsListFragment fragment)
        {
            this.fragment = fragment;
            handler = new Handler();
            searchRunnable = new SearchRunnable(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // empty
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // empty
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // cancel the pending search and delay a new one, so we don't search too frequently
            handler.removeCallbacks(searchRunnable);
            // The Editable is live and is read only when the runnable fires, so the search sees
            // the text as it is at that moment.
            lastEditable = s;
            handler.postDelayed(searchRunnable, 400);
        }

        public static Editable getEditable(SearchTextWatcher sw){
            // Used by SearchRunnable to read the text kept by afterTextChanged.
            return sw.lastEditable;
        }

    }
}
