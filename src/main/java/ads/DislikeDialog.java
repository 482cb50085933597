/*
 * Builds a plain vertical list of dislike reasons from the ad's DislikeInfo and reports the tapped
 * one through whichever listener the caller registered. All rows are built in the constructor, so
 * the listeners may be set afterwards. Each click closes the dialog first and then calls its
 * listener, and that call is skipped when no listener is set.
 */
package ads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;

/**
 * The app's own dislike dialog for an express ad: one row a reason, and the personalisation
 * prompt below them.
 */
public class DislikeDialog extends Dialog {
    /**
     * Null until setFilterWordListener runs; it is read when a row is tapped, not when the rows
     * are built.
     */
    private FilterWordListener filterWordListener;
    private PersonalizationListener personalizationListener;

    public interface FilterWordListener {
        void onFilterWordSelected(FilterWord filterWord);
    }

    public interface PersonalizationListener {
        void onPersonalizationPrompt(PersonalizationPrompt prompt);
    }

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // One row per filter word, in the order DislikeInfo returns them; each row's click handler
        // captures its own final loop variable.
        for (final FilterWord word : dislikeInfo.getFilterWords()) {
            rows.addView(row(context, word.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (filterWordListener != null) {
                        filterWordListener.onFilterWordSelected(word);
                    }
                }
            }));
        }
        // The prompt row goes after every reason row, and only when the ad supplies a prompt.
        final PersonalizationPrompt prompt = dislikeInfo.getPersonalizationPrompt();
        if (prompt != null) {
            rows.addView(row(context, prompt.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (personalizationListener != null) {
                        personalizationListener.onPersonalizationPrompt(prompt);
                    }
                }
            }));
        }
        setContentView(rows);
    }

    /**
     * Builds one tappable text row; the padding is in pixels and the size of 16 is in scaled
     * pixels, TextView's default unit.
     */
    private static TextView row(Context context, String text, View.OnClickListener listener) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(16);
        row.setPadding(40, 30, 40, 30);
        row.setOnClickListener(listener);
        return row;
    }

    /**
     * May be called before or after the dialog is shown; a later call replaces the earlier
     * listener.
     */
    public void setFilterWordListener(FilterWordListener listener) {
        filterWordListener = listener;
    }

    public void setPersonalizationListener(PersonalizationListener listener) {
        personalizationListener = listener;
    }
}
