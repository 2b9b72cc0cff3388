/*
 * Checks how ShadowDrawable draws a shadow edge and a convex corner into a 100 by 100 bitmap,
 * using Robolectric's native graphics so that real pixels can be read. Both draw calls grow the
 * rectangle they are given by the shadow size. The tests read the alpha of single pixels to see
 * where the shadow falls and how it fades.
 */
package app.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import es.midetec.eventccn.AppRun;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowDrawableTest {

  /**
   * A new bitmap for each test starts fully transparent, so an alpha of 0 means nothing was drawn
   * there.
   */
  private final Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
  private final Canvas canvas = new Canvas(bitmap);
  private final ShadowDrawable shadow = new ShadowDrawable(Color.BLACK);

  @Before
  public void setUp() throws Exception {
    AppRun.startApp();
  }

  private int alpha(int x, int y) {
    return Color.alpha(bitmap.getPixel(x, y));
  }

  @Test
  public void anEdgeDarkensTowardsTheShapeBelowIt() {
    RectF edge = new RectF(0, 40, 40, 50);
    shadow.drawEdge(canvas, new Matrix(), edge, 10);

    // A size of 10 moves the top from 40 to 30 and leaves the bottom at 50.
    assertEquals(new RectF(0, 30, 40, 50), edge);
    // Alpha rises from under 0x08 at y 31 to over 0x3c at y 49, so the shadow is darkest at the
    // bottom; y 55 lies below the edge.
    assertTrue(alpha(20, 31) < 0x08);
    assertTrue(alpha(20, 40) > 0x0c && alpha(20, 40) < 0x1c);
    assertTrue(alpha(20, 49) > 0x3c);
    assertEquals(0, alpha(20, 55));
  }

  @Test
  public void aConvexCornerShadowsOnlyOutsideItsArc() {
    // a quarter of a circle of radius 20 around (70, 70), from 0 to 90 degrees: the lower right
    RectF corner = new RectF(50, 50, 90, 90);
    shadow.drawCorner(canvas, new Matrix(), corner, 5, 0, 90);

    // The corner rectangle grows by 5 on every side.
    assertEquals(new RectF(45, 45, 95, 95), corner);
    // Nothing is drawn inside the radius: (77, 77) is about 9.9 from the centre and (88, 70) is
    // 18.
    assertEquals(0, alpha(77, 77));
    assertEquals(0, alpha(88, 70));
    // From x 90, on the arc, alpha falls outwards through 92 and 94.
    assertTrue(alpha(90, 70) > 0x30);
    assertTrue(alpha(92, 70) < alpha(90, 70));
    assertTrue(alpha(94, 70) < alpha(92, 70));
    // (55, 85) lies in the lower left, outside the quarter from 0 to 90 degrees.
    assertEquals(0, alpha(55, 85));
  }
}
