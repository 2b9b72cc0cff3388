package app.agenda;

import app.agenda.FaqsListFragment.SearchTextWatcher;

/**
 * Responsable del lanzamiento de la busqueda en segundo plano del FaqsListFragment
 */
public class SearchRunnable implements Runnable
{
    
    public final SearchTextWatcher watcher;
    
    public SearchRunnable(final SearchTextWatcher watcher)
    {
        this.watcher = watcher;
    }
    
    @Override
    public void run()
    {
        // Runs on the watcher handler's thread, the one that created the watcher, and passes the
        // text as it is when the timer fires.
        watcher.fragment.search(SearchTextWatcher.getEditable(watcher).toString());
    }
}
