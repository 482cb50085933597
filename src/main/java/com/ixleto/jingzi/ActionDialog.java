/*
 * Builds a dialog with a title, a message and buttons, each hidden until a setter fills it in. The
 * constructor inflates the layout and registers the dialog as click listener on all three buttons.
 * The setters set text and store callbacks, then return the dialog so calls can be chained.
 * onClick runs the matching callback and then dismisses. The setters only touch views found in the
 * constructor, so they can be called in any order before show.
 */
package com.ixleto.jingzi;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActionDialog extends Dialog implements View.OnClickListener {
    protected TextView titleView;
    protected Button firstButton;
    protected Button secondButton;
    protected Button thirdButton;
    protected ActionCallback firstCallback;
    protected ActionCallback secondCallback;
    protected ActionCallback thirdCallback;
    protected Context context;
    protected TextView messageView;

    public ActionDialog(Context context) {
        super(context, R.style.dialog_with_scale);

        this.context = context;
        setContentView(R.layout.basic_alert_dialog);
        titleView = findViewById(R.id.dialog_title);

        firstButton = findViewById(R.id.dialog_button1);
        secondButton = findViewById(R.id.dialog_button2);
        thirdButton = findViewById(R.id.dialog_button3);

        messageView = findViewById(R.id.dialog_message);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);

        // Every part starts hidden, so the dialog shows only what the setters turn on.
        firstButton.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
        thirdButton.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    public ActionDialog setTitleRes(int titleRes) {
         // Resolves the string resource through the constructor's context, then takes the same
         // path as setTitleText.
         return setTitleText(context.getString(titleRes));
    }

    public ActionDialog setTitleText(String value) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(value);
        return this;
    }

    public ActionDialog setSecondButtonRes(int res, ActionCallback callback) {
        return setSecondButton(context.getString(res), callback);
    }

    public ActionDialog setSecondButton(String text, ActionCallback callback) {
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setText(text);
        // A null callback is stored as is; onClick then only dismisses the dialog.
        this.secondCallback = callback;
        return this;
    }

    public ActionDialog setFirstButtonRes(int res, ActionCallback callback) {
        return setFirstButton(context.getString(res), callback);
    }

    public ActionDialog setFirstButton(String text, ActionCallback callback) {
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setText(text);
        this.firstCallback = callback;
        return this;
    }

    public ActionDialog setMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        return this;
    }

    @Override
    public void onClick(View v) {
        // 防止快速点击问题
        if (ClickGuard.tryEnter()) {
            return;
        }

        // Reached only when ClickGuard.tryEnter returned false. A recognized button runs its
        // callback, if any, and falls through to dismiss; a view with any other id returns without
        // dismissing.
        switch (v.getId()) {
            case R.id.dialog_button1:
                if (firstCallback != null) {
                    firstCallback.onClick();
                }
                break;
            case R.id.dialog_button2:
                if (secondCallback != null) {
                    secondCallback.onClick();
                }
                break;
            case R.id.dialog_button3:
                if (thirdCallback != null) {
                    thirdCallback.onClick();
                }
                break;
            default:
               return;
        }

        // Dismissal comes after the callback, so a callback that opens another dialog or reads
        // this one's views runs while this dialog is still showing.
        dismiss();
    }

    public interface ActionCallback {
        void onClick();
    }
}
