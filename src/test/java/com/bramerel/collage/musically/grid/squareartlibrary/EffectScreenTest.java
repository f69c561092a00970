/*
 * Exercises the square-art effect screen in a bare host activity, checking the preview bitmap
 * after taps on tool buttons and list items and drags of the adjustment seek bar. setUp adds a
 * SquareArtFragment and feeds it a synthetic striped gradient with a fresh SquareArtState. It
 * keeps the fragment's EffectFragment, whose parameters, adapters and current control the tests
 * read directly. Each interaction is followed by half a second of main-looper time so renders can
 * post their results. Other tests cover auto-set and reset, ok and cancel, tilt-shift, handing
 * results to a listener, parcelling and the built-in filter table.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nature.photo.editor.effects.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lib.image.editor.common.tools.tiltshift.TiltParameters;
import lib.image.editor.common.tools.tiltshift.TiltShiftFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectScreenTest {
    /** Hosts the screen and passes its button clicks on, as the frame editor does. */
    public static class Host extends FragmentActivity {
        /**
         * setUp stores the fragment here so that clicks forwarded through myClickHandler reach it;
         * a click arriving before that would find it null.
         */
        SquareArtFragment art;

        public void myClickHandler(View view) {
            art.myClickHandler(view);
        }
    }

    Host host;
    SquareArtFragment art;
    EffectFragment effect;

    @Before
    public void setUp() {
        // AsyncTask background work runs at once on the calling thread, and results still arrive
        // through the main looper when idle() runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(Host.class).setup().get();
        art = host.art = new SquareArtFragment();
        // commitNow attaches the fragment immediately, so its view exists before setInput is
        // called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, art).commitNow();
        // A fresh SquareArtState starts from default parameters. effectFragment is read only after
        // the first idle.
        art.setInput(picture(), new SquareArtState());
        idle();
        effect = art.effectFragment;
    }

    /**
     * Red rises with x (60 to 119) and green with y (40 to 84). Blue alternates between 50 and 110
     * in 10-pixel columns: x = 9 lies in band 0 with blue 50, and x = 10 in band 1 with blue 110.
     */
    static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 90; y++)
            for (int x = 0; x < 120; x++)
                b.setPixel(x, y, Color.rgb(60 + x / 2, 40 + y / 2, (x / 10 % 2) * 60 + 50));
        return b;
    }

    void idle() {
        // Half a second of virtual time lets posted renders and short animations complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    void click(int id) {
        art.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Scrolling first makes the item bind, since a RecyclerView holds view holders only for
     * laid-out positions; a far index such as 34 would otherwise give null.
     */
    void tapItem(int list, int index) {
        RecyclerView view = art.getView().findViewById(list);
        view.scrollToPosition(index);
        idle();
        view.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    Bitmap shown() {
        ImageView preview = art.getView().findViewById(R.id.effect_preview);
        // The copy freezes this preview, so later sameAs checks compare it with a separate bitmap.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Drags the seek bar thumb from the left end to the given share of its width and lets go. */
    void drag(SeekBar bar, float share) {
        // All three events share down time t. Pressing at the left padding starts at the track's
        // beginning, and the thumb stays where the finger lifts.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        // The track spans the width minus both paddings, so a share of 0.9 lands at 90 percent of
        // it.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Item 1 is expected to give grey (equal channels) and item 2 a warm tone with red above blue.
     * Items 17 and 34 must each differ from the earlier results.
     */
    @Test
    public void filtersRenderAndProItemsAsk() {
        Bitmap plain = shown();
        click(R.id.button_fx);
        // The fx tab is control 0.
        assertEquals(0, effect.getCurrentControl());
        tapItem(R.id.filter_RecyclerView, 1);
        int c = shown().getPixel(70, 30);
        assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        tapItem(R.id.filter_RecyclerView, 2);
        Bitmap sepia = shown();
        assertTrue(Color.red(sepia.getPixel(70, 30)) > Color.blue(sepia.getPixel(70, 30)));
        tapItem(R.id.filter_RecyclerView, 17);
        Bitmap seventeen = shown();
        assertFalse(seventeen.sameAs(sepia) || seventeen.sameAs(plain));
        tapItem(R.id.filter_RecyclerView, 34);
        Bitmap light = shown();
        assertEquals(34, effect.parameters.filterIndex);
        assertFalse(light.sameAs(plain) || light.sameAs(seventeen));
        // lastFreeIndex + 1 is the first locked item. Tapping it shows the buy_pro toast and
        // leaves filter 34 selected, applied and shown.
        tapItem(R.id.filter_RecyclerView, effect.filterAdapter.lastFreeIndex + 1);
        assertEquals(host.getString(R.string.buy_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(34, effect.parameters.filterIndex);
        assertEquals(34, effect.filterAdapter.getSelectedIndex());
        assertTrue(shown().sameAs(light));
    }

    @Test
    public void bordersTexturesAndOverlaysChangeThePreview() {
        // Each row holds the tab button, its item list and the control number the tab switches to:
        // frame 1, light 2, texture 3.
        int[][] tabs = {{R.id.button_frame, R.id.border_RecyclerView, 1}, {R.id.button_texture, R.id.texture_RecyclerView, 3},
                {R.id.button_light, R.id.overlay_RecyclerView, 2}};
        for (int[] tab : tabs) {
            Bitmap before = shown();
            click(tab[0]);
            assertEquals(tab[2], effect.getCurrentControl());
            tapItem(tab[1], 1);
            assertFalse(shown().sameAs(before));
        }
        // Item 1 was tapped in each of the three lists, so the three indexes are expected to add
        // up to 3.
        assertEquals(3, effect.parameters.borderIndex + effect.parameters.textureIndex + effect.parameters.overlayIndex);
    }

    /**
     * Blue step across the stripe border on row 45, which is 60 (110 minus 50) in the unfiltered
     * picture.
     */
    static int edge(Bitmap b) {
        return Color.blue(b.getPixel(10, 45)) - Color.blue(b.getPixel(9, 45));
    }

    /**
     * Each of the nine buttons opens control 4 with its own adjustment index and its own label
     * text. Dragging to 90 percent and releasing must start a new apply task and change the
     * preview.
     */
    @Test
    public void eachAdjustmentShowsItsValueAndRendersOnRelease() {
        int[] buttons = {R.id.button_brightness, R.id.button_contrast, R.id.button_temperature, R.id.button_saturation,
                R.id.button_tint, R.id.button_sharpen, R.id.button_blur, R.id.button_highlights, R.id.button_shadows};
        SeekBar bar = art.getView().findViewById(R.id.seek_bar_adjustment);
        TextView label = art.getView().findViewById(R.id.lib_current_adjustmen_label);
        // Default parameters leave the preview identical to the input.
        assertTrue(shown().sameAs(picture()));
        for (int i = 0; i < buttons.length; i++) {
            // the bar moves from the last one's 90 to this one's neutral value
            click(buttons[i]);
            assertTrue(effect.parameters.currentAdjustment == i && effect.getCurrentControl() == 4);
            assertEquals(((TextView) art.getView().findViewById(buttons[i])).getText(), label.getText());
            // Sharpen (5) and blur (6) start at 0; all the others start at 50.
            assertEquals(i == 5 || i == 6 ? 0 : 50, bar.getProgress());
            Object task = effect.applyTask;
            Bitmap before = shown();
            drag(bar, 0.9f);
            assertTrue(bar.getProgress() >= 85);
            // A new applyTask object after release shows that a render was started.
            assertNotSame(task, effect.applyTask);
            assertFalse(shown().sameAs(before));
            // sharpen steepens the blue stripes' edge at x = 10
            if (i == 5) assertTrue(edge(shown()) > edge(before) + 20);
            // Ok confirms the value before the next adjustment opens.
            click(R.id.button_lib_ok);
        }
    }

    @Test
    public void autoSetsFromThePictureAndResetReturnsToNeutral() {
        // A flat, dark brownish picture. Auto-set is expected to raise brightness, saturation and
        // contrast above their neutral 50 and lower temperature below it.
        Bitmap dark = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        dark.eraseColor(Color.rgb(60, 55, 50));
        art.setInput(dark, new SquareArtState());
        idle();
        click(R.id.button_brightness);
        click(R.id.button_auto_set_parameters);
        EffectParameters p = effect.parameters;
        assertTrue(p.getBrightness() > 50 && p.saturationProgress > 50 && p.getContrast() > 50 && p.getTemperature() < 50);
        // The seek bar shows brightness, the adjustment opened just before auto-set.
        assertEquals(effect.parameters.getBrightness(), ((SeekBar) art.getView().findViewById(R.id.seek_bar_adjustment)).getProgress());
        Bitmap auto = shown();
        click(R.id.button_lib_ok);
        // Reset is expected to restore every default and make the preview equal the input again.
        click(R.id.button_filter_reset);
        assertFalse(effect.parameters.differsFrom(new EffectParameters()));
        assertTrue(shown().sameAs(dark));
        assertFalse(auto.sameAs(dark));
    }

    @Test
    public void cancelInsideTheControlsRestoresAndOkKeeps() {
        // The switcher shows child 0 while an adjustment's controls are open and child 1 once they
        // close.
        ViewSwitcher switcher = art.getView().findViewById(R.id.viewswitcher);
        SeekBar bar = art.getView().findViewById(R.id.seek_bar_adjustment);
        Bitmap plain = shown();
        click(R.id.button_brightness);
        assertEquals(0, switcher.getDisplayedChild());
        drag(bar, 0.8f);
        // Cancel drops the dragged value, restoring brightness 50 and the plain preview. Ok keeps
        // the value, which is above 70 after a drag to 80 percent.
        click(R.id.button_lib_cancel);
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(50, effect.parameters.getBrightness());
        assertTrue(shown().sameAs(plain));
        click(R.id.button_brightness);
        drag(bar, 0.8f);
        int kept = effect.parameters.getBrightness();
        click(R.id.button_lib_ok);
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(kept, effect.parameters.getBrightness());
        assertTrue(kept > 70);
        // the host's apply keeps and its cancel restores, as ok and cancel do
        click(R.id.button_brightness);
        drag(bar, 0.3f);
        int applied = effect.parameters.getBrightness();
        // onApply and onCancel are called as the host would call them, each after a drag that has
        // not been confirmed.
        effect.onApply();
        assertEquals(applied, effect.parameters.getBrightness());
        click(R.id.button_brightness);
        drag(bar, 0.8f);
        effect.onCancel();
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(applied, effect.parameters.getBrightness());
    }

    /**
     * Tapping the band, then apply, removes the tilt fragment (tag "my_tilt_fragment") and stores
     * LINEAR mode. After reopening, back closes it without changing the preview, and a further
     * back finds nothing to close and returns false.
     */
    @Test
    public void tiltShiftOpensAppliesAndLeavesOnBack() throws Exception {
        Bitmap plain = shown();
        click(R.id.button_tilt_shift);
        TiltShiftFragment tilt = (TiltShiftFragment) effect.getFragmentManager().findFragmentByTag("my_tilt_fragment");
        assertTrue(tilt.isVisible());
        tilt.getView().findViewById(R.id.tilt_band).performClick();
        tilt.getView().findViewById(R.id.tilt_apply).performClick();
        idle();
        assertFalse(tilt.isAdded());
        assertEquals(TiltParameters.Mode.LINEAR, effect.parameters.tiltParameters.mode);
        Bitmap tilted = shown();
        assertFalse(tilted.sameAs(plain));
        click(R.id.button_tilt_shift);
        tilt = (TiltShiftFragment) effect.getFragmentManager().findFragmentByTag("my_tilt_fragment");
        assertTrue(tilt.isVisible());
        assertTrue(art.handleBack());
        idle();
        assertFalse(tilt.isAdded());
        assertTrue(shown().sameAs(tilted));
        assertFalse(art.handleBack());
    }

    @Test
    public void squareArtApplyHandsOnAndReopensFromTheState() {
        // Slots for the result bitmap, the state and the cancel flag.
        final Object[] got = new Object[3];
        art.setListener(new SquareArtFragment.Listener() {
            public void onCancel() { got[2] = true; }
            public void onApply(Bitmap result, SquareArtState state) { got[0] = result; got[1] = state; }
        });
        click(R.id.button_fx);
        tapItem(R.id.filter_RecyclerView, 2);
        click(R.id.button_lib_ok);
        Bitmap rendered = shown();
        click(R.id.effect_button_apply);
        assertTrue(((Bitmap) got[0]).sameAs(rendered));
        SquareArtState state = (SquareArtState) got[1];
        assertEquals(2, state.parameters.filterIndex);
        click(R.id.effect_button_cancel);
        assertEquals(true, got[2]);
        // A fresh state resets the filter selection to 0. The returned state restores filter 2,
        // the same parameters and the same preview.
        art.setInput(picture(), new SquareArtState());
        idle();
        assertEquals(0, effect.filterAdapter.getSelectedIndex());
        art.setInput(picture(), state);
        idle();
        assertEquals(2, effect.filterAdapter.getSelectedIndex());
        assertFalse(effect.parameters.differsFrom(state.parameters));
        assertTrue(shown().sameAs(rendered));
    }

    /**
     * setBlur(40) is expected to give blurValue 0.4, and setShadows(20) to give shadowsValue -0.6,
     * which fits (20 - 50) / 50.
     */
    @Test
    public void parametersRoundTripThroughAParcel() {
        EffectParameters p = new EffectParameters();
        p.filterIndex = 5;
        p.setShadows(20);
        p.setBlur(40);
        TiltParameters t = p.tiltParameters;
        t.mode = TiltParameters.Mode.LINEAR;
        t.centerX = 0.3F; t.centerY = 0.7F; t.size = 0.25F; t.angle = 30;
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        EffectParameters back = EffectParameters.CREATOR.createFromParcel(parcel);
        assertFalse(back.differsFrom(p));
        assertEquals(0.4f, back.blurValue, 1e-6);
        assertEquals(-0.6f, back.shadowsValue, 1e-6);
        t = back.tiltParameters;
        // All tilt fields are compared as one string, built from the enum name and Float.toString.
        assertEquals("LINEAR 0.3 0.7 0.25 30.0", t.mode + " " + t.centerX + " " + t.centerY + " " + t.size + " " + t.angle);
    }

    @Test
    public void builtInFiltersDifferFromEachOther() {
        // initPaints runs first because applyFilter is called statically, with no fragment
        // created.
        EffectFragment.initPaints();
        Bitmap[] out = new Bitmap[34];
        // Each of indexes 0 to 33 is applied to a fresh picture and must differ from every earlier
        // result.
        for (int i = 0; i < 34; i++) {
            out[i] = picture();
            EffectFragment.applyFilter(i, out[i]);
            for (int j = 0; j < i; j++)
                assertFalse(i + " = " + j, out[i].sameAs(out[j]));
        }
    }
}
