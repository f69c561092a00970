/*
 * Runs the cut-eraser control panel, which holds size and hardness seek bars, undo and redo
 * buttons, and eraser, redraw and zoom tool buttons. User actions go to an EraserPresenter, and
 * undo and redo clicks go to a CutHistoryListener. The presenter updates the panel through the
 * CutEraserView and CutControlsView methods, which enable undo and redo and move the seek bars. A
 * presenter must be set before onCreateView runs, because view setup selects the eraser and that
 * calls the presenter. While the view exists, a local broadcast receiver listens for a toggle that
 * swaps which tool the eraser and redraw buttons pick.
 */
package app.blur;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nature.photo.editor.effects.R;
import com.bramerel.collage.musically.grid.cut.CutControlsView;
import com.bramerel.collage.musically.grid.cut.CutEraserView;
import com.bramerel.collage.musically.grid.cut.CutHistoryListener;

public class CutEraserFragment extends Fragment implements CutEraserView, CutControlsView {

    View rootView;
    SeekBar sizeSeekBar;
    SeekBar hardnessSeekBar;

    TextView sizeText;
    TextView hardnessText;
    ImageView undoButton;
    ImageView redoButton;

    LinearLayout eraserLayout;
    LinearLayout redrawLayout;
    LinearLayout zoomLayout;
    ImageButton eraserButton;
    ImageButton redrawButton;
    ImageButton zoomButton;

    /**
     * Starting seek bar values read in onCreate; both stay 0 when the fragment has no arguments.
     */
    int initialSize;
    int initialHardness;
    /**
     * Receives tool and brush changes; it must be non-null before any tool button or seek bar is
     * touched, since those handlers call it directly.
     */
    EraserPresenter presenter;
    /**
     * Optional; undo and redo clicks are ignored while it is null.
     */
    CutHistoryListener listener;
    private ToggleReceiver toggleReceiver;
    /**
     * Captured in onCreate so the same context registers and unregisters the receiver with
     * LocalBroadcastManager.
     */
    private FragmentActivity activity;


