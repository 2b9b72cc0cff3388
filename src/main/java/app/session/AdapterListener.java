package app.session;

/**
 * A screen that shows a loading indicator while its rows or images load.
 */
public interface AdapterListener {

    /**
     * True shows the screen's loading indicator and false hides it.
     */
    void setLoading(boolean loading);

    /**
     * True while the loading indicator is shown.
     */
    boolean isActive();
}
