/*
 * Drives a CropView for a bitmap supplied from outside. onCreateView only inflates the layout;
 * onStart builds the CropView, finds the mode buttons and starts in mode 0. Every button shares
 * one CropClickListener that passes the view to myClickHandler. That handler either changes the
 * CropView mode and highlights the button, or reports apply or cancel.
 */
package app.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nature.photo.editor.effects.R;

/**
 * Crop screen with eleven mode buttons plus ok, apply and cancel. It reports the crop rectangle or
 * a cancel to the CropListener, so setCropListener and setBitmap must be called before the view is
 * built in onStart().
 */
public class CropEditorFragment extends Fragment {

    /**
     * Created in onStart; its left, top, right and bottom positions are what onApply reports.
     */
    CropView cropView;
    String imagePath;
    Context context;
    Button buttons[];
    Bitmap cropBitmap;
    CropListener cropListener;
    /**
     * Starts false and is set in onStart(), so notifyCancel and notifyApply only reach the listener once
     * cropView exists.
     */
    boolean active = false;
    /**
     * One instance serves every button, including ok, apply and cancel.
     */
    View.OnClickListener clickListener = new CropClickListener();

    private void notifyCancel() {
        if (active)
            cropListener.onCancel();
    }

    private void notifyApply() {
        if (active)
            cropListener.onApply(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
    }

    @Override
    public void onStart() {
        super.onStart();
        imagePath = null;
        active = true;
        // The view gets the full display size in pixels, not the container's size, together with
        // cropBitmap.
        cropView = new CropView(context, imagePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, cropBitmap, 1);
        RelativeLayout layout = getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.addView(cropView, params);
        buttons = new Button[11];
        buttons[0] = getView().findViewById(R.id.button1);
        buttons[1] = getView().findViewById(R.id.button2);
        buttons[2] = getView().findViewById(R.id.button3);
        buttons[3] = getView().findViewById(R.id.button4);
        buttons[4] = getView().findViewById(R.id.button5);
        buttons[5] = getView().findViewById(R.id.button6);
        buttons[6] = getView().findViewById(R.id.button7);
        buttons[7] = getView().findViewById(R.id.button8);
        buttons[8] = getView().findViewById(R.id.button9);
        buttons[9] = getView().findViewById(R.id.button10);
        buttons[10] = getView().findViewById(R.id.button11);
        for (Button button : buttons) {
            button.setOnClickListener(clickListener);
        }
        getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);
        // Starts with the first button highlighted, matching mode 0.
        selectButton(0);
        cropView.setMode(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance across configuration changes, so cropBitmap and cropListener, which
        // are set from outside, survive them.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_crop_editor, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity serves as the context when the CropView is built.
        context = getActivity();
    }

    public void setBitmap(Bitmap bitmap) {
        cropBitmap = bitmap;
    }

    public void setCropListener(CropListener listener) {
        this.cropListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Notifies the listener that cropping was cancelled, without checking whether it is active.
     */
    public void cancelCrop() {
        cropListener.onCancel();
    }


    /**
     * Resets every button to the plain border and black text, then highlights the one at index,
     * which must be 0 to 10.
     */
    void selectButton(int index) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setBackgroundResource(R.drawable.crop_border);
            buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        buttons[index].setBackgroundResource(R.drawable.crop_border_selected);
        buttons[index].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    class CropClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myClickHandler(v);
        }
    }

    /**
     * Mode buttons map in order to modes 0 to 10; for example, button7 sets mode 6 and highlights
     * buttons[6]. Ok and apply both report the rectangle. Cancel and unknown ids return before the
     * highlight step.
     */
    public void myClickHandler(View view) {
        int selection;
        switch (view.getId()) {
            case R.id.button1:
                selection = 0;
                cropView.setMode(selection);
                break;
            case R.id.button2:
                selection = 1;
                cropView.setMode(selection);
                break;
            case R.id.button3:
                selection = 2;
                cropView.setMode(selection);
                break;
            case R.id.button4:
                selection = 3;
                cropView.setMode(selection);
                break;
            case R.id.button5:
                selection = 4;
                cropView.setMode(selection);
                break;
            case R.id.button6:
                selection = 5;
                cropView.setMode(selection);
                break;
            case R.id.button7:
                selection = 6;
                cropView.setMode(selection);
                break;
            case R.id.button8:
                selection = 7;
                cropView.setMode(selection);
                break;
            case R.id.button9:
                selection = 8;
                cropView.setMode(selection);
                break;
            case R.id.button10:
                selection = 9;
                cropView.setMode(selection);
                break;
            case R.id.button11:
                selection = 10;
                cropView.setMode(selection);
                break;
            case R.id.button_ok:
            case R.id.button_apply_action:
                notifyApply();
                return;
            case R.id.button_cancel_action:
                notifyCancel();
                return;
            default:
                return;
        }
        selectButton(selection);
    }

    /**
     * onApply gets the CropView's left, top, right and bottom positions at the moment of the
     * click.
     */
    public interface CropListener {
        void onApply(int leftPos, int topPos, int rightPos, int bottomPos);

        void onCancel();
    }
}
