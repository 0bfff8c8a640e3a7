/*
 * Positive-button handler for ConfirmDialogFragment: it looks up the dialog's host activity at
 * click time, casts it to LauncherActivity and calls openRateApp.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ConfirmDialogFragment dialog;

	ConfirmClickListener(ConfirmDialogFragment dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		LauncherActivity activity = (LauncherActivity) this.dialog.getActivity();
		activity.openRateApp();
	}
}
