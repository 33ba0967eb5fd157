/*
 * Gathers static device queries and platform actions that all go through one shared activity
 * reference, so init must run before any other call. Results come back as primitives or strings,
 * with lists joined by commas and display metrics serialized as JSON text. Orientation is decided
 * jointly by allowLandscape, determineIsTablet, overrideIsTablet and setLandscapeAvailable. These
 * share isLandscapeAvailable and the "allowLandscape" and "overrideIsTablet" preference keys.
 * System UI flag changes and toasts are posted to the UI thread, while intents, queries and
 * preference writes run on the caller's thread.
 */
package org.cocos2dx.javascript;

import android.app.LocaleManager;
import android.app.UiModeManager;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import advertising.AdvertisingIdHelper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.JSCallback;
import org.cocos2dx.lib.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {
    /**
     * Gate for landscape on any device. init loads it from "allowLandscape" with a default of
     * true, and setLandscapeAvailable rewrites it. Since the tablet checks are ANDed with it,
     * false keeps every device in portrait.
     */
    public static boolean isLandscapeAvailable;
    public static AppActivity myActivity;

    /**
     * Created in init against myActivity; setDarkMode reaches it through getDelegate, so calling
     * that before init fails.
     */
    private static AppCompatDelegate myAppCompatDelegate;
    /**
     * Only setVolumeChangeListenerReady sets this, and it does so once; later calls reuse the same
     * registered observer.
     */
    private static VolumeObserver volumeObserver;

    /**
     * UNSPECIFIED lets the system and sensor choose the orientation; false pins the activity to
     * portrait.
     */
    public static void allowLandscape(boolean allow) {
        if (allow) {
            myActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            myActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Gallery saving relies on the MediaStore RELATIVE_PATH column, added in API 29 (Q), so older
     * releases report false.
     */
    public static boolean canAccessToGallery() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the named package, which
     * need not be this app.
     */
    public static int checkPermission(String permissionName, String packageName) {
        PackageManager packageManager = myActivity.getPackageManager();
        return packageManager.checkPermission(permissionName, packageName);
    }

    /**
     * A stored override from overrideIsTablet wins over the screen-size check. Either way,
     * landscape is allowed only when the device counts as a tablet and isLandscapeAvailable is
     * true.
     */
    public static void determineIsTablet() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(myActivity);
        boolean isTablet = false;

        // contains is checked first because getBoolean alone cannot tell a stored false from a
        // missing key.
        if (pref.contains("overrideIsTablet")) {
            isTablet = pref.getBoolean("overrideIsTablet", false);
        } else {
            isTablet = isTablet();
        }
        allowLandscape(isTablet && isLandscapeAvailable);
    }

    public static void endActivity() {
        myActivity.finish();
    }

    /**
     * Lists launcher activities (MAIN plus LAUNCHER) as comma-joined class names, skipping entries
     * with no activityInfo or no name. With no matches it returns "". flags is passed straight to
     * queryIntentActivities.
     */
    public static String getActivityNames(int flags) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List packageList = myActivity.getPackageManager()
                .queryIntentActivities(mainIntent, flags);

        String activityNames = "";
        Iterator itr = packageList.iterator();

        // Traversing through the list of activities found
        while (itr.hasNext()) {
            ResolveInfo info = (ResolveInfo) itr.next();
            ActivityInfo activity = info.activityInfo;
            if (activity == null) {
                continue;
            }
            if (activity.name == null) {
                continue;
            }
            // The comma is added only between names, so the result never starts or ends with one.
            if (activityNames.length() > 0) {
                activityNames += ",";
            }
            activityNames += activity.name;
        }

        return activityNames;
    }

    /**
     * Both caught failures, I/O and Play services being unavailable, are only logged, and the
     * caller receives "".
     */
    public static String getAdId() {
        try {
            return AdvertisingIdHelper.getAdvertisingIdInfo(myActivity).getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the per-app locale from LocaleManager, which needs API 33. Older releases or an empty
     * list give "". Only the first locale is returned, as a BCP 47 tag such as "ko-KR".
     */
    public static String getAppLocalization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LocaleManager manager = myActivity.getSystemService(LocaleManager.class);
            LocaleList localeList = manager.getApplicationLocales();
            if (localeList.size() > 0) {
                return localeList.get(0).toLanguageTag();
            }
        }
        return "";
    }

    /**
     * Hard-coded; the same number ends the string returned by getVersion, so the two must be
     * changed together.
     */
    public static int getBuildNumber() {
        return 370;
    }

    private static AppCompatDelegate getDelegate() {
        return myAppCompatDelegate;
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(myActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * This is the process default locale, which can differ from the per-app locale read by
     * getAppLocalization.
     */
    public static String getDeviceLocalization() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * getRealMetrics includes the system bars in the pixel sizes. The output is a JSON object
     * string, for example {"density":2.75,"densityDpi":440,...}. A put failure is only logged, and
     * the partly filled object is still returned.
     */
    public static String getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        myActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        JSONObject kv = new JSONObject();

        try {
            kv.put("density", metrics.density);
            kv.put("densityDpi", metrics.densityDpi);
            kv.put("heightPixels", metrics.heightPixels);
            kv.put("scaledDensity", metrics.scaledDensity);
            kv.put("widthPixels", metrics.widthPixels);
            kv.put("heightPixels", metrics.heightPixels);
            kv.put("xdpi", metrics.xdpi);
            kv.put("ydpi", metrics.ydpi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return kv.toString();
    }

    /**
     * Comma-joins the package names the PackageManager returns for flags, skipping null names. An
     * empty list yields "".
     */
    public static String getInstalledPackages(int flags) {
        List packageList = myActivity.getPackageManager()
                .getInstalledPackages(flags);

        String packages = "";
        Iterator itr = packageList.iterator();

        // Traversing through the list of installed packages
        while (itr.hasNext()) {
            PackageInfo info = (PackageInfo) itr.next();
            String packageName = info.applicationInfo.packageName;
            if (packageName == null) {
                continue;
            }
            if (packages.length() > 0) {
                packages += ",";
            }
            packages += packageName;
        }

        return packages;
    }

    /**
     * Looks up framework dimension resources by name. Tablets first try navigation_bar_height in
     * portrait or navigation_bar_height_landscape otherwise. If that id is 0, or on phones, it
     * falls back to navigation_bar_height in portrait and navigation_bar_width otherwise. Returns
     * 0 when none of these exists.
     */
    public static int getNavigationBarHeight() {
        Resources resources = myActivity.getResources();
        int orientation = resources.getConfiguration().orientation;
        int resourceId = 0;
        if (isTablet()) {
            resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape",
                    "dimen", "android");
        }
        if (resourceId == 0) {
            resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width",
                    "dimen", "android");
        }
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Queries a content provider for the "overrideHost" key and returns column 0 of the first row.
     * A missing provider gives a null cursor, and that case and an empty cursor both give "". The
     * cursor is closed in finally even if reading throws.
     */
    public static String getOverrideHost() {
        Cursor c = myActivity.getContentResolver().query(
                Uri.parse("content://kr.epopsoft.qa.QAContentProvider/get?key=overrideHost"), null, null, null, null);

        if (c == null)
            return "";
        String value = "";
        try {
            if (c.moveToNext()) {
                value = c.getString(0);
            }
        } finally {
            c.close();
        }
        Log.d("Helper", "overrideHost: " + value);

        return value;
    }

    /**
     * Returns versionName of the named package, or "" when the PackageManager cannot find it.
     */
    public static String getPackageVersion(String packageName, int flags) {
        PackageManager packageManager = myActivity.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, flags);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Status bar height in pixels from the framework dimension, or 0 when that resource is absent.
     */
    public static int getStatusBarHeight() {
        int resourceId = myActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? myActivity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Returns UiModeManager.getNightMode values, such as MODE_NIGHT_YES, on API 29 and above, and
     * -1 on older releases.
     */
    public static int getSystemDarkMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            UiModeManager uiManager = (UiModeManager) myActivity.getSystemService(Context.UI_MODE_SERVICE);
            return uiManager.getNightMode();
        }
        return -1;
    }

    /**
     * User font size multiplier; 1.0 is the default size.
     */
    public static float getSystemFontScale() {
        return myActivity.getResources().getConfiguration().fontScale;
    }

    /**
     * Current level as a fraction of the stream's maximum; for example, 7 of 15 gives about 0.467.
     * setSystemVolume uses the same 0 to 1 scale.
     */
    public static float getSystemVolume(int streamType) {
        AudioManager audioManager = (AudioManager) myActivity.getSystemService(Context.AUDIO_SERVICE);
        return (float) audioManager.getStreamVolume(streamType) / (float) audioManager.getStreamMaxVolume(streamType);
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getVersion() {
        return "1.2.370";
    }

    /**
     * Scans every available audio effect descriptor and returns true as soon as one has the
     * loudness enhancer type UUID.
     */
    public static boolean hasLoudnessEnhancer() {
        AudioEffect.Descriptor[] descriptors = AudioEffect.queryEffects();
        for (AudioEffect.Descriptor descriptor : descriptors) {
            if (descriptor.type.equals(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers the framework's config_showNavigationBar flag. If that resource is absent, a device
     * lacking a hardware Back or Home key is taken to draw soft navigation buttons.
     */
    public static boolean hasSoftNavigationBar() {
        int resourceId = myActivity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0) {
            return myActivity.getResources().getBoolean(resourceId);
        } else {// Check for keys
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            return !hasBackKey || !hasHomeKey;
        }
    }

    /**
     * Must be the first call, because every other method dereferences myActivity. If the landscape
     * flag was never saved, it starts as true.
     */
    public static void init(AppActivity activity) {
        myActivity = activity;
        myAppCompatDelegate = AppCompatDelegate.create(myActivity, null);
        isLandscapeAvailable = PreferenceManager.getDefaultSharedPreferences(myActivity).getBoolean(
                "allowLandscape", true);
    }

    /**
     * UI_MODE_NIGHT_MASK isolates the night bits, so other uiMode bits such as the device type do
     * not affect the result.
     */
    public static boolean isDarkMode() {
        return (myActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Two tests in order: the aspect ratio, then the physical diagonal in inches, which must be at
     * least 6.9.
     */
    public static boolean isTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        myActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float xdpi = metrics.xdpi;
        float ydpi = metrics.ydpi;

        // The ratio test below cross-multiplies instead of dividing. 1080x2400 is rejected because
        // 2400*9=21600 exceeds 1080*16=17280, while an exact 16:9 screen passes.
        double longEdge = Math.max(width, height);
        double shortEdge = Math.min(width, height);

        // 16:9보다 긴 비율인 경우 핸드폰
        if (longEdge * 9 > shortEdge * 16) {
            return false;
        }

        // Pixels divided by dots per inch give inches. 1600x2560 at 320 dpi is 5 by 8 inches, a
        // diagonal of about 9.43, so it counts as a tablet. 1080x1920 at 400 dpi comes to about
        // 5.5, which counts as a phone.
        double widthPhysical = width / xdpi;
        double heightPhysical = height / ydpi;
        double diagonalSize = Math.sqrt(widthPhysical * widthPhysical + heightPhysical * heightPhysical);

        return diagonalSize >= 6.9;
    }

    /**
     * Opens the system app details page for packageName through a package: URI, then posts message
     * as a long toast on the UI thread. needsSeparatedTask adds FLAG_ACTIVITY_NEW_TASK so settings
     * start in their own task. If no activity handles the intent, startActivity throws and no
     * toast is shown.
     */
    public static void openAppSettingsScreen(final String message, final String packageName, final boolean needsSeparatedTask) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        if (needsSeparatedTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        myActivity.startActivity(intent);
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(myActivity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same pattern for the notification settings page, but the package goes in EXTRA_APP_PACKAGE
     * rather than a URI; this action exists from API 26.
     */
    public static void openNotificationSettingsScreen(final String message, final String packageName, final boolean needsSeparatedTask) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        if (needsSeparatedTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        myActivity.startActivity(intent);
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(myActivity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shares path as plain text, not as a file attachment, through the system chooser with no
     * title.
     */
    public static void openSharesheet(String path) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, path);

        Intent shareIntent = Intent.createChooser(sendIntent, null);
        myActivity.startActivity(shareIntent);
    }

    /**
     * Persists the override that determineIsTablet later prefers over detection, and applies it
     * right away. apply writes to disk asynchronously.
     */
    public static void overrideIsTablet(boolean isTablet) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(myActivity);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("overrideIsTablet", isTablet);
        editor.apply();

        allowLandscape(isTablet && isLandscapeAvailable);
    }

    /**
     * Casts the client's local provider directly, so the provider at this URI must run in this
     * app's process.
     */
    public static void resetVocabStateContentProvider() {
        ContentProviderClient providerClient = myActivity.getContentResolver().acquireContentProviderClient(
                Uri.parse("content://kr.epopsoft.word.vocabState.provider/vocabState"));
        ((VocabContentProvider) providerClient.getLocalContentProvider()).resetDatabase();
        providerClient.close();
    }

    /**
     * Needs API 29+ for RELATIVE_PATH, which matches canAccessToGallery. The MIME type is chosen
     * by a case-sensitive ".jpg" suffix, and any other name is declared PNG. Returns false when
     * the path does not decode as an image (nothing is inserted then), the insert yields no URI,
     * the stream is null, or any exception is thrown.
     */
    public static boolean saveToGallery(String path) {
        Context context = Cocos2dxActivity.getContext();
        // The image is decoded and then re-encoded, so the gallery entry is a new encode at
        // quality 100, not a byte copy of the file; PNG ignores the quality value.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return false;

        // path에서 파일 이름 추출
        String fileName = new File(path).getName();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                fileName.endsWith(".jpg") ? "image/jpeg" : "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/");

        Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (imageUri != null) {
            try (OutputStream fos = context.getContentResolver().openOutputStream(imageUri)) {
                if (fos != null) {
                    // JPEG output is used only for names ending in ".jpg", which matches the MIME
                    // type chosen above.
                    bitmap.compress(fileName.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG
                            : Bitmap.CompressFormat.PNG, 100, fos);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Pre-fills one recipient, a subject and a body for any app that handles text/plain
     * ACTION_SEND; chooseText becomes the chooser title.
     */
    public static void sendEmailToTitleBody(final String emailAddress,
                            final String title,
                            final String body,
                            final String chooseText) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        myActivity.startActivity(Intent.createChooser(emailIntent, chooseText));
    }

    /**
     * Sends "[name] message" and the full stack trace as two escaped string arguments to the
     * script-side UserManager.sendErrorReport. A null message shows up as "null" through string
     * concatenation.
     */
    public static void sendErrorReport(String name, @NonNull Exception e) {
        ArrayList<String> args = new ArrayList<>();
        args.add(JSCallback.escapeString("[" + name + "] " + e.getMessage()));
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        args.add(JSCallback.escapeString(sw.toString()));
        JSCallback.invokeMethod("UserManager.sendErrorReport", args);
    }

    /**
     * "light" and "dark" map to fixed modes, and any other string means the device default. That
     * default is follow-system from API 29 and battery-saver based before that. Both the
     * process-wide default and the delegate from init are updated. mode must not be null, since a
     * switch on a null String throws.
     */
    public static void setDarkMode(String mode) {
        int deviceDefault = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
        int settingMode;
        switch (mode) {
        case "light":
            settingMode = AppCompatDelegate.MODE_NIGHT_NO;
            break;
        case "dark":
            settingMode = AppCompatDelegate.MODE_NIGHT_YES;
            break;
        default:
            settingMode = deviceDefault;
            break;
        }
        AppCompatDelegate.setDefaultNightMode(settingMode);
        Helper.getDelegate().setLocalNightMode(settingMode);
        Helper.getDelegate().applyDayNight();
    }

    /**
     * Persists the flag and then reruns determineIsTablet, so the orientation changes immediately.
     */
    public static void setLandscapeAvailable(boolean available) {
        isLandscapeAvailable = available;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(myActivity);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("allowLandscape", available);
        editor.apply();

        determineIsTablet();
    }

    /**
     * On the UI thread, true adds SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR and false removes it.
     */
    public static void setNavigationBarStyle(final boolean darkMode) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (darkMode) {
                    Utils.addSystemUiVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                } else {
                    Utils.removeSystemUiVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
            }
        });
    }

    /**
     * On the UI thread, true adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and false removes it.
     */
    public static void setStatusBarStyle(final boolean darkMode) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (darkMode) {
                    Utils.addSystemUiVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    Utils.removeSystemUiVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        });
    }

    public static void setSystemVolume(int streamType, float volume, int flags) {
        AudioManager audioManager = (AudioManager) myActivity.getSystemService(Context.AUDIO_SERVICE);

        // 볼륨을 float 값으로 받아서 적절한 정수로 조정
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        // The cast truncates. 0.5 of 15 gives 7, and 0.99 of 15 gives 14, so only 1.0 reaches the
        // maximum step.
        int targetVolume = (int) (volume * maxVolume);
        audioManager.setStreamVolume(streamType, targetVolume, flags);
    }

    /**
     * Registers the observer once, on the main looper, for the system settings URI and all its
     * descendants. It then returns the observer's stored volume. Repeat calls skip registration
     * and only read that value.
     */
    public static float setVolumeChangeListenerReady() {
        if (volumeObserver == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            volumeObserver = new VolumeObserver(handler, myActivity);
            myActivity.getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, volumeObserver);
        }
        return volumeObserver.getPreviousVolume();
    }

    /**
     * true clears both hide flags so the bar shows. false sets them, which hides the bar and lets
     * the layout extend beneath it.
     */
    public static void showNavigationBar(final boolean show) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    Utils.removeSystemUiVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else {
                    Utils.addSystemUiVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });
    }
}
