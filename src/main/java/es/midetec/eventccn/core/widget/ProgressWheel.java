package es.midetec.eventccn.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress shown on the splash screen: a light grey full ring with an arc on top whose sweep,
 * in degrees, is the current progress (0 to 360), starting at the top and running clockwise.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 4dp wide strokes, e.g. density 2.0 gives 8px.
        float strokeWidth = getResources().getDisplayMetrics().density * 4.0f;

        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(strokeWidth);
        rimPaint.setColor(0xFFE0E0E0);

        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(strokeWidth);
        barPaint.setColor(0xFF1565C0);
    }

    /**
     * Sets the sweep of the arc in degrees; 360 draws the full circle.
     */
    public void setProgress(int progress) {
        // Not clamped, so any value of 360 or more draws the whole ring.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The largest centred square inside the padding, inset by half a stroke so the arc is
        // not clipped.
        float half = barPaint.getStrokeWidth() / 2;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Recomputed on every draw, so a resize needs no extra handling. For example, 200x120
        // content gives a 120 square offset 40 px from the left; at density 2.0 it is inset 4 px
        // per side to 112.
        int size = Math.min(width, height);
        float left = getPaddingLeft() + (width - size) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        bounds.set(left + half, top + half, left + size - half, top + size - half);

        // The rim is drawn first so the bar is painted over it.
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // -90 degrees is twelve o'clock.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
