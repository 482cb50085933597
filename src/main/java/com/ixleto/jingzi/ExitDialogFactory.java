/*
 * Builds a ConfirmDialog carrying the camera-missing message, passing the caller's two listeners
 * through unchanged.
 */
package com.ixleto.jingzi;

/**
 * The dialog the camera screen shows when the camera cannot be used; both answers leave.
 */
public class ExitDialogFactory {

    public static ConfirmDialog create(ConfirmDialog.ConfirmListener confirmListener, ConfirmDialog.CancelListener cancelListener) {
        return ConfirmDialog.create(R.string.camera_error_not_exist, confirmListener, cancelListener);
    }
}
