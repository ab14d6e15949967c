/*
 * Tests URLHttpApiUtils and the HTTP layer against an in-process CloudServer. Each test starts its
 * own server on a free port, serving from a temporary folder. A test writes a <packageName>.json
 * config there, calls bmHttp and waits until the listener receives a CloudBean. It then checks the
 * config, the report form the server captured, or the splash files saved in the app cache.
 * Callbacks are posted to the main looper, so every wait pumps it through Robolectric.
 */
package com.plugin.gamecloud.urlconnection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.plugin.commonlibrary.CloudBean;
import com.plugin.commonlibrary.NewsManange;
import com.plugin.gamecloud.SharePreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class URLHttpApiUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AtomicReference<CloudBean> received = new AtomicReference<>();
    private Application application;
    private CloudServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port. base is rebuilt from that port, so the static
        // URLs point at this test's own server.
        server = new CloudServer(0, folder.getRoot());
        base = "http://localhost:" + server.getPort();
        URLHttpApiUtils.infoUrl = base + "/api/platform/v1/cloud-injection/info";
        URLHttpApiUtils.reportUrl = base + "/api/platform/v1/cloud-injection/report";
        // The listener only stores the CloudBean. run() clears it first, so each wait sees the
        // result of the latest bmHttp call.
        NewsManange.setLoginInstance(received::set);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listenerGetsServerConfig() throws Exception {
        CloudBean config = run(2, "");
        assertEquals(Arrays.asList("com.example.one", "cn.mc.sq"), config.getPackageNameList());
        assertEquals(2, config.getSplashImgState());
        assertEquals("", config.getSplashImgUrl());
    }

    @Test
    public void listenerGetsBuiltInConfigWhenServerGivesNone() throws Exception {
        // Checks three ways of getting no server config, each of which must still reach the
        // listener with the built-in list: no config file for this package (status 0), a path that
        // answers 404, and port 1, where the connection fails.
        assertBuiltIn(run());
        URLHttpApiUtils.infoUrl = base + "/missing";
        assertBuiltIn(run());
        URLHttpApiUtils.infoUrl = "http://localhost:1/info";
        assertBuiltIn(run());
    }

    @Test
    public void reportTellsWhetherConfigPackageIsInstalled() throws Exception {
        // The config lists cn.mc.sq but the package is not installed, so the report is expected to
        // hold 0 and false; after installing it, the report holds 1, the package name and true.
        run(2, "");
        Map<String, String> report = awaitReport();
        assertEquals("0", report.get("bmsqInstallStatus"));
        assertEquals("false", report.get("advertWhiteListBmsqInstalled"));

        install("cn.mc.sq");
        // Drops the first run's report, so awaitReport returns the one from the second run.
        server.reports.clear();
        run(2, "");
        report = awaitReport();
        assertEquals("1", report.get("bmsqInstallStatus"));
        assertEquals("cn.mc.sq", report.get("bmPackageName"));
        assertEquals("true", report.get("advertWhiteListBmsqInstalled"));
    }

    @Test
    public void splashImageIsSavedOncePerUrl() throws Exception {
        byte[] image = {1, 2, 3};
        final File vertical = new File(application.getCacheDir(), "bmsplashV.png");
        // The image file does not exist yet, so the download gets a 404 and nothing is saved
        // within 500 ms.
        run(1, base + "/splash.png");
        assertFalse(await(vertical::exists, 500));
        Files.write(new File(folder.getRoot(), "splash.png").toPath(), image);
        run(1, base + "/splash.png");
        assertTrue(await(() -> !SharePreUtils.getString(application, "bmsplash").isEmpty(), 5000));
        assertArrayEquals(image, Files.readAllBytes(vertical.toPath()));

        // After deleting the file, the same URL is expected not to be fetched again, so saving
        // depends on the URL rather than on whether the file exists.
        assertTrue(vertical.delete());
        run(1, base + "/splash.png");
        assertFalse(await(vertical::exists, 500));

        // A new URL with splash state 0 is expected to save bmsplashH.png instead of
        // bmsplashV.png.
        run(0, base + "/splash.png?horizontal");
        assertTrue(await(new File(application.getCacheDir(), "bmsplashH.png")::exists, 5000));
    }

    @Test
    public void helperAppDetection() {
        assertFalse(URLHttpApiUtils.ispackagename(application));
        install("com.apks.btgame");
        assertTrue(URLHttpApiUtils.ispackagename(application));
        assertFalse(URLHttpApiUtils.isInstallWrite(application, null));
        assertFalse(URLHttpApiUtils.isInstallWrite(application, Collections.<String>emptyList()));
    }

    @Test
    public void appNameIsApplicationLabel() {
        application.getApplicationInfo().nonLocalizedLabel = "Host Game";
        assertEquals("Host Game", URLHttpApiUtils.getAppName(application));
    }

    @Test
    public void httpLayerSendsFormAndGivesFailureCodes() throws Exception {
        // The key and value contain a space, '&', '=' and a non-ASCII letter. Equality after the
        // server decodes the body shows that form encoding round-trips all of them.
        final Map<String, String> params = Collections.singletonMap("app name", "a b&c=é");
        final AtomicInteger code = new AtomicInteger();
        CallBackUtil.CallBackString callBack = new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int failureCode, String errorMessage) {
                code.set(failureCode);
            }

            @Override
            public void onResponse(String response) {
            }
        };
        UrlHttpUtil.post(URLHttpApiUtils.reportUrl, params, callBack);
        assertTrue(await(() -> !server.reports.isEmpty(), 5000));
        assertEquals(params, server.reports.get(0));
        UrlHttpUtil.get(base + "/missing", params, callBack);
        // The 404 shows that an HTTP status is passed through, and port 1 refuses the connection,
        // which gives the IOException code -1.
        assertTrue(await(() -> code.get() == 404, 5000));
        UrlHttpUtil.get("http://localhost:1/info", params, callBack);
        assertTrue(await(() -> code.get() == -1, 5000));
    }

    private CloudBean run(int splashImgState, String splashImgUrl) throws Exception {
        // Builds the JSON by concatenation, with splashImgUrl inserted unescaped, so the URL must
        // not contain quotes.
        String config = "{\"packageNameList\":[\"com.example.one\",\"cn.mc.sq\"],\"splashImgState\":" + splashImgState + ",\"splashImgUrl\":\"" + splashImgUrl + "\"}";
        // The file is named after the app's package name because the server finds the config
        // through the packageName query parameter.
        Files.write(new File(folder.getRoot(), application.getPackageName() + ".json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        return run();
    }

    private CloudBean run() throws Exception {
        received.set(null);
        URLHttpApiUtils.bmHttp(application);
        assertTrue(await(() -> received.get() != null, 5000));
        return received.get();
    }

    private Map<String, String> awaitReport() throws Exception {
        assertTrue(await(() -> !server.reports.isEmpty(), 5000));
        return server.reports.get(0);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(application.getPackageManager()).installPackage(info);
    }

    private static void assertBuiltIn(CloudBean config) {
        assertEquals(7, config.getPackageNameList().size());
        assertEquals("com.zhangkongapp.joke.bamenshenqi", config.getPackageNameList().get(0));
        assertEquals("", config.getSplashImgUrl());
    }

    /**
     * Polls every 10 ms until the condition holds or the time runs out, idling the main looper
     * each round so posted callbacks run. It returns a final check of the condition.
     */
    private static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
