/*
 * Robolectric tests of CropEditorFragment on a 400x300 bitmap in a bare FragmentActivity. The
 * listener appends each call to result, so one string checks both the order of calls and the edges
 * reported. Touches are given in bitmap pixels and scaled by s into view pixels, while the edges
 * are read back in bitmap pixels. The tests cover the eleven ratio buttons, apply, ok and cancel,
 * and dragging corners, edges and the whole rectangle within the bitmap.
 */
package app.crop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.Button;

import com.nature.photo.editor.effects.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropEditorFragmentTest {
    FragmentActivity activity;
    CropEditorFragment fragment;
    CropView view;
    String result = "";
    float s;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new CropEditorFragment();
        fragment.setBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        fragment.setCropListener(new CropEditorFragment.CropListener() {
            public void onApply(int l, int t, int r, int b) { result += l + "," + t + "," + r + "," + b + ";"; }
            public void onCancel() { result += "cancel;"; }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "crop").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        view = fragment.cropView;
        // s is view pixels per bitmap pixel. The view is fitted within its bounds at the bitmap's
        // proportions, as the first test checks.
        s = view.getWidth() / 400f;
    }

    void drag(float x, float y, float x2, float y2) {
        // Each drag is one down, one move and one up, so the rectangle changes in a single step.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * s, y * s, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, x2 * s, y2 * s, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, x2 * s, y2 * s, 0));
    }

    String edges() {
        return view.getLeftPos() + "," + view.getTopPos() + "," + view.getRightPos() + "," + view.getBottomPos();
    }

    float ratio() {
        return (view.getRightPos() - view.getLeftPos()) / (float) (view.getBottomPos() - view.getTopPos());
    }

    @Test
    public void modeButtonsHighlightAndSetTheirRatio() {
        // The view must show the whole bitmap without stretching it wider than 4:3 (plus one pixel
        // for rounding).
        assertTrue(view.getWidth() > 0 && view.getWidth() <= 400 * view.getHeight() / 300 + 1);
        int white = activity.getResources().getColor(R.color.white);
        // The buttons are clicked from last to first, so each click moves the selection away from
        // the previous button.
        for (int i = 10; i >= 0; i--) {
            Button b = fragment.buttons[i];
            assertTrue(b.performClick());
            for (Button other : fragment.buttons)
                assertEquals(other == b, other.getCurrentTextColor() == white);
            assertEquals(R.drawable.crop_border_selected, shadowOf(b.getBackground()).getCreatedFromResId());
            // (i + 1) % 11 is the button clicked just before, wrapping from 10 to 0, which must
            // have lost its highlight.
            assertEquals(R.drawable.crop_border, shadowOf(fragment.buttons[(i + 1) % 11].getBackground()).getCreatedFromResId());
            String[] parts = b.getText().toString().split(":");
            // Button 0 is the free mode, which starts at the bitmap's own 4:3. The others read
            // their ratio from their "a:b" text.
            float want = i == 0 ? 4f / 3 : Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
            assertEquals(b.getText().toString(), want, ratio(), 0.02f);
            // the largest rectangle of the ratio, centred
            assertTrue(edges(), view.getLeftPos() + view.getRightPos() == 400 || view.getTopPos() + view.getBottomPos() == 300);
            assertTrue(edges(), view.getRightPos() - view.getLeftPos() == 400 || view.getBottomPos() - view.getTopPos() == 300);
        }
    }

    @Test
    public void okApplyAndCancelReachTheListener() {
        fragment.buttons[2].performClick(); // 2:3 in 400x300 -> 200x300
        fragment.getView().findViewById(R.id.button_apply_action).performClick();
        fragment.getView().findViewById(R.id.button_ok).performClick();
        fragment.getView().findViewById(R.id.button_cancel_action).performClick();
        // Apply and ok both report the same edges, and cancel adds its own entry.
        assertEquals("100,0,300,300;100,0,300,300;cancel;", result);
    }

    @Test
    public void resizeKeepsRatioAndStaysInTheBitmap() {
        assertTrue(s < 0.9f); // touches are in view pixels, edges in bitmap pixels
        fragment.buttons[9].performClick(); // 16:9 -> 0,37.5,400,262.5
        drag(400, 262, 300, 200); // corner inwards
        // Dragging the corner inwards keeps 16:9. The left edge stays at 0 and the top is rounded
        // from 37.5 to 38.
        assertEquals(16f / 9, ratio(), 0.02f);
        assertEquals(0, view.getLeftPos());
        assertEquals(38, view.getTopPos());
        drag(view.getRightPos(), 150, 500, 150); // right edge far out: to the bitmap's edge, height around the centre
        assertEquals("0,9,400,234", edges());
        drag(200, 9, 200, -100); // top edge up: the width already fills the bitmap
        assertEquals("0,9,400,234", edges());
        drag(200, 200, -300, -300); // move far outside: stops at the corner
        assertEquals(0, view.getLeftPos());
        assertEquals(0, view.getTopPos());
        fragment.buttons[0].performClick(); // free
        // In free mode, dragging the right edge moves only that edge.
        drag(400, 150, 300, 170); // right edge only
        assertEquals("0,0,300,300", edges());
        fragment.buttons[0].performClick();
        drag(0, 0, 399, 299); // a corner past its opposite: kept at the least size
        // Dragging past the opposite corner leaves the rectangle more than 40 px wide and high,
        // with its right edge at the bitmap's edge.
        assertTrue(edges(), view.getLeftPos() < 400 - 40 && view.getTopPos() < 300 - 40 && view.getRightPos() == 400);
        drag(200, 150, 200, 150); // a tap changes nothing
        assertTrue(view.getRightPos() == 400 && view.getBottomPos() == 300);
    }
}
