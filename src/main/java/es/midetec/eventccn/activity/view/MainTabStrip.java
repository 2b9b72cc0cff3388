package es.midetec.eventccn.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal row of tabs inside {@link MainTabLayout}. Besides holding the tab views it draws the
 * selected tab's indicator bar along the bottom edge and a divider between neighbouring tabs.
 * While the pager is dragged the bar slides toward the next tab and its color blends toward that
 * tab's color.
 */
public class MainTabStrip extends LinearLayout {

    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int DEFAULT_DIVIDER_COLOR = 0x20000000;
    /**
     * Fraction of the strip height used by each divider, centred vertically.
     */
    private static final float DIVIDER_HEIGHT = 0.5f;

    /**
     * In pixels, already multiplied by the screen density.
     */
    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;
    private final Paint dividerPaint;

    /**
     * Index of the tab the pager is on or leaving, set by onViewPagerPageChanged.
     */
    private int selectedPosition;
    /**
     * 0 to below 1; 0.25 draws the bar a quarter of the way to the next tab.
     */
    private float selectionOffset;

    private MainTabLayout.TabColorizer customTabColorizer;
    private final SimpleTabColorizer defaultTabColorizer;

    public MainTabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;

        defaultTabColorizer = new SimpleTabColorizer();
        defaultTabColorizer.setIndicatorColors(DEFAULT_INDICATOR_COLOR);
        defaultTabColorizer.setDividerColors(DEFAULT_DIVIDER_COLOR);

        // 3dp bar, e.g. density 2.0 gives 6px.
        selectedIndicatorThickness = (int) (3 * density);
        selectedIndicatorPaint = new Paint();

        dividerPaint = new Paint();
        // 1dp line, e.g. density 2.0 gives 2 px.
        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    /**
     * A custom colorizer takes precedence over the color arrays until the arrays are set again.
     */
    public void setCustomTabColorizer(MainTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Needs at least one color, since getIndicatorColor takes the position modulo the array
     * length.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    /**
     * Needs at least one color, since getDividerColor takes the position modulo the array length.
     */
    public void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    /**
     * @param position index of the tab the pager is on or leaving
     * @param positionOffset 0 on the tab itself, approaching 1 as the next tab comes in
     */
    public void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // With a 48 px strip the dividers are 24 px tall and start at y 12.
        final int dividerHeightPx = (int) (DIVIDER_HEIGHT * height);
        final MainTabLayout.TabColorizer tabColorizer = customTabColorizer != null
                ? customTabColorizer
                : defaultTabColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0 && selectedPosition < childCount) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // On the last tab there is no next tab, so the offset is ignored and the bar stays
            // put.
            if (selectionOffset > 0f && selectedPosition < (childCount - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The offset is the weight of the next color: at 0.25 the bar is 25% next
                    // color and 75% current color.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // With left edges 0 and 200, an offset of 0.5 gives 100; the right edge moves the
                // same way.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);
            // The bar fills the bottom selectedIndicatorThickness pixels of the strip.
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeightPx) / 2;
        // childCount - 1 dividers, one on the right edge of every tab but the last.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio: 1.0 gives color1, 0.0 gives
     * color2, 0.5 an even mix.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // The casts truncate, e.g. 127.9 becomes 127.
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * Colors taken from arrays treated as circular: with two colors, tabs alternate between them.
     */
    private static class SimpleTabColorizer implements MainTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Wraps around: with 3 colors, tab 4 uses index 1. An empty array makes the modulo
            // throw ArithmeticException.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
