/*
 * Blur strength panel: a seek bar that starts at 10, shows its progress in a text view and passes
 * every change to the BlurCountListener. setListener must be called before the bar first changes.
 */
package app.blur;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nature.photo.editor.effects.R;

public class BlurSeekFragment extends Fragment {

    SeekBar seekBar;
    TextView countText;
    BlurCountListener listener;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cut_blur_fragment, container, false);
        seekBar = rootView.findViewById(R.id.seekbar_blur_cut);
        countText = rootView.findViewById(R.id.tvBlurCount);
        countText.setText(String.valueOf(10));
        // The starting value is set before the change listener is attached, so no callback fires
        // for it.
        seekBar.setProgress(10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                countText.setText(String.valueOf(progress));
                // This fires for programmatic changes as well, because fromUser is not checked.
                listener.onBlurChanged(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return rootView;
    }

    public void setListener(BlurCountListener listener) {
        this.listener = listener;
    }

    public interface BlurCountListener {
        void onBlurChanged(int blurProgress);
    }

    public void setBlurLevel(int level) {

    }
}
