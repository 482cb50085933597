/*
 * Assembles an alert dialog step by step. create inflates the layout and builds the Dialog, the
 * setters record text, listeners and has* flags, and show sets visibility from those flags before
 * displaying. create must come first because every setter reads views or the dialog that it
 * creates. Empty strings passed to the text setters are replaced by fixed placeholder text, and
 * both button listeners dismiss the dialog after running.
 */
package com.ixleto.jingzi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DialogBuilder {
    private Context context;
    private Display display;
    public EditText inputView;
    private Button negativeButton;
    private Button positiveButton;
    private ImageView iconView;
    private Dialog dialog;
    private TextView titleView, messageView;
    TextView privacyView, clauseView;
    ScrollView scrollView;
    private LinearLayout rootLayout;

    /**
     * Set by the text and button setters and read only by applyVisibility, so together they decide
     * what show reveals.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;
    /**
     * Set by applyBlueStyle; makes applyVisibility restyle the buttons after the button cases.
     */
    boolean fullWidth = false;
    /**
     * Package-private; create and applyVisibility both hide the input field while it is false.
     */
    boolean inputVisible = false;

    /**
     * 构造
     * @param context
     */
    public DialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * 创建
     */
    public DialogBuilder create() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_app_dialog, null);
        rootLayout = view.findViewById(R.id.lLayout_dialogMain);

        titleView = view.findViewById(R.id.tv_dialogTitle);
        titleView.setVisibility(View.GONE);

        messageView = view.findViewById(R.id.tv_dialogMsg);
        messageView.setVisibility(View.GONE);

        negativeButton = view.findViewById(R.id.bt_dialogCancel);
        negativeButton.setVisibility(View.GONE);

        positiveButton = view.findViewById(R.id.bt_dialogOk);
        positiveButton.setVisibility(View.GONE);

        iconView = view.findViewById(R.id.iv_dialogIcon);
        iconView.setVisibility(View.GONE);

        scrollView = view.findViewById(R.id.sView_content);
        inputView = view.findViewById(R.id.dialogEditText);
        // Only the false case is handled here; applyVisibility sets both cases at show time.
        if (!inputVisible) {
            inputView.setVisibility(View.GONE);
        }

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // The dialog body is 85% of the default display width, truncated to an int; a
        // 1080-pixel-wide display gives 918.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

        privacyView=view.findViewById(R.id.dialogPrivacy);
        privacyView.setLinksClickable(true);
        privacyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //快速点击检测
                if (AppUtils.isRapidClick()) {
                    return;
                }

                // Runs only when AppUtils.isRapidClick returned false.
                AppUtils.openPolicyPage(context);
            }
        });

        clauseView=view.findViewById(R.id.dialogClause);
        clauseView.setLinksClickable(true);
        clauseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //快速点击检测
                if (AppUtils.isRapidClick()) {
                    return;
                }

                // Starts the clause activity from the builder's context without dismissing the
                // dialog.
                Intent intent=new Intent(context,UserClauseYZActivity.class);
                context.startActivity(intent);
            }
        });

        return this;
    }

    /**
     * 显示或隐藏父视图
     */
    private void applyVisibility() {
        // With neither title nor message set, a default title is shown so the dialog is never
        // blank.
        if (!hasTitle && !hasMessage) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        // With no button configured, a single OK button appears whose only action is dismissing
        // the dialog.
        if (!hasPositive && !hasNegative) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.btn_dialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // The icon view is revealed only in the two-button layout.
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.btn_dialog_right_selector);

            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.btn_dialog_left_selector);
            iconView.setVisibility(View.VISIBLE);
        }

        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.btn_dialog_single_selector);
        }

        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.btn_dialog_single_selector);
        }

        // Runs after the button cases, so in full-width mode the positive button ends with the
        // single-button background even beside a negative button.
        if (fullWidth) {
            positiveButton.setBackgroundResource(R.drawable.btn_dialog_single_selector);
            positiveButton.setTypeface(Typeface.DEFAULT);
            negativeButton.setTypeface(Typeface.DEFAULT);
            positiveButton.setTextSize(16);
            negativeButton.setTextSize(16);
        }

        if (!inputVisible) {
            inputView.setVisibility(View.GONE);
        } else {
            inputView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否允许返回
     * @param cancel
     * @return
     */
    public DialogBuilder setCancelable(boolean cancel) {
        // Requires create first; dialog is null until then.
        dialog.setCancelable(cancel);
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 信息
     * @param msg
     * @return
     */
    public DialogBuilder setMessage(String msg) {
        hasMessage = true;
        // Only the empty string gets the placeholder; null goes straight to setText.
        if ("".equals(msg)) {
            messageView.setText("内容");
        } else {
            messageView.setText(msg);
        }
        return this;
    }

    /**
     * 事件
     *
     * @param text
     * @param listener
     * @return
     */
    public DialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegative = true;
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        // The caller's listener runs before dismiss and must not be null, since it is called
        // without a check.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * 内容区铺满宽度，确定按钮改为蓝色
     * @return
     */
    public DialogBuilder applyBlueStyle(){
        // Copies the scroll view's current params so only width and height change, then stretches
        // it to the parent's width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrollView.getLayoutParams());
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        scrollView.setLayoutParams(params);
        // This color survives show, because applyVisibility changes only the buttons' background,
        // typeface and size.
        positiveButton.setTextColor(Color.parseColor("#6495ED"));
        fullWidth = true;
        return this;
    }

    /**
     * 事件
     *
     * @param text
     * @param listener
     * @return
     */
    public DialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositive = true;

        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * 隐藏协议链接
     * @return
     */
    public DialogBuilder setLinksVisible(boolean visible){
        // Only hiding is handled: passing true leaves the links as they are.
        if(!visible) {
            privacyView.setVisibility(View.GONE);
            clauseView.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * 标题
     * @param title
     * @return
     */
    public DialogBuilder setTitle(String title) {
        hasTitle = true;
        if ("".equals(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * Visibility is resolved here rather than in the setters, so the order of setter calls does
     * not matter.
     */
    public void show() {
        applyVisibility();
        dialog.show();
    }

}
