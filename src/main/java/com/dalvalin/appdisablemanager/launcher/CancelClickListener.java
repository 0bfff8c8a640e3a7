/*
 * Negative-button handler for ConfirmDialogFragment: it looks up the dialog's host activity at
 * click time, casts it to LauncherActivity and calls doNothing.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ConfirmDialogFragment dialog;

	CancelClickListener(ConfirmDialogFragment dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		LauncherActivity activity = (LauncherActivity) this.dialog.getActivity();
		activity.doNothing();
	}
}
