/*
 * Runs a search in the tabs fragment with the text last recorded by its SearchTextWatcher, once
 * the watcher's delay expires.
 */
package app.agenda;

class SearchDebounceRunnable implements Runnable {
    final SearchTextWatcher watcher;

    SearchDebounceRunnable(SearchTextWatcher topWatcher) {
        watcher = topWatcher;
    }

    @Override
    public void run() {
        watcher.tabsFragment.search(SearchTextWatcher.getText(watcher).toString());
    }
}
