/*
 * Base view for decorations placed on a canvas. Its hook methods are empty or return fixed values,
 * left for subclasses to replace. The class itself supplies only a delete-confirmation dialog and
 * storage for a touch-up listener.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.nature.photo.editor.effects.R;

public class DecorateView extends View {
	
	public interface OnDecorateViewTouchUpListener {
		void onTouchUp(DecorateData data);
	}
	
	/**
	 * Set through setOnDecorateViewTouchUp; nothing in this class calls it.
	 */
	protected OnDecorateViewTouchUpListener touchUpListener;
	
	public DecorateView(Context context) {
		super(context);
	}

	public float getTouchOffset(float x, float y) {
		return -2;
	}
	
	public void onRemoved() {
		
	}
	
	public void setMatrix(Transform matrix) {
		
	}
	
	public boolean isEditable() {
		return false;
	}
	
	public void setDecorateViewSelected(boolean selected) {
		
	}

	public boolean hitTest(float x, float y) {
		return false;
	}
	
	public DecorateData getData() {
		return null;
	}
	
	class CancelClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			
		}
	}
	
	/**
	 * The confirm button detaches the given view from its parent and then calls onRemoved; if the
	 * view has no parent, neither step runs. Cancel closes the dialog with no other effect.
	 */
	public void showDeleteConfirm(Context context, final View view) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder
				.setMessage(R.string.collage_lib_delete_message)
				.setCancelable(true)
				.setPositiveButton(context.getString(R.string.positive_dialog_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ViewGroup parent = ((ViewGroup) view.getParent());
								if (parent != null) {
									parent.removeView(view);
									onRemoved();
								}
							}
						})
				.setNegativeButton(context.getString(R.string.negative_dialog_button), new CancelClickListener());

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void setOnDecorateViewTouchUp(
			OnDecorateViewTouchUpListener onDecorateViewTouchUpListener) {
		touchUpListener = onDecorateViewTouchUpListener;
	}

}
