/*
 * Shows a full-screen translucent progress dialog that later switches to a success or timeout
 * result, closes on a timer, and reports the outcome to a ToastListener. The state field drives
 * it: 2 (initial) shows the progress bar, showSuccess sets 0, showTimed sets 1, and cancel sets 3.
 * The dismiss listener maps 0, 1 and 3 to onSuccess, onTimeout and onCancel. Views exist only
 * after onCreate, so updateViews waits for contentReady and onCreate draws whatever state was set
 * before.
 */
package com.ixleto.jingzi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ToastDialog  extends Dialog {
    private ToastListener listener;
    private Timer timer;
    private int durationMs;
    private int titleRes;
    private int messageRes;
    private TextView titleView;
    private ImageView iconView;
    private boolean contentReady = false;
    /**
     * Starts at 2, the in-progress state, the only one that cancel, touches and the back key act
     * on.
     */
    private int state = 2;
    private ActionDialog confirmDialog;
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * When true, touches and the back key in state 2 open a confirmation dialog; showToast sets it
     * false.
     */
    private boolean showConfirmOnTouch;

    protected ToastDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    private void setupListeners() {
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Forwards cancel events to cancel(), which acts only in state 2.
                ToastDialog.this.cancel();
            }
        });

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Stopping the timer first keeps a pending task from calling dismiss again.
                if(timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }

                if(listener != null) {
                    // State 2 reports nothing, so a dismiss while still in progress, without
                    // cancel, is silent to the listener.
                    switch(state) {
                        case 0: {
                            listener.onSuccess();
                            break;
                        }

                        case 1: {
                            listener.onTimeout();
                            break;
                        }

                        case 3: {
                            listener.onCancel();
                        }
                    }
                }
            }
        });
    }

    private void setContentRes(int titleRes, int messageRes) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    public static ToastDialog showToast(Context context, int titleRes, int messageRes) {
        ToastDialog dialog = new ToastDialog(context);
        dialog.showConfirmOnTouch = false;
        dialog.setContentRes(titleRes, messageRes);
        dialog.durationMs = 2000;
        dialog.show();

        return dialog;
    }

    private void showConfirmDialog() {
        // Builds a new confirmation only when none is showing, so repeated touches do not stack
        // dialogs. Its first button cancels this dialog; the second has a null callback and just
        // closes the confirmation.
        if(this.confirmDialog == null || !this.confirmDialog.isShowing()) {
            this.confirmDialog = new ActionDialog(this.getContext()).setTitleRes(2131558466).setFirstButtonRes(2131558471, new ActionDialog.ActionCallback() {
                @Override
                public void onClick() {
                    ToastDialog.this.cancel();
                }
            }).setSecondButtonRes(2131558469, null);
            this.confirmDialog.show();
        }
    }

    private void updateViews() {
        // Before onCreate the views are null, so this returns and onCreate calls it again once
        // they exist.
        if(!this.contentReady) {
            return;
        }

        switch(this.state) {
            case 0: {
                this.progressBar.setVisibility(View.GONE);
                this.iconView.setVisibility(View.VISIBLE);
                this.iconView.setBackgroundResource(2131099831);
                break;
            }

            case 1: {
                this.progressBar.setVisibility(View.GONE);
                this.iconView.setVisibility(View.VISIBLE);
                this.iconView.setBackgroundResource(2131099830);
                break;
            }

            case 2: {
                this.progressBar.setVisibility(View.VISIBLE);
                this.iconView.setVisibility(View.GONE);
            }
        }

        // Resource id 0 hides the text; a title id that fails to resolve is logged and also hides
        // the title, while the message id is set without a guard.
        if(this.titleRes == 0) {
            this.titleView.setVisibility(View.GONE);
        }
        else {
            this.titleView.setVisibility(View.VISIBLE);
            try {
                this.titleView.setText(this.titleRes);
            }
            catch(Exception e) {
                e.printStackTrace();
                this.titleView.setVisibility(View.GONE);
            }
        }

        if(this.messageRes == 0) {
            this.messageView.setVisibility(View.GONE);
        }
        else {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(this.messageRes);
        }
    }

    @Override
    public void cancel() {
        // Only the in-progress state can be cancelled; once a result is shown the dialog waits for
        // its timer instead.
        if(this.state == 2) {
            this.state = 3;
            this.dismiss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(this.showConfirmOnTouch && this.state == 2) {
            this.showConfirmDialog();
        }

        // Returning true consumes every touch, so the dialog's own views never receive one.
        return true;
    }

    public void showTimed(int titleRes, int messageRes) {
        showResult(1, titleRes, messageRes);
    }

    /**
     * Switches to success state and dismisses as showTimed does.
     */
    public void showSuccess(int titleRes, int messageRes) {
        showResult(0, titleRes, messageRes);
    }

    private void showResult(int state, int titleRes, int messageRes) {
        this.state = state;
        this.setContentRes(titleRes, messageRes);
        this.updateViews();

        // Each call starts a new Timer; after durationMs (2000 from showToast) its task calls
        // dismiss, which fires the dismiss listener with the state set here.
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ToastDialog.this.dismiss();
            }
        }, this.durationMs);
    }

    public void setListener(ToastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131296312);
        this.titleView = findViewById(R.id.title);
        this.messageView = findViewById(R.id.text);
        this.iconView = findViewById(R.id.image);
        this.progressBar = findViewById(2131165369);
        // contentReady is set before updateViews so a state set by an earlier showResult is drawn
        // now.
        this.contentReady = true;
        this.updateViews();
        this.setCanceledOnTouchOutside(false);
        this.setupListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves the key to default handling.
        if(this.showConfirmOnTouch && this.state == 2 && keyCode == KeyEvent.KEYCODE_BACK) {
            this.showConfirmDialog();
        }

        return false;
    }

    public interface ToastListener {
        void onSuccess();

        void onTimeout();

        void onCancel();
    }
}
