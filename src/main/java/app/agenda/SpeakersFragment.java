/*
 * Lists all speakers of the current app in a swipe-refresh list, filters them with a search box
 * and opens a speaker's detail screen on tap. The first onResume builds the adapter from the
 * service's stored speakers, wires the search box and, when nothing is stored yet, schedules a
 * load. Typing goes through SearchTextWatcher, which waits 400 ms after the last change and then
 * calls filterSpeakers; that either restores the full list or runs SpeakerSearchTask in the
 * background, whose results reach setSpeakers. The buscando flag marks text the code writes
 * itself, and the handler rebuilds the full list for any message until onDestroy sets destroyed.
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

import es.midetec.eventccn.App;
import es.midetec.eventccn.R;
import es.midetec.eventccn.activity.SpeakerDetailActivity;
import es.midetec.eventccn.core.domain.Speaker;
import app.adapters.SpeakerAdapter;
import app.crash.CrashHandler;
import app.service.ServiceManager;
import app.session.AdapterListener;
import app.session.AppSession;
import app.session.HandlerHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeakersFragment extends RefreshListFragment implements HandlerHolder, AdapterListener {
    public SpeakerAdapter adapter;
    public boolean destroyed;
    /**
     * The most recent search task, cancelled when the box is emptied.
     */
    public SpeakerSearchTask task;
    /**
     * True only while the focus listener rewrites the search box.
     */
    public boolean buscando  = false;
	/**
	 * The last text searched for; null after the box is emptied, so any new text then starts a
	 * search.
	 */
	public String query = null;
    
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!destroyed) {
                refreshSpeakers();
            }
        }
    };
    
    /**
     * Matches speakers in the background against a lowercased query and delivers the list on the
     * main thread through onPostExecute.
     */
    public class SpeakerSearchTask extends AsyncTask<String, Integer, List<Speaker>> {
    	
    	public SpeakerSearchTask() {
    		super();
    		
    		// This sets the process-wide default handler for uncaught exceptions, and it is set
    		// again each time a task is created.
    		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(SpeakerSearchTask.class));
    	}
    	
        @Override
        public List<Speaker> doInBackground(String... params) {
        	Locale locale = App.getLocale();
        	// The query and each name and description are lowercased with the app locale, so the
        	// match ignores case: "DATA" finds a description containing "data".
        	String query = params[0].toLowerCase(locale);

        	List<Speaker> res = new ArrayList<Speaker>();
        	// Copied into a list so the loop works on a snapshot of the stored speakers.
        	List<Speaker> lstSpeaker = new ArrayList<Speaker>(App.getService(ServiceManager.class).getSpeakers(App.getService(AppSession.class).getConfig().appId).values()); 

        	boolean encontrado;
			if (!this.isCancelled()) {
        		for (int i = 0, len = lstSpeaker.size(); i < len && !this.isCancelled(); i++) {
        			Speaker speaker = lstSpeaker.get(i);
        			
					// A speaker matches when the query occurs anywhere in its name or description;
					// an empty query matches every speaker.
					if (speaker.nombre.toLowerCase(locale).contains(query)
							|| speaker.descripcion.toLowerCase(locale).contains(query)) {
						encontrado = false;
						// Linear scan of the results by id so a speaker is added once even if the
						// stored values hold it twice.
						for (int j = 0, len2 = res.size(); j < len2 && !encontrado && ! this.isCancelled(); j++) {
							encontrado = res.get(j).id.equals(speaker.id);
						}
						
						if (! encontrado) {
						    res.add(speaker);
						}
					}
        		}

        		return res;
        	}

        	// Search cancelled, return null (no data)
			return null;
        }
        @Override
        public void onPostExecute(List<Speaker> results) {        	
	    	super.onPostExecute(results);

	    	// Cancellation seen before the loop gives null; a cancel during the loop returns the
	    	// partial list, but AsyncTask then calls onCancelled instead of this method.
	    	if (results == null) {
	    	    // Search cancelled, do nothing
	    		return;
	    	}

	    	setSpeakers(results);
        }
    }
    
    public SpeakersFragment() {
        // Empty constructor required for fragment subclasses        
    	App.getLogger().log(SpeakersFragment.class, "SpeakersSwipeRefreshListFragment creado");
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	
    	//Cargamos el obra seleccionado
    	Speaker nuevoSpeaker = (Speaker) getListAdapter().getItem(position);
    	
    	//variable global para mantener obra seleccionado
    	App.getService(AppSession.class).setSelectedSpeaker(nuevoSpeaker);
    	
    	// The speaker travels only through the session; the intent carries no extras.
    	Intent activity_intent = new Intent(getActivity(), SpeakerDetailActivity.class);
    	startActivity(activity_intent);

		getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
    public void onDestroy() {
        destroyed = true;

        super.onDestroy();
    }

	@Override
	public void onResume() {
        super.onResume();
        
        // The adapter doubles as a started flag: listeners and the first fill happen once, and
        // later resumes return here.
        if (adapter != null) {
        	//Ya se ha iniciado
        	return;
        }
        
    	// Searched from the window's root view, so the box may sit anywhere in the activity
    	// layout.
    	final EditText buscarTxt = getView().getRootView().findViewById(R.id.buscar_panel);
        
        
        buscarTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    		@Override
    		public void onFocusChange(View v, boolean hasFocus) {
    			// Gaining focus clears the placeholder and opens the keyboard; losing it writes
    			// the placeholder back. buscando is raised around both writes so the watcher and
    			// filterSpeakers ignore them.
    			if(hasFocus == true) {
    				buscando = true;
    				((EditText)v).setText("");
    				buscando = false;
    				
    				InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    				inputMgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    			} else if (! hasFocus) {
    				buscando = true;
    				
    				((EditText)v).setText(R.string.buscar);
    				
    				buscando = false;
    			}
    		}
    	});
        buscarTxt.addTextChangedListener(new SearchTextWatcher(this));
        
        boolean refreshList = false;
        
        try {
        	ArrayList<Speaker> speakers;
            // With no stored map the list starts empty and refreshList schedules a load; with one,
            // stored speakers show at once and nothing loads until a swipe.
            if (App.getService(ServiceManager.class).getSpeakers(App.getService(AppSession.class).getConfig().appId) != null) {
        		speakers = new ArrayList<Speaker>(App.getService(ServiceManager.class).getSpeakers(App.getService(AppSession.class).getConfig().appId).values());
        	} else {
        		speakers = new ArrayList<Speaker>();
        		refreshList = true;
        	}

            setListAdapter(adapter = new SpeakerAdapter(getActivity(), 0, speakers, this));
        } catch (Exception e) {
            CrashHandler.reportThrowable(e);
        }

        //Establecer acción de refresco mediante arrastre en caso de usar SwipeRefreshLayout
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                App.getLogger().log(SpeakersFragment.class, "onRefresh recibido de SwipeRefreshLayout");
                loadSpeakers(true);
            }
        });

        //Se cargan las obras si no se ha hecho
        if (refreshList) {
	        // Turns the loading indicator on and requests a load with refrescar false 450 ms
	        // later; refreshSpeakers is what turns the indicator off.
	        new Handler().postDelayed(new Runnable() {
	        	@Override
	        	public void run() {
	        		App.getLogger().log(SpeakersFragment.class, "Iniciando carga de obras populares");
	        		setLoading(true);
	        		loadSpeakers(false);
	        	}
	        }, 450);
        }
        
        getListView().setDivider(null);
        getListView().setDividerHeight(0); 
	}

	public final void loadSpeakers(boolean refrescar) {
		App.getLogger().log(SpeakersFragment.class, "Iniciando refresco de obras populares");

		App.getService(ServiceManager.class).loadSpeakers(App.getService(AppSession.class).getConfig().appId, getActivity(), SpeakersFragment.this, refrescar);
	}
	
	public void filterSpeakers(String s) {
		// Block search in progress
		if (buscando) return;

		// Empty text restores the full stored list at once, without starting a background task.
		// The saved query is dropped and a search still running is cancelled, so its results do not
		// replace the full list and the same text typed again searches anew.
		if (s.equals("") && App.getService(ServiceManager.class).getSpeakers(App.getService(AppSession.class).getConfig().appId) != null) {
			query = null;
			if (task != null) task.cancel(false);
    		setSpeakers(new ArrayList<Speaker>(App.getService(ServiceManager.class).getSpeakers(App.getService(AppSession.class).getConfig().appId).values()));
    		return;
		} else if (query != null && query.equalsIgnoreCase(s)){
			//If query is the same, do nothing.
			return;
		} else {
			App.getLogger().log(SpeakersFragment.class, "Lanzando búsqueda: " + s);
			// A new task starts for each different text; e.g. after "data", typing "Data" does
			// nothing, while "dat" starts another search.
			this.task = new SpeakerSearchTask();
			this.task.execute(s);
			this.query = s;
		}
	}
	
	/**
	 * Replaces the adapter contents with the given speakers and is ignored once destroyed; it
	 * needs the adapter from the first onResume.
	 */
	public void setSpeakers(List<Speaker> results) {
        if (destroyed) {
            return;
        }

        setLoading(true);

        adapter.clear();
        adapter.addAll(results);
        adapter.notifyDataSetChanged();

        setLoading(false);
    }

    /**
     * Rebuilds from the full stored list, so any search results on screen are replaced; a missing
     * map leaves the list empty.
     */
    public final void refreshSpeakers() {
    	App.getLogger().log(SpeakersFragment.class, "Refresco de obras para museo completado");
    	
        SpeakerAdapter adapter = (SpeakerAdapter) getListAdapter();
        adapter.clear();
        if (App.getService(ServiceManager.class).getSpeakers(App.getService(AppSession.class).getConfig().appId) != null) {
        	adapter.addAll(App.getService(ServiceManager.class).getSpeakers(App.getService(AppSession.class).getConfig().appId).values());
        }
        adapter.notifyDataSetChanged();

        setLoading(false);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Debounces typing: each change cancels the pending search and schedules a new one 400 ms
     * later, so quickly typing "d", "a", "t" gives one search for "dat".
     */
    public static class SearchTextWatcher implements TextWatcher{
        private final SpeakersFragment fragment;
        public Handler handler;
        public Runnable runnable;
        /**
         * The Editable itself is kept, so the runnable reads the box's content as it is when it
         * runs.
         */
        public Editable text;

        public SearchTextWatcher(SpeakersFragment fragment) {
            this.fragment = fragment;
            handler = new Handler();
            runnable = new SearchRunnable(this);
        }

    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	}

    	@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    	}

        @Override
        public void afterTextChanged(Editable s) {
            // Removal comes before the buscando check, so a rewrite by the focus listener also
            // drops any search still pending.
            handler.removeCallbacks(runnable);
            // The focus listener's own rewrites of the box are not searches.
            if (fragment.buscando) {
                return;
            }
            this.text = s;
            handler.postDelayed(runnable, 400);
        }

        public class SearchRunnable implements Runnable {
            private final SearchTextWatcher watcher;

            public SearchRunnable(SearchTextWatcher searchTextWatcher) {
                    this.watcher = searchTextWatcher;
            }

            @Override
            public void run() {
            	// Runs on the thread of the watcher's Handler, made in onResume, after the 400 ms
            	// delay.
            	fragment.filterSpeakers(watcher.text.toString());
            }

        }
    }
}
