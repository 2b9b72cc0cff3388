package es.midetec.eventccn.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots under a ViewPager, one per page, with the current page's dot filled and the
 * others drawn as outlines.
 */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;
        // 4dp dots, e.g. density 2.0 gives an 8px radius.
        radius = density * 4.0f;

        // Mid grey, visible on both light and dark backgrounds.
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF888888);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFF888888);
    }

    /**
     * Binds the indicator to the pager. The listener is added, so listeners already on the pager
     * keep working.
     */
    public void setViewPager(ViewPager viewPager) {
        // viewPager must be non-null, since getCurrentItem is called on it next.
        this.viewPager = viewPager;
        // Read now because the listener below only hears later selections.
        this.currentPage = viewPager.getCurrentItem();
        // Each call adds one more listener, and this class removes none.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        // The page count sets the measured width, so a new binding needs a layout pass, not just a
        // redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return (viewPager != null && viewPager.getAdapter() != null) ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes its diameter plus one radius of spacing; 3 pages need 3 * 3 radius
        // minus the trailing space.
        int count = getPageCount();
        int dotsWidth = count > 0 ? (int) (count * 3 * radius - radius) : 0;
        // Two extra pixels on each axis beyond the dots. For example, density 2.0 with 3 pages
        // gives 3 * 3 * 8 - 8 = 64 px of dots, so 66 plus padding.
        int width = getPaddingLeft() + getPaddingRight() + dotsWidth + 2;
        int height = getPaddingTop() + getPaddingBottom() + (int) (2 * radius) + 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getPageCount();
        // No adapter, or an empty one, draws nothing but still measures 2 px plus padding wide.
        if (count == 0) return;

        // The row is centred horizontally and vertically.
        float dotsWidth = count * 3 * radius - radius;
        // Starts at the first dot's centre, one radius in from the row's left edge. Centring uses
        // the whole view width, not the padded area.
        float x = (getWidth() - dotsWidth) / 2f + radius;
        float y = getHeight() / 2f;

        for (int i = 0; i < count; i++) {
            // A currentPage outside 0..count-1 leaves every dot as an outline.
            canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : strokePaint);
            x += 3 * radius;
        }
    }
}
