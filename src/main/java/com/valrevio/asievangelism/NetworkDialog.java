/*
 * Builds a plain alert with the no-network message and one OK button whose null listener just
 * dismisses it; it is a framework DialogFragment, not the support one.
 */
package com.valrevio.asievangelism;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells the user that there is no network connection.
 */
public class NetworkDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.no_network)
                .setPositiveButton(R.string.ok_button, null)
                .create();
    }
}
