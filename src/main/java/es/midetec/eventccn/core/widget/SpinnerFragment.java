package es.midetec.eventccn.core.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Fragment whose layout is shown under a progress spinner. Subclasses inflate their layout and
 * pass it to onCreateView in place of the container; the returned view wraps it.
 */
public class SpinnerFragment extends Fragment {

    public ProgressBar spinner;

    /**
     * The second parameter is the subclass's own layout, not a parent container. It must not
     * already have a parent, or addView throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup layout, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        spinner = new ProgressBar(inflater.getContext());
        spinner.setVisibility(View.GONE);
        // Added after the layout so it draws on top of it, centred in the frame.
        frame.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    /**
     * False before onCreateView, because spinner is null until then.
     */
    public boolean isRefreshing() {
        return spinner != null && spinner.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing before the view exists.
     */
    public void setRefreshing(boolean refreshing) {
        if (spinner != null) {
            spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    public void setLoading(boolean loading) {
        setRefreshing(loading);
    }

    public boolean isActive() {
        return isRefreshing();
    }
}
