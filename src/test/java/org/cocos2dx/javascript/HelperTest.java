/*
 * Tests Helper's static device queries and actions against an AppActivity built before each test:
 * app and device facts, locale, display metrics, packages, permissions, audio effects, the tablet
 * rule and orientation, dark mode, system bar flags, volume, share and settings intents, error
 * reports and saving images to the gallery. Shadow classes set the device state each query reads.
 * Results are checked against the same framework values, against intents the activity started, or
 * against scripts read through EngineTestSupport.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.LocaleManager;
import android.app.UiModeManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.LocaleList;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import advertising.AdvertisingIdHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    /**
     * UNSPECIFIED leaves the rotation to the device; the tests expect it whenever landscape is
     * allowed.
     */
    private static final int FREE = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Pad 1");
        // Storing ANDROID_ID gives getDeviceId a known value to return.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("1.2.370", Helper.getVersion());
        assertEquals(370, Helper.getBuildNumber());
        assertEquals("Maker Pad 1", Helper.getDeviceModel());
        assertEquals("a1b2", Helper.getDeviceId());
        assertEquals(java.util.TimeZone.getDefault().getID(), Helper.getTimeZone());
        assertEquals(java.util.Locale.getDefault().toLanguageTag(), Helper.getDeviceLocalization());
        // With no per-app locale set the result is empty; after setApplicationLocales the tag is
        // returned.
        assertEquals("", Helper.getAppLocalization());
        activity.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags("ko-KR"));
        assertEquals("ko-KR", Helper.getAppLocalization());

        android.content.res.Resources res = activity.getResources();
        JSONObject metrics = new JSONObject(Helper.getDisplayMetrics());
        assertEquals(res.getDisplayMetrics().densityDpi, metrics.getInt("densityDpi"));
        assertTrue(Helper.getStatusBarHeight() > 0 && Helper.getNavigationBarHeight() > 0);
        assertEquals(res.getBoolean(res.getIdentifier("config_showNavigationBar", "bool", "android")),
                Helper.hasSoftNavigationBar());
        RuntimeEnvironment.setFontScale(1.5f);
        assertEquals(1.5f, Helper.getSystemFontScale(), 0.001f);
        activity.getSystemService(UiModeManager.class).setNightMode(UiModeManager.MODE_NIGHT_YES);
        assertEquals(UiModeManager.MODE_NIGHT_YES, Helper.getSystemDarkMode());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.versionName = "2.5";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(activity.getPackageManager()).installPackage(other);
        // Compares against the name of the activity class the test builds.
        assertEquals(AppActivity.class.getName(), Helper.getActivityNames(0));
        // The comma-separated list holds at least this app and the package installed above.
        assertTrue(Arrays.asList(Helper.getInstalledPackages(0).split(",")).containsAll(
                Arrays.asList("kr.epopsoft.word", "com.example.other")));
        assertEquals("2.5", Helper.getPackageVersion("com.example.other", 0));
        // An unknown package yields an empty version rather than an exception.
        assertEquals("", Helper.getPackageVersion("com.example.none", 0));
        assertEquals(PackageManager.PERMISSION_GRANTED, Helper.checkPermission("android.permission.INTERNET", "kr.epopsoft.word"));
        assertEquals(PackageManager.PERMISSION_DENIED, Helper.checkPermission("android.permission.CAMERA", "kr.epopsoft.word"));
        assertTrue(Helper.canAccessToGallery());

        // No loudness enhancer is offered until a descriptor of that type is added to the shadow.
        assertFalse(Helper.hasLoudnessEnhancer());
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER.toString(),
                UUID.randomUUID().toString(), "Insert", "loudness", "maker"));
        assertTrue(Helper.hasLoudnessEnhancer());

        assertEquals(AdvertisingIdHelper.getAdvertisingIdInfo(activity).getId(), Helper.getAdId());

        // With no override host stored, the result is empty.
        assertEquals("", Helper.getOverrideHost());
    }

    @Test
    public void tabletRuleAndOrientation() {
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        // 1080 by 2400 has a ratio of about 2.22, longer than 16:9 at about 1.78, so it is no
        // tablet.
        setScreen(display, 1080, 2400, 400); // longer than 16:9
        assertFalse(Helper.isTablet());
        // At 320 dpi, 1080 by 1920 is 3.375 by 6 inches, a diagonal of about 6.88 inches, too
        // small for a tablet here.
        setScreen(display, 1080, 1920, 320); // 16:9, 6.88 in
        assertFalse(Helper.isTablet());
        // 1600 by 2560 at 320 dpi is 5 by 8 inches, a diagonal of about 9.43 inches with a 1.6
        // ratio, which counts as a tablet.
        setScreen(display, 1600, 2560, 320); // 9.43 in
        assertTrue(Helper.isTablet());

        // A tablet leaves orientation free, while disallowing landscape locks it to portrait and
        // allowing it frees it again.
        Helper.determineIsTablet();
        assertEquals(FREE, activity.getRequestedOrientation());
        Helper.setLandscapeAvailable(false);
        assertEquals(PORTRAIT, activity.getRequestedOrientation());
        Helper.setLandscapeAvailable(true);
        assertEquals(FREE, activity.getRequestedOrientation());

        // A stored override wins over the screen, both ways.
        Helper.overrideIsTablet(false);
        Helper.determineIsTablet();
        assertEquals(PORTRAIT, activity.getRequestedOrientation());
        // The screen is made phone-like first, so a free orientation can come only from the
        // override.
        setScreen(display, 1080, 2400, 400);
        Helper.overrideIsTablet(true);
        Helper.determineIsTablet();
        assertEquals(FREE, activity.getRequestedOrientation());
        // The override is stored under "overrideIsTablet" and the landscape choice under
        // "allowLandscape", both in the default preferences file.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("overrideIsTablet", false));
        assertTrue(androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("allowLandscape", false));
    }

    @Test
    public void darkModeReachesTheActivityConfiguration() {
        // "dark" forces dark; "system" follows the device, which is not in night mode under the
        // default qualifiers.
        Helper.setDarkMode("dark");
        assertTrue(Helper.isDarkMode());
        Helper.setDarkMode("system");
        assertFalse(Helper.isDarkMode());
    }

    @Test
    @Config(qualifiers = "night")
    public void darkModeFollowsTheSystemWhenNeitherIsChosen() {
        // Under the night qualifier, "light" still forces light, while an empty choice follows the
        // night system setting.
        Helper.setDarkMode("light");
        assertFalse(Helper.isDarkMode());
        Helper.setDarkMode("");
        assertTrue(Helper.isDarkMode());
    }

    @Test
    public void systemBarFlags() {
        View decor = activity.getWindow().getDecorView();
        Helper.setStatusBarStyle(true);
        Helper.setNavigationBarStyle(true);
        Helper.showNavigationBar(false);
        int hide = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        int all = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | hide;
        // All four flags are set: light status bar, light navigation bar and both hide-navigation
        // flags.
        assertEquals(all, decor.getSystemUiVisibility() & all);
        Helper.setStatusBarStyle(false);
        Helper.showNavigationBar(true);
        // Clearing the light status bar and showing the navigation bar leaves only the light
        // navigation bar flag.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, decor.getSystemUiVisibility() & all);
        Helper.setNavigationBarStyle(false);
        assertEquals(0, decor.getSystemUiVisibility() & all);
    }

    @Test
    public void volumeAndItsChangeListener() throws Exception {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Helper.setSystemVolume(AudioManager.STREAM_MUSIC, 0.5f, 0);
        // Half the maximum is rounded down by integer division, so a maximum of 15 would give 7.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // getSystemVolume returns the stored step over the maximum, 7/15 in that example.
        assertEquals((float) (max / 2) / max, Helper.getSystemVolume(AudioManager.STREAM_MUSIC), 0f);

        // The static observer is cleared, so setVolumeChangeListenerReady sets up its listener
        // within this test and returns the current fraction.
        ReflectionHelpers.setStaticField(Helper.class, "volumeObserver", null);
        float before = Helper.setVolumeChangeListenerReady();
        assertEquals((float) (max / 2) / max, before, 0f);
        Uri setting = Settings.System.getUriFor("volume_music_speaker");
        // A notify while the volume is unchanged must send no script.
        activity.getContentResolver().notifyChange(setting, null); // another setting: no change
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        activity.getContentResolver().notifyChange(setting, null);
        // The script passes the new fraction 1.0 and the rise from the earlier fraction, 1 minus
        // before.
        assertEquals("callbacks.VolumeChangeListener.onChange(1.0," + (1f - before) + ")",
                EngineTestSupport.awaitScript("callbacks.VolumeChangeListener"));
        // One script only, which shows the first notify sent nothing.
        assertEquals(1, EngineTestSupport.scripts().size());
        // A later call returns the current fraction, now 1.
        assertEquals(1f, Helper.setVolumeChangeListenerReady(), 0f);
    }

    @Test
    public void screensAndErrorReport() throws Exception {
        Helper.openSharesheet("/data/shot.png");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser wrapping the send intent, whose text is the given path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("/data/shot.png", send.getStringExtra(Intent.EXTRA_TEXT));

        Helper.sendEmailToTitleBody("help@example.com", "Title", "Body", "Pick");
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Pick", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("help@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Title|Body", send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT));

        Helper.openAppSettingsScreen("Allow it", "kr.epopsoft.word", true);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:kr.epopsoft.word", settings.getDataString());
        // A true last argument adds FLAG_ACTIVITY_NEW_TASK; the false call below leaves the flags
        // at 0.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags());
        // The toast appears only after main-looper work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Allow it", ShadowToast.getTextOfLatestToast());
        Helper.openNotificationSettingsScreen("Notify", "kr.epopsoft.word", false);
        settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("kr.epopsoft.word", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(0, settings.getFlags());

        Helper.sendErrorReport("buy", new IllegalStateException("bad \"x\""));
        // The report tags the message in brackets, escapes its quotes, and follows it with the
        // exception's class name.
        assertTrue(EngineTestSupport.awaitScript("callbacks.UserManager").startsWith(
                "callbacks.UserManager.sendErrorReport(\"[buy] bad \\\"x\\\"\",\"java.lang.IllegalStateException"));
        Helper.endActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveToGalleryWritesPngOrJpeg() throws Exception {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Both sources are written as PNG, yet the .jpg name yields JPEG output starting 0xFF and
        // the .png name yields PNG output starting 0x89.
        assertEquals("image/jpeg", save(resolver, 1, "shot.jpg", (byte) 0xFF));
        assertEquals("image/png", save(resolver, 2, "shot.png", (byte) 0x89));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no file, no bitmap
        assertFalse(Helper.saveToGallery(new File(activity.getCacheDir(), "none.png").getPath()));
    }

    /**
     * Writes an 8 by 8 PNG under the given name, routes the insert with the given id to a byte
     * buffer, and checks the first written byte, the display name and the Pictures/ folder.
     */
    private String save(ShadowContentResolver resolver, int id, String name, byte magic) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        resolver.setNextDatabaseIdForInserts(id);
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id), written);
        assertTrue(Helper.saveToGallery(file.getPath()));
        assertEquals(magic, written.toByteArray()[0]);
        // Insert statements are kept in call order, so ids 1 and 2 sit at indexes 0 and 1.
        ContentValues values = resolver.getInsertStatements().get(id - 1).getContentValues();
        assertEquals(name, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Pictures/", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        return values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    /**
     * Sets the real pixel size and the same dpi on both axes, from which the tablet rule measures
     * inches and ratio.
     */
    private static void setScreen(ShadowDisplay display, int width, int height, float dpi) {
        display.setRealWidth(width);
        display.setRealHeight(height);
        display.setXdpi(dpi);
        display.setYdpi(dpi);
    }
}
