/*
 * Paints soft shadow pieces onto a Canvas: corners as radial gradients and edges as linear
 * gradients, fading between translucent tints of one color and full transparency. setColors
 * derives three alphas of that color that both draw methods reuse. The caller places each piece
 * with a matrix and passes bounds, which drawEdge and the convex branch of drawCorner change in
 * place.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawable {
	final Paint edgePaint;
	final Paint cornerPaint;
	private final Paint centerPaint;
	private final Paint pathPaint;
	
	private final Path path = new Path();
	
	private int midColor;
	private int endColor;
	private int startColor;
	
	/**
	 * Static scratch arrays shared by all instances; each draw call rewrites them before building
	 * its shader.
	 */
	private static final int[] radialColors = new int[4];
	/**
	 * Entries 1 and 2 are set on each drawCorner call from the radius and the shadow depth.
	 */
	private static final float[] radialPositions = new float[] { 0f, 0f, .5f, 1f };
	
	private static final int[] linearColors = new int[3];
	private static final float[] linearPositions = new float[] { 0f, .5f, 1f };
	
	public ShadowDrawable() {
		this(Color.BLACK);
	}
	
	public ShadowDrawable(final int color) {
		pathPaint = new Paint();
		centerPaint = new Paint();
		
		setColors(color);
		
		pathPaint.setColor(Color.TRANSPARENT);
		
		cornerPaint = new Paint(Paint.DITHER_FLAG);
		cornerPaint.setStyle(Paint.Style.FILL);
		
		edgePaint = new Paint(cornerPaint);
	}
	
	public Paint getCenterPaint() {
		return centerPaint;
	}
	
	public void setColors(final int color) {
		// Alphas 0x44 (68 of 255), 0x14 (20) and 0 give the strong, middle and clear stops of
		// every gradient.
		startColor = ColorUtils.setAlphaComponent(color, 0x44);
		midColor = ColorUtils.setAlphaComponent(color, 0x14);
		endColor = ColorUtils.setAlphaComponent(color, 0x00);
		
		centerPaint.setColor(startColor);
	}
	
	public void drawCorner(final Canvas canvas, final Matrix matrix, final RectF innerBounds,
	                final int shadowDepth, final float startAngle,
	                final float rotation) {
		// a negative sweep draws the corner inwards
		final boolean concave = (rotation < 0);
		final Path p = path;
		
		// A concave corner leaves the bounds as they are and reverses the stops, so the shadow is
		// strongest at the outer radius.
		if (concave) {
			radialColors[0] = 0x00000000;
			radialColors[1] = endColor;
			radialColors[2] = midColor;
			radialColors[3] = startColor;
		} else {
			p.rewind();
			p.moveTo(innerBounds.centerX(), innerBounds.centerY());
			p.arcTo(innerBounds, startAngle, rotation);
			p.close();
			
			// A convex corner first records the inner pie, then grows the bounds by shadowDepth on
			// every side so the gradient runs outward from it.
			final float x = -shadowDepth;
			innerBounds.inset(x, x);
			
			radialColors[0] = 0x00000000;
			radialColors[1] = startColor;
			radialColors[2] = midColor;
			radialColors[3] = endColor;
		}
		
		final float radius = innerBounds.width() / 2f;
		if (radius <= 0f) {
			return;
		}
		// For a grown radius of 20 and depth 8, p0 = 0.6 and p1 = 0.8: clear up to 60% of the
		// radius, then strong to middle to clear at the rim.
		final float p0 = 1f - (shadowDepth / radius);
		final float p1 = 1f - ((1f - p0) / 2f);
		radialPositions[1] = p0;
		radialPositions[2] = p1;
		
		final RadialGradient shader = new RadialGradient(innerBounds.centerX(), innerBounds.centerY(),
				radius, radialColors, radialPositions, Shader.TileMode.CLAMP);
		
		final Paint paint = cornerPaint;
		paint.setShader(shader);
		
		canvas.save();
		canvas.concat(matrix);
		// Scaling y by height/width turns the circular gradient into an ellipse for bounds that
		// are not square.
		canvas.scale(1f, innerBounds.height() / innerBounds.width());
		if (!concave) {
			// Clipping out the inner pie keeps the shadow off the area inside the corner.
			canvas.clipPath(p, Region.Op.DIFFERENCE);
			canvas.drawPath(p, pathPaint);
		}
		canvas.drawArc(innerBounds, startAngle, rotation, true, paint);
		canvas.restore();
	}
	
	public void drawEdge(final Canvas canvas, final Matrix matrix, final RectF innerBounds,
	              final int shadowDepth) {
		// Top 0, bottom 10 and depth 4 become top -4 and bottom 10, so the gradient fades in from
		// clear above the original top.
		innerBounds.bottom += shadowDepth;
		innerBounds.offset(0, -shadowDepth);
		
		linearColors[0] = endColor;
		linearColors[1] = midColor;
		linearColors[2] = startColor;
		final Paint paint = edgePaint;
		final LinearGradient shader = new LinearGradient(innerBounds.left, innerBounds.top,
				innerBounds.left, innerBounds.bottom, linearColors, linearPositions,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		
		canvas.save();
		canvas.concat(matrix);
		canvas.drawRect(innerBounds, paint);
		canvas.restore();
	}
}
