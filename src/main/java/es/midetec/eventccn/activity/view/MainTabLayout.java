package es.midetec.eventccn.activity.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.midetec.eventccn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * Activity or Fragment call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)}. The
 * alternative is via the TabColorizer interface which provides you complete control over which
 * color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling {@link #setCustomTabView(int, int)},
 * providing the layout ID of your custom layout.
 */
public class MainTabLayout extends HorizontalScrollView {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);
    }

    /**
     * Static, so every instance shares it; each constructor overwrites it with the dimension
     * resource value.
     */
    public static int tabTextSize = 20;

    public int customTabLayoutId;
    public int customTabTextId;

    public final MainTabStrip tabStrip;

    public int scrollOffset;
    public ViewPager viewPager;

    public ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Holds only tabs built by createTabView, keyed by position. Custom-layout tabs are absent, so
     * the instanceof checks in onPageSelected skip them.
     */
    public Map<Integer, View> tabViews;
    /**
     * Every tab in strip order; the index is taken as the pager position.
     */
    public List<View> tabViewList;
    public int selectedPosition;

    /**
     * This listener is given to the {@link ViewPager} so that this class can keep
     * everything
     * in sync.
     */
    public class PageListener implements ViewPager.OnPageChangeListener {
        public int scrollState;

        @Override public void onPageScrolled(int position, float positionOffset,
                                             int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            // Ignores positions with no tab in the strip, e.g. before populateTabs has run.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // How far the pager has moved past this tab: a 200px tab at offset 0.25 gives 50px.
            int extraOffset = (selectedTitle != null) ? (int) (selectedTitle.getWidth() * positionOffset) : 0;
            scrollToPosition(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Keeps the bottom marker in step with the selected state while dragging;
            // onPageSelected sets that state.
            View itemView = tabViewList.get(position);
            if (itemView.isSelected()) {
                itemView.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            }
        }

        @Override public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override public void onPageSelected(int position) {
            // Un-bold the previous tab before selectedPosition is overwritten below, or its index
            // is lost.
            if (tabViews.get(selectedPosition) instanceof TextView) {
                ((TextView) tabViews.get(selectedPosition)).setTypeface(null, Typeface.NORMAL);
            }

            if (tabViews.get(position) instanceof TextView) {
                ((TextView) tabViews.get(position)).setTypeface(null, Typeface.BOLD);
            }

            selectedPosition = position;

            // Bounded by the adapter count, so tabViewList needs at least that many entries.
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                View itemView = tabViewList.get(i);
                itemView.setSelected(i == position);

                if (i == position) {
                    itemView.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                } else {
                    itemView.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                }
            }

            // While dragging or settling, onPageScrolled already moves the indicator and scroll.
            // When idle, e.g. after a selection without scrolling, this is the only update.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToPosition(position, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    public MainTabLayout(Context context) {
        this(context, null);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // getDimension returns pixels, and the cast truncates them.
        tabTextSize = (int) this.getResources().getDimension(R.dimen.tabs_title_size);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 20dp in pixels, e.g. density 2.0 gives 40px.
        scrollOffset = (int) (getResources().getDisplayMetrics().density * 20.0f);

        tabStrip = new MainTabStrip(context);
        // The strip is the single child HorizontalScrollView allows; fillViewport stretches it to
        // at least this view's width.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        tabViews = new ArrayMap<>();
        tabViewList = new ArrayList<>();
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color as an array
     * will lead to all tabs using the same color for the selected tab.
     *
     * @param colors an array of colors to be used for the selected tab indicator.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
     * Providing one color as an array will lead to
     * all tabs using the same color
     *
     * @param colors an array of colors to be used for the divider drawable between each tabs.
     */
    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p>
     * If you only require simple custmisation then you can use {@link #setSelectedIndicatorColors(int[])}
     * and {@link #setDividerColors(int[])} to achieve similar results.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link MainTabLayout} you
     * are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so that the
     * layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public TextView createTabView(Context context, boolean isSelected) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);

        // Weight 1 shares any spare width equally when the strip is stretched.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        textView.setLayoutParams(params);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);

        if (isSelected) {
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
        }

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);

        // 18dp above and below, e.g. density 3.0 gives 54px.
        int paddingDp = (int) (getResources().getDisplayMetrics().density * 18.0f);
        textView.setPadding(0, paddingDp, 0, paddingDp);

        return textView;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change
     * after this call has been made.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, from the strip and from both lookups; passing null leaves
        // the strip empty.
        this.tabStrip.removeAllViews();
        this.tabViews.clear();
        this.tabViewList.clear();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener already on the pager, which is why other listeners must
            // go through setOnPageChangeListener.
            viewPager.setOnPageChangeListener(new PageListener());
            populateTabs();
        }
    }

    public View getTabView(int position) {
        return tabViewList.get(position);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        customTabLayoutId = layoutResId;
        customTabTextId = textViewId;
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Aligns the strip with the pager's current page once attached.
            scrollToPosition(viewPager.getCurrentItem(), 0);
        }
    }

    public final void populateTabs() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (customTabLayoutId != 0) {
                // Inflated against tabStrip for its LayoutParams but not attached; addView below
                // attaches it.
                tabView = LayoutInflater.from(getContext()).inflate(customTabLayoutId, tabStrip, false);
                tabTitleView = tabView.findViewById(customTabTextId);
            }

            // Default tab only when no custom layout is set; only these are kept in tabViews.
            if (tabView == null) {
                tabView = createTabView(getContext(), i == viewPager.getCurrentItem());
                tabViews.put(i, tabView);
            }

            // A custom layout whose root is itself a TextView can serve as its own title.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            // Requires a title view: a custom layout must contain customTabTextId or be a
            // TextView.
            tabTitleView.setText(adapter.getPageTitle(i));

            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
            tabViewList.add(tabView);

            if (i == 0) {
                tabView.setSelected(true);
            }
        }
    }

    public final void scrollToPosition(int position, int extraOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
            return;
        }

        View selectedTitle = tabStrip.getChildAt(position);
        if (selectedTitle != null) {
            int targetScrollX = selectedTitle.getLeft() + extraOffset;

            // Leaves scrollOffset of the previous tab visible, e.g. left 300 with offset 40
            // scrolls to 260. The first tab at rest scrolls to 0.
            if ((position > 0) || (extraOffset > 0)) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= scrollOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    public class TabClickListener implements OnClickListener {
        /**
         * Matches by identity among strip children; a view not in the strip changes nothing.
         */
        @Override public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
