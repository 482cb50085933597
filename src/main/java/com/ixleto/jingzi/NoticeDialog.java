/*
 * A ready-made ActionDialog with the notice title and message from string resources, and a single
 * confirm button that is passed no listener.
 */
package com.ixleto.jingzi;

import android.content.Context;

/**
 * <p>通知对话框</p>
 */

public class NoticeDialog extends ActionDialog {
    public NoticeDialog(Context ctx) {
        super(ctx);
        setMessage(ctx.getString(R.string.dialog_message_notice));
        setTitleText(ctx.getString(R.string.dialog_title_notice));
        setFirstButton(ctx.getString(R.string.dialog_btn_confirm), null);
    }
}
