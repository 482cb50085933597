/*
 * Collects feedback text and hands it to whichever mail app the user picks, with the app name in
 * the subject; the back button and a successful submit both finish the screen.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 意见反馈: the text is handed to a mail app, addressed to the contact named in the user clause.
 */
public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final EditText text = findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = text.getText().toString().trim();
                // Text that is empty after trimming keeps the user on the screen with a toast
                // instead of opening a chooser.
                if (content.isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle e-mail.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " 意见反馈");
                intent.putExtra(Intent.EXTRA_TEXT, content);
                startActivity(Intent.createChooser(intent, "意见反馈"));
                // Finishes right after starting the chooser, so the typed text is gone if the user
                // backs out of the mail app.
                finish();
            }
        });
    }
}
