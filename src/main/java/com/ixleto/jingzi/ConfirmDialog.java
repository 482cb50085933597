/*
 * Shows a message with one confirm button as a DialogFragment, and sends the confirm tap and the
 * back cancel to two listeners handed in through create. The message and listeners are plain
 * fields set by create, and neither listener is checked for null, so both must be set before the
 * dialog is shown.
 */
package com.ixleto.jingzi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A message with one confirm button; cancelling it (back) reports to the cancel listener.
 */
public class ConfirmDialog extends DialogFragment {
    private int messageRes;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    public static ConfirmDialog create(int messageRes, ConfirmListener confirmListener, CancelListener cancelListener) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.messageRes = messageRes;
        dialog.confirmListener = confirmListener;
        dialog.cancelListener = cancelListener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(messageRes)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button dismisses the dialog without going through onCancel, so only
                        // the confirm listener runs.
                        confirmListener.onConfirm();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelListener.onCancel();
    }
}
