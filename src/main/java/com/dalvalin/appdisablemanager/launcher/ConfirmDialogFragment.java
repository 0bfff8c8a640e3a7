/*
 * Builds a two-button alert dialog. The confirm button goes through ConfirmClickListener to the
 * host's openRateApp, and cancel goes through CancelClickListener to doNothing. Both listeners
 * cast the host activity when clicked, so the host must be a LauncherActivity.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import com.dalvalin.appdisablemanager.R;

public class ConfirmDialogFragment extends DialogFragment {
	public static ConfirmDialogFragment newInstance() {
		ConfirmDialogFragment frag = new ConfirmDialogFragment();
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.confirm_dialog_title)
		.setMessage(R.string.confirm_dialog_message)
		.setPositiveButton(R.string.confirm_yes, new ConfirmClickListener(this))
    	.setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
		.create();
	}
}