    /**
     * Packs the starting size and hardness under the keys "size" and "hardness", which onCreate
     * reads back; fragment arguments are kept when the system re-creates the fragment.
     */
    public static CutEraserFragment newInstance(int initialSize, int initialHardness) {
        CutEraserFragment fragment = new CutEraserFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("size", initialSize);
        arguments.putInt("hardness", initialHardness);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt yields 0 for a missing key, so a fragment built without newInstance starts
            // both bars at 0.
            initialSize = getArguments().getInt("size");
            initialHardness = getArguments().getInt("hardness");
        }
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cut_eraser_fragment, container, false);

        hardnessText = rootView.findViewById(R.id.tvHardnessCount);
        sizeText = rootView.findViewById(R.id.tvSizeCount);
        sizeSeekBar = rootView.findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = rootView.findViewById(R.id.seekbar_hardness_cut);

        // Progress is set before setupSeekBarListeners attaches listeners, so these starting
        // values reach no presenter; for the same reason the labels are filled in by hand below.
        sizeSeekBar.setProgress(initialSize);
        hardnessSeekBar.setProgress(initialHardness);

        sizeText.setText(String.valueOf(initialSize));
        hardnessText.setText(String.valueOf(initialHardness));

        undoButton = rootView.findViewById(R.id.btn_eraser_undo_cut);
        redoButton = rootView.findViewById(R.id.btn_eraser_redo_cut);

        eraserLayout = rootView.findViewById(R.id.layout_eraser);
        redrawLayout = rootView.findViewById(R.id.layout_redraw);
        zoomLayout = rootView.findViewById(R.id.layout_zoom);
        zoomButton = rootView.findViewById(R.id.btn_zoom_cut);
        eraserButton = rootView.findViewById(R.id.btn_eraser_cut);
        redrawButton = rootView.findViewById(R.id.btn_redraw_cut);

        // Starts with the eraser highlighted; this runs clearToolSelection, which calls the
        // presenter, so the presenter is needed this early.
        selectEraser();

        // Undo and redo start disabled until the presenter reports history through setUndoEnabled
        // and setRedoEnabled.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CutHistoryListener listener = CutEraserFragment.this.listener;
                if (listener != null) {
                    listener.undo();
                }
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CutHistoryListener listener = CutEraserFragment.this.listener;
                if (listener != null) {
                    listener.redo();
                }
            }
        });

        // Attaches a presenter that was set before the view existed again, so its later calls
        // reach live widgets; earlier calls to the setters were dropped by their null checks.
        if (presenter != null) {
            presenter.attachView(this);
        }

        // Each tool's layout row and its button pick the same tool, so either is a tap target;
        // swapButtonActions later rebinds only the buttons, not the rows.
        eraserLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                presenter.useEraser();
                selectEraser();
            }
        });
        redrawLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                presenter.useRedraw();
                selectRedraw();
            }
        });
        eraserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                presenter.useEraser();
                selectEraser();
            }
        });
        redrawButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                presenter.useRedraw();
                selectRedraw();
            }
        });
        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectZoom();
            }
        });
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectZoom();
            }
        });

        setupSeekBarListeners();
        registerToggleReceiver();
        return rootView;
    }

    private void setupSeekBarListeners() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires on every change, including setSizeProgress calls from the presenter, so the
            // label and the presenter value follow the bar; the value is committed only when a
            // user drag ends.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeText.setText(String.valueOf(progress));
                presenter.setSize(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.commitSize();
            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessText.setText(String.valueOf(progress));
                presenter.setHardness(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.commitHardness();
            }
        });
    }

    /**
     * Listens only for the "toggle-broadcastintent" action on LocalBroadcastManager, which
     * delivers within this process only.
     */
    private void registerToggleReceiver() {
        toggleReceiver = new ToggleReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("toggle-broadcastintent");
        LocalBroadcastManager.getInstance(activity).registerReceiver(toggleReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Each view creation registers a new receiver in toggleReceiver; it is removed with that
        // view.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(toggleReceiver);
        super.onDestroyView();
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        // The null checks let the presenter call these before onCreateView has bound the widgets,
        // for example from attachView in setPresenter; such calls are dropped, not queued.
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        if (redoButton != null) {
            redoButton.setEnabled(enabled);
        }
    }

    @Override
    public void setSizeProgress(int progress) {
        if (sizeSeekBar != null) {
            sizeSeekBar.setProgress(progress);
        }
    }

    @Override
    public void setHardnessProgress(int progress) {
        if (hardnessSeekBar != null) {
            hardnessSeekBar.setProgress(progress);
        }
    }

    /**
     * Attaches at once, so the presenter may call back before any view exists; onCreateView
     * attaches it again once the widgets are bound.
     */
    public void setPresenter(EraserPresenter presenter) {
        this.presenter = presenter;
        presenter.attachView(this);
    }

    public void setListener(CutHistoryListener listener) {
        this.listener = listener;
    }

    public void selectEraser() {
        clearToolSelection();
        eraserButton.setSelected(true);
    }

    public void selectRedraw() {
        clearToolSelection();
        redrawButton.setSelected(true);
    }

    /**
     * Clears all three highlights and re-enables tools; selectZoom runs this first and then
     * disables tools, so the order of those calls matters.
     */
    public void clearToolSelection() {
        redrawButton.setSelected(false);
        eraserButton.setSelected(false);
        zoomButton.setSelected(false);
        presenter.setToolsEnabled(true);
    }

    /**
     * Zoom mode disables the drawing tools and both history buttons; they stay disabled until the
     * presenter calls setUndoEnabled or setRedoEnabled again.
     */
    public void selectZoom() {
        clearToolSelection();
        zoomButton.setSelected(true);
        presenter.setToolsEnabled(false);
        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    /**
     * With swap true, eraserButton selects redraw and redrawButton selects eraser; with false,
     * each button picks its own tool again. Each branch sets one button directly and leaves the
     * other to the shared call at the end. The highlight follows the chosen tool, so tapping
     * eraserButton while swapped highlights redrawButton.
     */
    public void swapButtonActions(boolean swap) {
        ImageButton imageButton;
        View.OnClickListener onClickListener;
        if (swap) { //swap eraser and redraw button
            redrawButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    presenter.useEraser();
                    selectEraser();
                }
            });

            imageButton = eraserButton;
            onClickListener = new View.OnClickListener() {
                public void onClick(View view) {
                    presenter.useRedraw();
                    selectRedraw();
                }
            };
        } else { //swap back
            eraserButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    presenter.useEraser();
                    selectEraser();
                }
            });

            imageButton = redrawButton;
            onClickListener = new View.OnClickListener() {
                public void onClick(View view) {
                    presenter.useRedraw();
                    selectRedraw();
                }
            };
        }
        imageButton.setOnClickListener(onClickListener);
    }

    @Override
    public void resetPanel() {

    }

    // Swaps the eraser and redraw button actions when the toggle broadcast arrives
    class ToggleReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // A missing "isToggle" extra counts as false, which restores the normal button
            // mapping.
            if (intent.getAction().equals("toggle-broadcastintent")) {
                swapButtonActions(intent.getBooleanExtra("isToggle", false));
            }
        }
    }

    /**
     * setSize and setHardness receive every seek bar move, while commitSize and commitHardness
     * come once when a drag ends; setToolsEnabled gets true for eraser or redraw and false for
     * zoom.
     */
    public interface EraserPresenter {
        void attachView(CutEraserView view);

        void commitHardness();

        void commitSize();

        void setHardness(int hardness);

        void setSize(int size);

        void setToolsEnabled(boolean enabled);

        void useEraser();

        void useRedraw();
    }
}
