package app.agenda;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Waits for typing to stop before searching: every edit cancels the pending search and schedules a
 * new one.
 */
class SearchTextWatcher implements TextWatcher {
    final DiaryChatTabsFragment tabsFragment;
    private Handler debounceHandler;
    private Editable text;
    private Runnable searchRunnable;

    SearchTextWatcher(DiaryChatTabsFragment current) {
        tabsFragment = current;
        debounceHandler = new Handler();
        searchRunnable = new SearchDebounceRunnable(this);
    }

    static Editable getText(SearchTextWatcher watcher) {
        return watcher.text;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        debounceHandler.removeCallbacks(searchRunnable);
        // The focus listener's own rewrites of the box are not searches.
        if (tabsFragment.searching) {
            return;
        }
        text = s;
        // With a 400 ms delay, typing "abc" quickly runs one search for "abc" instead of three
        // separate ones.
        debounceHandler.postDelayed(searchRunnable, 400); // Delay very slightly to avoid uneccessary search process on each key press
    }

    
}
