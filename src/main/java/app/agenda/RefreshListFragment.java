/*
 * Wraps the list that ListFragment builds in a SwipeRefreshLayout, so a downward pull on the list
 * can start a refresh, and passes the layout's refreshing flag and listener through to callers.
 * Every refresh method goes through swipeLayout, so they only work after onCreateView has set it.
 * The inner layout lets a pull start a refresh only when the list is at its top or hidden.
 */
package app.agenda;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.widget.ListViewCompat;

public class RefreshListFragment extends ListFragment
{
    /**
     * Set in onCreateView and returned as the fragment's root view, with the list view inside it.
     */
    public SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view = super.onCreateView(inflater, container, bundle);
        // Built from the container's context, so it needs a non-null container.
        swipeLayout = new ListSwipeRefreshLayout(container.getContext());
        swipeLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return swipeLayout;
    }

    public static boolean canScrollUp(ListView view)
    {
        return canListScrollUp(view);
    }

    public static boolean canListScrollUp(ListView listView)
    {
        // Direction -1 asks about upward scrolling: true while rows above the visible ones can
        // still scroll into view.
        return ListViewCompat.canScrollList(listView, -1);
    }

    public boolean isRefreshing()
    {
        return swipeLayout.isRefreshing();
    }

    public void setLoading(boolean pValue){
        swipeLayout.setRefreshing(pValue);
    }

    public void setRefreshing(boolean pValue){
        setLoading(pValue);
    }

    public boolean isActive()
    {
        return isRefreshing();
    }

    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener pListener){
        swipeLayout.setOnRefreshListener(pListener);
    }

    public class ListSwipeRefreshLayout extends SwipeRefreshLayout
    {
        public ListSwipeRefreshLayout(Context context)
        {
            super(context);
        }

        // Only lets the list scroll up while it is visible
        @Override
        public boolean canChildScrollUp()
        {
            ListView listView = RefreshListFragment.this.getListView();
            // A hidden list answers false, so a pull always starts a refresh then; a visible list
            // blocks the pull until it is scrolled to its top.
            if(listView.getVisibility() == View.VISIBLE)
                return canScrollUp(listView);
            return false;
        }
    }
}
