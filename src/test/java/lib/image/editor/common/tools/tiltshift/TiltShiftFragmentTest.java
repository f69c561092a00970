/*
 * Robolectric tests that host a TiltShiftFragment in a FragmentActivity and check its preview by
 * reading pixels, with the red bitmap in focus and the blue one outside. open() builds the
 * fragment, passes it the parameters and a recording listener, then runs the fragment transaction.
 * pixel() and touch() both work on the preview's drawing view. The tests pick a tool, touch or
 * pinch the preview, and then check both the rendered pixels and what apply, cancel or back
 * report.
 */
package lib.image.editor.common.tools.tiltshift;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import com.bramerel.collage.musically.grid.TouchEvents;
import com.nature.photo.editor.effects.R;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiltShiftFragmentTest {
  /**
   * Holds "cancel" strings and applied TiltParameters in call order, so a test can check both the
   * sequence and the payload.
   */
  final List<Object> calls = new ArrayList<>();
  TiltShiftFragment f;
  View view;

  void open() {
    FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    f = new TiltShiftFragment();
    f.setBitmaps(TiltShiftRendererTest.solid(100, Color.RED), TiltShiftRendererTest.solid(100, Color.BLUE));
    TiltParameters start = new TiltParameters();
    f.setTiltParameters(start);
    // Changing start after handing it over must not reach the fragment;
    // cancelAndBackDiscardTheEdits still expects Mode.NONE.
    start.mode = TiltParameters.Mode.RADIAL; // it keeps a copy
    f.setTiltShiftListener(new TiltShiftFragment.TiltShiftListener() {
      public void onCancel() { calls.add("cancel"); }
      public void onApply(TiltParameters p) { calls.add(p); }
    });
    a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
    // Idling the main looper runs the committed transaction, so f.getView() exists before the next
    // line.
    shadowOf(Looper.getMainLooper()).idle();
    // The preview container's first child is the view that draws and takes the touches.
    view = ((ViewGroup) f.getView().findViewById(R.id.tilt_preview)).getChildAt(0);
  }

  View find(int id) { return f.getView().findViewById(id); }

  /**
   * Maps fractions into the largest centred square: in a 100x60 view, s is 60, so (0.5, 0.05)
   * samples x = 20 + 30 = 50 and y = 0 + 3 = 3.
   */
  int pixel(float fx, float fy) {
    Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(b));
    int s = Math.min(view.getWidth(), view.getHeight());
    return b.getPixel((int) ((view.getWidth() - s) / 2 + fx * s), (int) ((view.getHeight() - s) / 2 + fy * s));
  }

  void touch(int action, float... xy) {
    TouchEvents.touch(view, action, xy);
  }

  @Test public void bandAndCircleFollowTheFingersAndApplyHandsThemOver() {
    open();
    find(R.id.tilt_band).performClick();
    assertTrue(find(R.id.tilt_band).isSelected());
    assertEquals(Color.RED, pixel(0.5F, 0.5F));
    assertEquals(Color.BLUE, pixel(0.5F, 0.05F));
    float cx = view.getWidth() / 2F, cy = view.getHeight() / 2F;
    touch(MotionEvent.ACTION_DOWN, cx, cy);
    // Dragging up by 0.45 of the width moves the band from the middle towards the top, so the two
    // pixel checks below swap colours.
    touch(MotionEvent.ACTION_MOVE, cx, cy - view.getWidth() * 0.45F);
    touch(MotionEvent.ACTION_UP, cx, cy - view.getWidth() * 0.45F);
    assertEquals(Color.RED, pixel(0.5F, 0.05F));
    assertEquals(Color.BLUE, pixel(0.5F, 0.5F));

    find(R.id.tilt_circle).performClick();
    assertEquals(Color.BLUE, pixel(0.05F, 0.1F));
    touch(MotionEvent.ACTION_DOWN, cx - 10, cy);
    // The second finger's index 1 is packed into the action through ACTION_POINTER_INDEX_SHIFT, as
    // a real pointer-down event does.
    touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 10, cy, cx + 10, cy);
    // Spreading the fingers from 20 to 80 pixels apart enlarges the circle until the corner sample
    // turns sharp.
    touch(MotionEvent.ACTION_MOVE, cx - 40, cy, cx + 40, cy);
    assertEquals(Color.RED, pixel(0.05F, 0.1F));

    find(R.id.tilt_apply).performClick();
    TiltParameters p = (TiltParameters) calls.get(0);
    assertEquals(TiltParameters.Mode.RADIAL, p.mode);
    // The circle keeps the centre the band drag left near the top, so centerY stays at about 0.05.
    assertEquals(0.05F, p.centerY, 0.01F);
    assertEquals(0.6F, p.size, 0.01F);
  }

  @Test public void cancelAndBackDiscardTheEdits() {
    open();
    assertEquals(TiltParameters.Mode.NONE, f.parameters.mode);
    find(R.id.tilt_circle).performClick();
    // Back acts like cancel: the listener gets "cancel", the parameters go back to the starting
    // NONE, and the none tool is selected again.
    f.handleBackPress();
    assertEquals("[cancel]", calls.toString());
    assertEquals(TiltParameters.Mode.NONE, f.parameters.mode);
    assertTrue(find(R.id.tilt_none).isSelected());
    find(R.id.tilt_cancel).performClick();
    assertEquals("[cancel, cancel]", calls.toString());
  }
}
