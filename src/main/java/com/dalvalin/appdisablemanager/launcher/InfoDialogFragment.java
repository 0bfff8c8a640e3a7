/*
 * Shows an informational alert dialog with a title and no buttons; its body is the info_dialog
 * layout, with the layout's text view filled from info_dialog_message.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dalvalin.appdisablemanager.R;

public class InfoDialogFragment extends DialogFragment
{
  public static InfoDialogFragment newInstance()
  {
    InfoDialogFragment frag = new InfoDialogFragment();
    return frag;
  }

  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Activity activity = getActivity();
    // Inflated with no parent because the AlertDialog gives the view its own container through
    // setView.
    LinearLayout ll = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.info_dialog, null);
    TextView tv = (TextView)ll.findViewById(R.id.info_dialog_text);
    tv.setText(R.string.info_dialog_message);
    return new AlertDialog.Builder(activity)
    .setView(ll)
    .setTitle(R.string.info_dialog_title)
    .create();
  }
}
