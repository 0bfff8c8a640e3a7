/*
 * Ends LauncherActivity's first-start wait. On refresh it unregisters itself, destroys the
 * manager, dismisses the progress dialog and clears the dialog field.
 */
package com.dalvalin.appdisablemanager.launcher;

import com.dalvalin.appdisablemanager.main.DataRefreshListener;

class TutorialDismissListener implements DataRefreshListener {
    final LauncherActivity activity;

    TutorialDismissListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void refresh() {

        activity.tutorial.removeListener(activity.tutorialListener);
        activity.tutorial.onDestroy();
        // The state is resumed here only if the dialog is still resumed. Otherwise
        // dismissAllowingStateLoss avoids the error of dismissing after state was saved, and
        // onResume later resumes the state because dialog is null.
        if (activity.dialog.isResumed()) {
            activity.state.resume();
            activity.dialog.dismiss();
        } else {
            activity.dialog.dismissAllowingStateLoss();
        }
        activity.dialog = null;

    }
}
