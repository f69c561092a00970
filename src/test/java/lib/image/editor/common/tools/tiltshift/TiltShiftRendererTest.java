/*
 * Tests TiltShiftRenderer.draw by painting a 25-pixel blue bitmap as the blurred layer over a
 * solid red 100x100 canvas. In radial, linear and none modes, red marks a sharp pixel and blue a
 * blurred one.
 */
package lib.image.editor.common.tools.tiltshift;

import static org.junit.Assert.*;

import android.graphics.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiltShiftRendererTest {
  static Bitmap solid(int size, int color) {
    Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    return b;
  }

  /**
   * The blue bitmap is given a 100x100 target, so a blue pixel anywhere shows the blurred layer
   * reached that spot.
   */
  static Bitmap render(TiltParameters p) {
    Bitmap out = solid(100, Color.RED);
    TiltShiftRenderer.draw(new Canvas(out), solid(25, Color.BLUE), 100, 100, p);
    return out;
  }

  @Test public void focusStaysSharpAndFarAreaIsBlurred() {
    TiltParameters p = new TiltParameters();
    p.mode = TiltParameters.Mode.RADIAL;
    p.size = 0.2F;
    Bitmap b = render(p);
    assertEquals(Color.RED, b.getPixel(50, 50));
    // With size 0.2, a point 18 pixels below the centre is still sharp, while one 30 pixels below
    // falls in the blended edge.
    assertEquals(Color.RED, b.getPixel(50, 68));
    assertEquals(Color.BLUE, b.getPixel(2, 2));
    int edge = b.getPixel(50, 80); // the soft transition mixes both
    assertTrue(Color.red(edge) > 0 && Color.blue(edge) > 0);

    p.mode = TiltParameters.Mode.LINEAR;
    p.angle = 90; // a vertical band through the centre
    b = render(p);
    assertEquals(Color.RED, b.getPixel(50, 2));
    assertEquals(Color.BLUE, b.getPixel(2, 50));

    p.mode = TiltParameters.Mode.NONE;
    // Mode NONE draws no blur, so even the corner stays red.
    assertEquals(Color.RED, render(p).getPixel(2, 2));
  }
}
