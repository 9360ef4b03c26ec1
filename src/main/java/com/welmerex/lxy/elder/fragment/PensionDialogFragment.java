/*
 * Builds a titleless loading dialog that shows a message taken from the fragment's arguments.
 * newInstance stores the message in the argument Bundle and onCreateDialog reads it back, so the
 * fragment has to be created through newInstance, or getArguments() is null.
 */
package com.welmerex.lxy.elder.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.TextView;

import com.welmerex.lxy.elder.R;

/**
 * Loading dialog as a fragment: the spinner and the message given to newInstance.
 */
public class PensionDialogFragment extends DialogFragment {

    private static final String KEY_MESSAGE = "message";

    public static PensionDialogFragment newInstance(String message) {
        PensionDialogFragment fragment = new PensionDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        // Unlike constructor fields, arguments are restored when the system recreates the
        // fragment, so the message survives a rotation.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        // A tap outside the dialog leaves it open.
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.loading_text)).setText(getArguments().getString(KEY_MESSAGE));
        return dialog;
    }
}
