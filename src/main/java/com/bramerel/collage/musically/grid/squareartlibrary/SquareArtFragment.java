package com.bramerel.collage.musically.grid.squareartlibrary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nature.photo.editor.effects.R;

/**
 * The effect screen over a preview of the picture: apply hands the rendered picture and its
 * parameters to the listener, cancel leaves it unchanged.
 */
public class SquareArtFragment extends Fragment {
    private static final String EFFECT_TAG = "effect_fragment";

    public interface Listener {
        void onCancel();

        void onApply(Bitmap result, SquareArtState state);
    }

    private Listener listener;
    private Bitmap input;
    private boolean inputPending;
    private SquareArtState state = new SquareArtState();
    private Bitmap result;
    private ImageView preview;
    EffectFragment effectFragment;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the picture and sets the effect screen to the state's parameters, now or once the
     * screen is set up.
     */
    public void setInput(Bitmap bitmap, SquareArtState state) {
        input = bitmap;
        this.state = new SquareArtState(state);
        inputPending = true;
        showInput();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.effect_fragment_square_art, container, false);
        preview = view.findViewById(R.id.effect_preview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        effectFragment = (EffectFragment) getChildFragmentManager().findFragmentByTag(EFFECT_TAG);
        if (effectFragment == null) {
            effectFragment = new EffectFragment();
            getChildFragmentManager().beginTransaction().add(R.id.effect_fragment_container, effectFragment, EFFECT_TAG).commitNow();
        }
        effectFragment.setResultListener(new EffectFragment.ResultListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                result = bitmap;
                preview.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        showInput();
    }

    private void showInput() {
        // The effect screen has its parameters once its own setup is done.
        if (!inputPending || input == null || effectFragment == null || effectFragment.parameters == null) {
            return;
        }
        inputPending = false;
        result = null;
        preview.setImageBitmap(input);
        effectFragment.resetPreview(input);
        effectFragment.setParameters(state.parameters);
    }

    /**
     * Takes the clicks of this screen's buttons and the effect screen's.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.effect_button_apply) {
            state = new SquareArtState();
            state.parameters.copyFrom(effectFragment.parameters);
            // The effect screen draws its next render into the same bitmap, so a copy is handed on.
            Bitmap rendered = result != null ? result : input;
            if (listener != null) {
                listener.onApply(rendered.copy(Bitmap.Config.ARGB_8888, true), new SquareArtState(state));
            }
        } else if (id == R.id.effect_button_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (effectFragment != null) {
            effectFragment.onButtonClick(id);
        }
    }

    public boolean handleBack() {
        return effectFragment != null && effectFragment.handleBack();
    }
}
