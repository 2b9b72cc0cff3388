package app.agenda;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Buscador de los terminos en el barra de busqueda de las fragments.
 */
public class SearchTextWatcher implements TextWatcher
{
    
    
    // Fragment bajo control del watcher
    public final FaqsListFragment fragment;
    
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
    public void afterTextChanged(Editable arg0)
    {
        // cancel the pending search and delay a new one, so we don't search too frequently
        handler.removeCallbacks(searchRunnable);
        // Stored so the runnable reads the newest text when it fires.
        lastEditable = arg0;
        handler.postDelayed(searchRunnable, 400);
    }
    
    public static Editable getEditable(SearchTextWatcher sw){
        return sw.lastEditable;
    }
    
}
