/*
 * Sets one app's enabled state in the background to match its check box, and restores the box if
 * that fails. doInBackground reads the first holder's check box, asks DisableManager for the
 * opposite of the checked state and keeps the holder in params. onPostExecute on the UI thread
 * shows a toast and inverts the box on failure, then enables the box and clears params.
 */
package com.dalvalin.appdisablemanager.main;

import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dalvalin.appdisablemanager.DisableManager;
import com.dalvalin.appdisablemanager.R;

public class ToggleAppTask extends AsyncTask<AppViewHolder, Void, Boolean> {

    AppViewHolder params;
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(AppViewHolder... entries) {
        return toggleApp(entries);
    }
    
    protected Boolean toggleApp(AppViewHolder... args) {
        // Only args[0] is used, so callers must pass at least one holder.
        AppViewHolder holder = args[0];
        params = holder;
        CheckBox checkBox = holder.mCheckBox;
        AppEntry entry = holder.app;
        
        boolean checked = checkBox.isChecked();
        // The second argument is the inverse of the check box state. enabled is updated only when
        // the call succeeds.
        boolean result = DisableManager.getInstance(checkBox.getContext()).setPackageState(entry.info.packageName, !checked);
        if (result) {
            holder.app.enabled = (!checked);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    protected void handleResult(Boolean result) {
        if (params == null) {
            return;
        }
        CheckBox checkBox = params.mCheckBox;
        boolean checked = checkBox.isChecked();
        
        // On failure, revert the check box to its previous state.
        if (!result) {
            Toast.makeText(checkBox.getContext(), R.string.app_disable_fail, Toast.LENGTH_LONG).show();
            checkBox.setChecked(!checked);
        }
        
        checkBox.setEnabled(true);
        
        // Clearing params makes any further handleResult call return early.
        params = null;
        
        super.onPostExecute(result);
    }
}
