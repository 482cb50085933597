/*
 * Shows the settings screen and reads or writes its choices through a PrefStore: the countdown
 * delay is picked from a single-choice dialog, and the sound flag is flipped by its toggle. The
 * grid toggle only reflects its stored flag and, when tapped, posts a tip asking for camera
 * permission. Other rows open the personalisation, feedback, privacy and user-clause screens. A
 * recommend row and its divider are hidden during a fixed date range.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class EmptySettingsActivity extends Activity{

    private ImageView backButton;
    private RelativeLayout delayLayout;
    private TextView delayText;
    private RelativeLayout feedbackLayout;
    private RelativeLayout personalizedLayout;
    private ImageView gridToggle;
    private ImageView soundToggle;
    private ContentResolver contentResolver;

    /**
     * Opened with the same store name that EmptyActivity uses.
     */
    private PrefStore prefStore = null;

    private void refreshSettings(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(2131296323);

        prefStore = new PrefStore(this, "lvjing");

        contentResolver = getContentResolver();

        refreshSettings();

        delayText = findViewById(2131165543);

        backButton = findViewById(2131165218);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Calendar.MONTH counts from 0, so each month value here is one less than the calendar
        // month number; the recommend row and its line are hidden only when today matches one of
        // the two checked ranges.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        boolean hideRecommend = false;
        if(year == 2023 && month == 10 && ( date >= 29 && date <= 30))
        {
            hideRecommend = true;
        }else if(year == 2023 && month == 11 && ( date >= 1 && date <= 1))
        {
            hideRecommend = true;
        }

        RelativeLayout recommendLayout = findViewById(2131165476);
        View recommendLine = findViewById(2131165477);
        if(hideRecommend){
            recommendLayout.setVisibility(View.GONE);
            recommendLine.setVisibility(View.GONE);
        }

        // The stored countdown size indexes this array, so it must lie in 0..5 or setText throws
        // ArrayIndexOutOfBoundsException; the same array supplies the dialog items, which keeps
        // labels and indices in step.
        final String  delays[]={"1s","2s","3s","4s","5s","6s"};
        delayText.setText(delays[prefStore.getCountdownSize()]);
        delayLayout = findViewById(2131165471);
        delayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored index preselects the current choice each time the dialog opens.
                AlertDialog dialog = new AlertDialog.Builder(EmptySettingsActivity.this).
                        setTitle("倒计时").
                        setNegativeButton("取消",null).
                        setSingleChoiceItems(
                                delays,
                                prefStore.getCountdownSize(),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which)
                                    {
                                        // Stores the zero-based choice. EmptyActivity adds 1 to it
                                        // when picking the timer icon.
                                        prefStore.setCountdownSize(which);
                                        // The label is refreshed at once, so the row shows the new
                                        // delay without the screen being reopened.
                                        delayText.setText(delays[which]);
                                        dialog.dismiss();
                                    }
                                }
                        ).create();
                dialog.show();
            }
        });

        gridToggle = findViewById(2131165511);
        // Background 2131099865 is used when the flag is false and 2131099866 when it is true, the
        // same pair the sound toggle uses.
        if(!prefStore.isShownInNineGrid()){
            gridToggle.setBackgroundResource(2131099865);
        }else{
            gridToggle.setBackgroundResource(2131099866);
        }


        // A tap does not change the grid flag and only shows the permission tip; Handler().post
        // defers the dialog until the current click handling has returned, on the main thread's
        // looper.
        gridToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        DialogBuilder builder = new DialogBuilder(EmptySettingsActivity.this);
                        builder.create()
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(false)
                                .applyBlueStyle()
                                .setLinksVisible(false)
                                .setTitle("温馨提示")
                                .setMessage("该功能需要相机权限！请先在主界面申请相机权限，谢谢~")
                                .setPositiveButton("我知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .show();

                    }
                });
            }
        });

        soundToggle = findViewById(2131165512);
        if(!prefStore.isSound()){
            soundToggle.setBackgroundResource(2131099865);
        }else{
            soundToggle.setBackgroundResource(2131099866);
        }
        // Each tap reads the stored flag again and writes its opposite, updating the background in
        // the same branch, so the view and the store agree.
        soundToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!prefStore.isSound()){
                    soundToggle.setBackgroundResource(2131099866);
                    prefStore.setSound(true);
                }else{
                    soundToggle.setBackgroundResource(2131099865);
                    prefStore.setSound(false);
                }
            }
        });

        // These rows start new activities without finishing this one, so back returns to the
        // settings screen.
        personalizedLayout = findViewById(2131165473);
        personalizedLayout.setOnClickListener(new  View.OnClickListener()
        {
            @Override
            public void  onClick(View v)
            {
                startActivity(new Intent(EmptySettingsActivity.this, GeXingHuaActivity.class));
            }
        });

        feedbackLayout = findViewById(2131165472);
        feedbackLayout.setOnClickListener(new  View.OnClickListener()
        {
            @Override
            public void  onClick(View v)
            {
                startActivity(new Intent(EmptySettingsActivity.this, FeedbackActivity.class));
            }
        });

        TextView privacyView = findViewById(2131165372);
        privacyView.setLinksClickable(true);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openPolicyPage(EmptySettingsActivity.this);
            }
        });

        TextView clauseView = findViewById(2131165250);
        clauseView.setLinksClickable(true);
        clauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeat taps return early, so only one clause screen is started.
                if(AppUtils.isRapidClick()){
                    return;
                }
                Intent intent = new Intent(EmptySettingsActivity.this, UserClauseYZActivity.class);
                EmptySettingsActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        refreshSettings();
        super.onResume();
    }
}
