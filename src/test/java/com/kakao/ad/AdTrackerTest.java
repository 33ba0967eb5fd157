package com.kakao.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.kakao.ad.common.AdTracker;
import com.kakao.ad.common.Disposable;
import com.kakao.ad.common.NetworkMonitor;
import com.kakao.ad.common.TlsSocketFactory;
import com.kakao.ad.common.json.Event;
import com.kakao.ad.common.json.InAppPurchase;
import com.kakao.ad.log.Logger;
import com.kakao.ad.purchase.PurchaseReceiver;
import com.kakao.ad.system.AppContextProvider;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import advertising.AdvertisingIdHelper;
import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The ad-tracking module, started as Android starts it, posting to a local HTTPS server. The
 * module's TLS client is made once per process, with the trust store of that moment; the module's
 * package is listed for instrumentation here so that these tests get a sandbox, and so a module,
 * of their own, as a fresh process would, whatever other tests ran the app before.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(instrumentedPackages = "com.kakao.ad")
public class AdTrackerTest {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static File keyStore;

    private final MockWebServer server = new MockWebServer();
    private Application app;

    /** A certificate for localhost, made for these tests. */
    private static synchronized File keyStore() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("tracking", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                    "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2").inheritIO().start();
            assertEquals(0, keytool.waitFor());
            keyStore = file;
        }
        return keyStore;
    }

    @Before
    public void setUp() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore().toPath())) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);
        ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse());
        server.start();
        // The platform's trust store is the test certificate while the test runs (JSSE reads it anew).
        System.setProperty("javax.net.ssl.trustStore", keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
        setWifi(true);
        app.getApplicationInfo().metaData = app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        setEndpoint(server.getPort());
        Robolectric.buildContentProvider(AppContextProvider.class).create();
        AdTracker.InstallStore.setInstalled(false);
        AdTracker.InstallStore.setReferrerChecked(false);
        AdTracker.InstallStore.setInstallReferrer(null);
    }

    /** Lets every answer reach the module first, so that no send of this test fails and stays kept. */
    @After
    public void tearDown() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (ShadowLog.getLogsForTag("KakaoAdTracker").stream().filter(item -> item.msg.startsWith("Sent ")).count()
                < server.getRequestCount() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        server.shutdown();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void installOncePerInstallAndLaunchOncePerTracker() throws Exception {
        AdTracker.InstallStore.setReferrerChecked(true);
        AdTracker.InstallStore.setInstallReferrer("utm_source=test");
        ActivityController<AppActivity> activity = Robolectric.buildActivity(AppActivity.class).setup();
        List<JSONObject> events = take(2);
        assertEquals(new HashSet<>(Arrays.asList("AppInstall", "AppLaunch")),
                new HashSet<>(Arrays.asList(events.get(0).getString("event_code"), events.get(1).getString("event_code"))));
        for (JSONObject event : events) {
            assertEquals("track-id-placeholder", event.getString("track_id"));
            assertEquals(app.getPackageName(), event.getJSONObject("site").getString("identifier"));
            assertEquals("1.0", event.getJSONObject("site").getString("app_version"));
            assertEquals("AA", event.getJSONObject("sdk").getString("type"));
            assertEquals("0.3.8", event.getJSONObject("sdk").getString("version"));
            assertEquals(AdvertisingIdHelper.getAdvertisingIdInfo(app).getId(), event.getString("ad_id"));
            JSONObject device = event.getJSONObject("device");
            assertEquals("N 45005 WIFI", device.getString("dnt") + " " + device.getString("carrier") + " " + device.getString("network"));
            assertEquals("utm_source=test", event.getJSONObject("page").getString("ref_url"));
        }

        activity.pause().stop().start().resume();
        new AdTracker("second-track-id");
        JSONObject launch = take(1).get(0);
        assertEquals("AppLaunch second-track-id", launch.getString("event_code") + " " + launch.getString("track_id"));
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    public static class CompleteTutorial extends Event {
    }

    @Test
    public void customAndPurchaseEventsAreSent() throws Exception {
        setWifi(false);
        AdTracker tracker = AppContextProvider.getAdTracker();
        tracker.track(new CompleteTutorial());
        tracker.processPurchaseString(purchase("order-1", 0));
        tracker.processPurchaseIntent(new Intent().putExtra("INAPP_PURCHASE_DATA", purchase("order-2", 0)));
        List<String> seen = new ArrayList<>();
        for (JSONObject event : take(3)) {
            JSONObject params = event.getJSONObject("params");
            seen.add(event.getString("event_code") + " " + params.optString("order_id") + " " + params.optString("product_id"));
            assertEquals("3G", event.getJSONObject("device").getString("network"));
        }
        assertEquals(new HashSet<>(Arrays.asList("CompleteTutorial  ", "InAppPurchase order-1 coins", "InAppPurchase order-2 coins")),
                new HashSet<>(seen));
    }

    @Test
    public void onlyCompletedPurchasesOfThisAppGiveEvents() {
        List<InAppPurchase> events = new ArrayList<>();
        for (String data : new String[] {"not json", "{\"orderId\":\"o\"}", purchase("pending", 4),
                purchase("other", 0).replace(app.getPackageName(), "other.app"), purchase("ok", 0)}) {
            PurchaseReceiver.INSTANCE.processPurchase(app, data, p -> {
                events.add(p);
                return Unit.INSTANCE;
            });
        }
        assertEquals(1, events.size());
        assertEquals("ok coins 2 1700000000000", events.get(0).getOrder_id() + " " + events.get(0).getProduct_id()
                + " " + events.get(0).getQuantity() + " " + events.get(0).getPurchase_time());
    }

    /** Starts the app as installed, with every send failing, and waits for its Wi-Fi watch. */
    private void startWithUnreachableEndpoint() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            setEndpoint(closed.getLocalPort());
        }
        AdTracker.InstallStore.setInstalled(true);
        AdTracker.InstallStore.setReferrerChecked(true);
        Robolectric.buildActivity(AppActivity.class).setup();
        awaitWifiReceiver(true);
    }

    @Test
    public void failedSendIsRetriedFiveSecondsAfterWifiConnects() throws Exception {
        setWifi(false);
        startWithUnreachableEndpoint();

        setEndpoint(server.getPort());
        setWifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("AppLaunch", take(1).get(0).getString("event_code"));
        awaitWifiReceiver(false);
    }

    @Test
    public void failedRetryIsRetriedAgainWhileWifiStaysConnected() throws Exception {
        startWithUnreachableEndpoint();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        long end = System.currentTimeMillis() + 10000;
        while (ShadowLog.getLogsForTag("KakaoAdTracker").stream().filter(item -> item.msg.startsWith("Failed to send AppLaunch")).count() < 2) {
            assertTrue("the retry failed", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        awaitWifiReceiver(true);

        setEndpoint(server.getPort());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("AppLaunch", take(1).get(0).getString("event_code"));
        awaitWifiReceiver(false);
    }

    @Test
    public void wifiIsReportedOnlyWhileTheAppIsActive() {
        List<Boolean> seen = new ArrayList<>();
        AdTracker.InstallStore.setInstalled(true);
        ActivityController<AppActivity> activity = Robolectric.buildActivity(AppActivity.class).setup();
        Disposable subscription = new NetworkMonitor().subscribe((s, connected) -> {
            seen.add(connected);
            return Unit.INSTANCE;
        });
        activity.pause().stop();
        setWifi(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, true, false), seen);
        activity.start();
        setWifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, true, false, true), seen);
        subscription.dispose();
        assertFalse(hasWifiReceiver());
    }

    @Test
    public void tlsSocketsAndLogLevels() throws Exception {
        SSLSocket socket = (SSLSocket) TlsSocketFactory.INSTANCE.createSocket();
        assertEquals(Arrays.asList("TLSv1.1", "TLSv1.2"), Arrays.asList(socket.getEnabledProtocols()));

        Logger.INSTANCE.logVerbose("level v", null);
        Logger.INSTANCE.logDebug("level d", null);
        Logger.INSTANCE.logInfo("level i", null);
        Logger.INSTANCE.logWarning("level w", null);
        Logger.INSTANCE.logError("level e", new IllegalStateException("boom"));
        List<Integer> priorities = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KakaoAdTracker")) {
            if (item.msg.startsWith("level ")) {
                priorities.add(item.type);
            }
        }
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), priorities);
        String crashLog = new String(Files.readAllBytes(new File(app.getFilesDir(), "kakao_ad_crash.log").toPath()));
        assertTrue(crashLog, crashLog.matches("(?s).* V level v\n.* D level d\n.* I level i\n.* W level w\n.* E level e\n"
                + "java.lang.IllegalStateException: boom\n.*"));
    }

    private String purchase(String orderId, int state) {
        return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"" + app.getPackageName()
                + "\",\"productId\":\"coins\",\"purchaseTime\":1700000000000,\"purchaseState\":" + state + ",\"quantity\":2}";
    }

    private void setEndpoint(int port) {
        app.getApplicationInfo().metaData.putString("com.kakao.ad.ENDPOINT", "https://localhost:" + port + "/event");
    }

    private void setWifi(boolean wifi) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private boolean hasWifiReceiver() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return true;
            }
        }
        return false;
    }

    /** Runs main-looper work until the Wi-Fi receiver is registered or gone, as asked. */
    private void awaitWifiReceiver(boolean registered) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (hasWifiReceiver() != registered) {
            assertTrue("Wi-Fi receiver registered: " + !registered, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<JSONObject> take(int count) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertTrue("event " + (i + 1) + " of " + count + " arrived", request != null);
            assertEquals("POST /event", request.getMethod() + " " + request.getPath());
            events.add(new JSONObject(request.getBody().readUtf8()));
        }
        return events;
    }
}
