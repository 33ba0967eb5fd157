package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.JSCallback;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSCallback.SetActivity(this);
        ScreenCapture.myActivity = this;
        HapticFeedback.init();
        mGLSurfaceView.setKeyboardMapperCallback(new KeyboardMapper());

        // Device helper
        Helper.init(this);

        // Audio
        AudioRecorder.myActivity = this;
        UserSpeechRecording.myActivity = this;
        SpeechPlayer.myActivity = this;
        TextToSpeech.myActivity = this;

        // Speech queue player

        // Speech recognition
        org.cocos2dx.javascript.speechrecognition.SpeechRecognition.myActivity = this;

        // Ads

        // Sign-in
        AuthWrapper.initialize(this);
        KakaoLogin.myActivity = this;

        // Analytics and links

        // Billing

        // Widgets
        Widget.init(getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AuthWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHandler.onRequestPermissionsResult(requestCode, grantResults);
    }
}
