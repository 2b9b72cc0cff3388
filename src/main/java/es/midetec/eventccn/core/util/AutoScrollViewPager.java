package es.midetec.eventccn.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that moves to the next page every interval. With cycle on, it goes back to the first
 * page after the last one; with cycle off, it stops at the last page.
 */
public class AutoScrollViewPager extends ViewPager {

    public boolean cycle;
    /**
     * Milliseconds between moves. A new value takes effect from the next repost.
     */
    public long interval = 3000;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter != null ? adapter.getCount() : 0;
            // Nothing to scroll with fewer than two pages.
            if (count < 2) return;

            int next = getCurrentItem() + 1;
            if (next >= count) {
                // With cycle off, the last page ends the schedule here. Nothing is reposted, so
                // only startAutoScroll resumes it.
                if (!cycle) return;
                next = 0;
            }
            setCurrentItem(next, true);
            // Reposts only after a move. Any early return above, including fewer than two pages,
            // stops scrolling until startAutoScroll runs again.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Schedules the first move after delayMs; later moves follow every interval. Calling it again
     * restarts the schedule instead of adding a second one.
     */
    public void startAutoScroll(int delayMs) {
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, delayMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The runnable only reschedules itself, so removing it stops the cycle for good.
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }
}
