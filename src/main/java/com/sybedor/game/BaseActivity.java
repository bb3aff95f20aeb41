/*
 * On creation, the activity drops the title bar, hides the navigation bar, and then re-applies an
 * immersive-sticky fullscreen flag set each time the system UI visibility changes. A static helper
 * asks for microphone, camera and external-storage permissions together when microphone access is
 * not yet granted.
 */
package com.sybedor.game;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before a subclass calls setContentView;
        // requestWindowFeature must come before content is added, otherwise it throws and the
        // catch below only logs it.
        setFullScreen();
    }

    private void setFullScreen() {
        // Below API level 14 the window is left unchanged.
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Levels 14 and 15 get the window fullscreen flag; from 16 on, the flags set in the
            // listener below cover fullscreen.
            if (Build.VERSION.SDK_INT < 16) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // When the system shows its bars again, this listener sets the full immersive-sticky
            // combination, so the bars come back only briefly.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int flag) {
                            int uiOption = View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                            getWindow().getDecorView().setSystemUiVisibility(uiOption);
                        }
                    });
        } catch (Exception e) {
            Log.w("BaseActivity", e);
        }
    }

    private static String[] PERMISSION_AUDIO = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int GET_RECODE_AUDIO = 3;

    /**
     * Only RECORD_AUDIO is checked; when it is granted, camera and storage are not requested even
     * if they are missing. The answer arrives in the given activity's onRequestPermissionsResult
     * with request code 3.
     */
    public static void verifyAudioPermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSION_AUDIO,
                    GET_RECODE_AUDIO);
        }

    }

}
