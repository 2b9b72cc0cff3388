package app.agenda;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Debounces typing in the speaker search field and hands the latest text to the fragment.
 */
public class SearchTextWatcher implements TextWatcher{
    private final SpeakersFragment fragment;
    public Handler handler;
    public Runnable runnable;
    public Editable s;

    public SearchTextWatcher(SpeakersFragment fragment) {
        this.fragment = fragment;
        handler = new Handler();
        runnable = new SearchRunnable(this);
    }

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	}

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit cancels the pending search and restarts a 400 ms wait, so only the text left
        // after a pause is searched.
        handler.removeCallbacks(runnable);
        this.s = s;
        handler.postDelayed(runnable, 400);
    }

    public class SearchRunnable implements Runnable {
        private final SearchTextWatcher watcher;

        public SearchRunnable(SearchTextWatcher searchTextWatcher) {
                this.watcher = searchTextWatcher;
        }

        @Override
        public void run() {
        	// Reads the most recent Editable stored by afterTextChanged, not the one from the
        	// first edit.
        	fragment.filterSpeakers(watcher.s.toString());
        }

    }
}
