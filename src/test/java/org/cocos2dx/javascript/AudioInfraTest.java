package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioInfraTest {
    @Test
    public void theSpeechStoreKeepsBlobsPerDatabase() {
        byte[] blob = {1, 2, 3};
        SpeechLoader.init(3);
        assertTrue(SpeechLoader.save(1, 2, 3, "a.opus", blob));
        assertArrayEquals(blob, SpeechLoader.load(1, 2, 3));
        assertNull(SpeechLoader.load(1, 2, 4));
        assertNull(SpeechLoader.load("hello"));
        ShadowSpeechLoader.saveText(3, "hello", blob);
        assertArrayEquals(blob, SpeechLoader.load("hello"));
        SpeechLoader.init(4);
        assertNull(SpeechLoader.load(1, 2, 3));
    }

    @Test
    public void aPermissionRequestIsAnsweredThroughTheActivity() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        List<Boolean> answers = new ArrayList<>();
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionHandler.hasPermission(mic));

        PermissionHandler.requestPermission(mic, answers::add);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(mic, request.requestedPermissions);
        assertTrue(answers.isEmpty());
        activity.onRequestPermissionsResult(request.requestCode, mic, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(false), answers);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionHandler.hasPermission(mic));
        PermissionHandler.requestPermission(mic, answers::add);
        assertEquals(List.of(false, true), answers);
    }
}
