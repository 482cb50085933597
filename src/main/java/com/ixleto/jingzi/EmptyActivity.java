/*
 * Serves as a start screen that waits for camera permission: once CAMERA is granted, onResume
 * sends the user straight to ActivityGPUNewCamera and finishes, and otherwise the screen stays up
 * with its buttons. Two views request the permission with request code 1030, and
 * onRequestPermissionsResult then either opens the camera screen or shows a dialog leading to the
 * app's system settings page. The other buttons show a permission tip, toggle the timer flag or
 * open EmptySettingsActivity. An OrientationTracker, enabled in onResume and disabled in onPause,
 * snaps the device orientation to quarter turns and passes each change to the rotatable buttons.
 * PrefsState holds the settings, loaded in onCreate and saved in onPause.
 */
package com.ixleto.jingzi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class EmptyActivity extends Activity implements View.OnClickListener{
    /**
     * Time in milliseconds of the last back press that only showed the exit toast, 0 until the
     * first such press.
     */
    private long lastBackPressTime;
    protected RotateImageView timerButton;
    protected RotateImageView mainButton;
    protected RotateImageView settingsButton;
    protected RotateImageView shutterButton;
    private RotateImageView filterButton;
    private RelativeLayout rootLayout;

    private OrientationTracker orientationListener;
    protected Set<ScrollListener> rotatableViews;

    /**
     * Holds the most recent dialog built by showPermissionDialog, and each call replaces it.
     */
    AlertDialog permissionDialog = null;

    private PrefStore prefStore = null;
    protected PrefsState settings = new PrefsState();
    /**
     * Last snapped rotation in degrees, a multiple of 90 once set; -1 means no reading yet, which
     * makes computeRotation accept the first reading unconditionally.
     */
    private int currentRotation = -1;
    /**
     * Quarter-turn index from 0 to 3 derived from currentRotation; it starts at 0, so a first
     * reading of 0 degrees does not notify the views.
     */
    private int rotationStep = 0;

    /**
     * Targets this package's system app-details screen through a package URI built from
     * getPackageName, and FLAG_ACTIVITY_NEW_TASK lets it start in its own task.
     */
    private Intent createAppSettingsIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        return intent;
    }

    /**
     * Finishing right after the start means pressing back on the camera screen does not return
     * here.
     */
    private void openCameraActivity(){
        Intent it = new Intent(EmptyActivity.this, ActivityGPUNewCamera.class);
        startActivity(it);
        finish();
    }

    /**
     * An empty results array counts as all granted, because the loop never runs.
     */
    private boolean allGranted(int[] grantResults){
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void toggleTimerMode() {
        settings.timerEnabled = !settings.timerEnabled;
        updateTimerIcon();
    }

    private void showCameraPermissionTip(){
        // A rapid repeat tap returns early, so tips do not stack up.
        if (AppUtils.isRapidClick()) {
            return;
        }

        DialogBuilder builder = new DialogBuilder(EmptyActivity.this);
        builder.create()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .applyBlueStyle()
                .setLinksVisible(false)
                .setTitle("温馨提示")
                .setMessage("该功能需要相机权限！请点击提示文字，申请相机权限，谢谢~")
                .setPositiveButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .show();

    }

    /**
     * Pushes the snapped rotation to every view in rotatableViews, passing true as the second
     * argument each time.
     */
    private void notifyRotated(int rotationValue, int rotationStepValue) {
        for (ScrollListener v : this.rotatableViews) {
            v.setOrientation(rotationValue, true);
        }

    }

    /**
     * Snaps an orientation in degrees to the nearest quarter turn, but only once it is at least 50
     * degrees from curRot measured around the circle; smaller moves keep curRot, so readings near
     * a boundary do not flip back and forth.
     */
    public int computeRotation(int orientation, int curRot) {
        // Example: orientation 350 with curRot 0 gives min(350, 10) = 10, under 50, so 0 is kept;
        // orientation 60 with curRot 0 gives 60, so a new value is computed.
        boolean rotationChanged = curRot == -1 || Math.min(Math.abs(orientation - curRot), 360 - Math.abs(orientation - curRot)) >= 50;
        if(!rotationChanged) {
            return curRot;
        } else {
            // Adding 45 before integer division rounds to the nearest multiple of 90: 60 gives 105
            // / 90 * 90 = 90, and 330 gives 375 / 90 * 90 = 360, which the modulo turns into 0.
            int rot = (orientation + 45) / 90 * 90;
            return rot % 360;
        }
    }

    /**
     * The icon depends on both the timer flag and the countdown choice. cs is the stored index
     * plus 1, so 1..6 matches the "1s".."6s" options in the settings screen. Any other value
     * leaves the current icon unchanged.
     */
    public void updateTimerIcon() {
        if(this.timerButton != null) {
            int cs = prefStore.getCountdownSize()+1;
            if(settings.timerEnabled){
                switch (cs){
                    case 1:
                        timerButton.setImageResource(2131099808);
                        break;
                    case 2:
                        timerButton.setImageResource(2131099814);
                        break;
                    case 3:
                        timerButton.setImageResource(2131099812);
                        break;
                    case 4:
                        timerButton.setImageResource(2131099806);
                        break;
                    case 5:
                        timerButton.setImageResource(2131099804);
                        break;
                    case 6:
                        timerButton.setImageResource(2131099810);
                        break;
                    default:
                }
            }else{
                switch (cs){
                    case 1:
                        timerButton.setImageResource(2131099809);
                        break;
                    case 2:
                        timerButton.setImageResource(2131099815);
                        break;
                    case 3:
                        timerButton.setImageResource(2131099813);
                        break;
                    case 4:
                        timerButton.setImageResource(2131099807);
                        break;
                    case 5:
                        timerButton.setImageResource(2131099805);
                        break;
                    case 6:
                        timerButton.setImageResource(2131099811);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Both buttons dismiss the dialog; the positive one also opens the app-details settings screen
     * built by createAppSettingsIntent.
     */
    public void showPermissionDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text);
        builder.setCancelable(true);
        builder.setNegativeButton(getString(2131558461), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(2131558460), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                startActivity(createAppSettingsIntent());
            }
        });

        permissionDialog = builder.create();
        permissionDialog.show();
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the last toast exits through the default handler;
        // because lastBackPressTime starts at 0, the first press only shows the toast and records
        // the time.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        }

        Toast toast = Toast.makeText(getBaseContext(), "再按一次退出"+getResources().getString(R.string.app_name), Toast.LENGTH_SHORT);
        toast.show();
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View view) {
        // When ClickGuard.tryEnter returns true, the click is dropped before any view id is
        // checked.
        if (ClickGuard.tryEnter()) {
            return;
        }

        // The ids match views found in onCreate: 2131165284 shutterButton, 2131165285 timerButton,
        // 2131165286 filterButton, 2131165287 settingsButton, 2131165288 mainButton; rootLayout's
        // id has no case, so its clicks do nothing here.
        switch (view.getId()) {
            case 2131165282:
                if(AppUtils.isRapidClick()){
                    return;
                }

                // The permission is requested only when it is missing, and 1030 is the request
                // code onRequestPermissionsResult checks; if it is already granted, nothing
                // happens here.
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // 没有相机权限时申请
                    List<String> permissions = new ArrayList<String>();
                    permissions.add(Manifest.permission.CAMERA);

                    String[] askPermissions = new String[permissions.size()];
                    permissions.toArray(askPermissions);
                    this.requestPermissions(askPermissions, 1030);
                }
                break;
            // The shutter, filter and main buttons fall through to the same permission tip.
            case 2131165284:

            case 2131165286:

            case 2131165288:
                showCameraPermissionTip();
                break;
            case 2131165285:
                toggleTimerMode();
                break;
            case 2131165287:
                Intent intent = new Intent();
                intent.setClass(EmptyActivity.this, EmptySettingsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(2131296286);

        // SettingsUtils must be initialised before settings.loadSettings reads from it.
        SettingsUtils.init(this);
        // Uses the same store name as EmptySettingsActivity, which writes the countdown choice
        // that updateTimerIcon reads.
        prefStore = new PrefStore(this, "lvjing");

        timerButton = findViewById(2131165285);
        mainButton = findViewById(2131165288);
        settingsButton = findViewById(2131165287);
        shutterButton = findViewById(2131165284);
        filterButton = findViewById(2131165286);
        rootLayout = findViewById(2131165281);


        // Runs after SettingsUtils.init, and after the views are found, because updateTimerIcon
        // later reads settings.timerEnabled.
        settings.loadSettings();
        orientationListener = new OrientationTracker(this);

        shutterButton.setOnClickListener(this);
        mainButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        findViewById(2131165282).setOnClickListener(this);
        // Only these five buttons rotate with the device, and a HashSet gives notifyRotated no
        // fixed order.
        rotatableViews = new HashSet<>();
        rotatableViews.add(timerButton);
        rotatableViews.add(mainButton);
        rotatableViews.add(settingsButton);
        rotatableViews.add(shutterButton);
        rotatableViews.add(filterButton);

        // Requests camera permission the same way as the 2131165282 case in onClick, but through
        // its own listener, so ClickGuard is not consulted.
        RelativeLayout cameraSwitchButton = findViewById(2131165283);
        cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isRapidClick()) {
                    return;
                }

                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // 没有相机权限时申请
                    List<String> permissions = new ArrayList<String>();
                    permissions.add(Manifest.permission.CAMERA);//相机

                    String[] askPermissions = new String[permissions.size()];
                    permissions.toArray(askPermissions);
                    EmptyActivity.this.requestPermissions(askPermissions, 1030);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here keeps a timer toggle made on this screen; the orientation listener is
        // switched off while the activity is paused and switched on again in onResume.
        settings.saveSettings();

        if(orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 1030 are handled here, and the superclass is called for
        // every code afterwards.
        if(requestCode == 1030){
            if(allGranted(grantResults)){
                openCameraActivity();
            }else{
                showPermissionDialog(getString(2131558459));
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(orientationListener != null) {
            orientationListener.enable();
        }

        // Refreshes the timer icon on every resume, since the countdown choice may have changed in
        // EmptySettingsActivity.
        updateTimerIcon();

        // If the camera permission is already granted, the user goes straight to the camera screen
        // and this activity finishes; this also runs on the first resume after onCreate.
        List<String> permissions = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);//相机
        }

        if (permissions.size() == 0) {
            openCameraActivity();
        }
    }


    /**
     * In-memory copy of settings. Only autoFocus and timerEnabled are written back. Keys 20 and 22
     * must match between load and save.
     */
    public class PrefsState {
        public boolean autoFocus = false;
        public boolean mirrored = false;
        public boolean timerEnabled = false;
        public boolean firstRun = false;
        public boolean frontCameraSaved = false;

        public PrefsState() {
        }

        public void loadSettings() {
            this.autoFocus = SettingsUtils.getSetting(20);
            this.timerEnabled = SettingsUtils.getSetting(22);
            // frontCameraSaved defaults to true when key 23 has no stored value.
            this.frontCameraSaved = SettingsUtils.getSettingOrDefault(23, true);
            // firstRun only ever becomes true here, and a zero from getCameraSound leaves its
            // previous value.
            if (SettingsUtils.getCameraSound() != 0) {
                this.firstRun = true;
            }
        }

        void saveSettings() {
            SettingsUtils.setSetting(20, this.autoFocus);
            SettingsUtils.setSetting(22, this.timerEnabled);
        }
    }

    /**
     * Converts sensor readings into quarter-turn steps relative to baseOrientation, which is read
     * once from DeviceUtils.getModelRotation when the tracker is built, and writes the results
     * into the activity's currentRotation and rotationStep.
     */
    private class OrientationTracker extends OrientationEventListener {
        //当前设备的方向
        private int baseOrientation = DeviceUtils.getModelRotation();

        public OrientationTracker(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN is reported when the device lies flat. Such readings are skipped
            // so the last rotation is kept.
            if(orientation != ORIENTATION_UNKNOWN) {
                // The reading is shifted by baseOrientation and wrapped, so orientation 10 with
                // base 90 gives (10 - 90 + 360) % 360 = 280.
                int rot = computeRotation((orientation - baseOrientation + 360) % 360, currentRotation);
                int rotStep = rotationStep;
                if(currentRotation != rot) {
                    currentRotation = rot;
                    // For multiples of 90 this equals currentRotation / 90: 90 gives 135 % 360 /
                    // 90 = 1, and 270 gives 315 / 90 = 3.
                    rotStep = (currentRotation + 45) % 360 / 90;
                }

                //Step已经改变
                if(rotationStep != rotStep){
                    rotationStep = rotStep;
                    // The step handed to the views counts the other way round: step 0 gives 4,
                    // step 1 gives 3 and step 3 gives 1.
                    int updateStep = 4 - rotationStep % 4;
                    //旋转view
                    notifyRotated(currentRotation, updateStep);
                }
            }
        }
    }
}
