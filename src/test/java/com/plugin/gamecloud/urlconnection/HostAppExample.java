/*
 * Runs the host start-up sequence end to end under Robolectric. It points the info and report URLs
 * at a local server on port 8080 and registers a listener that records and prints the received
 * CloudBean. It then calls bmHttp and pumps the main looper until the config arrives and a
 * "bmsplash" preference is stored. Finally it lists the splash files saved in the cache folder.
 * Nothing is asserted; it only prints what happened.
 */
package com.plugin.gamecloud.urlconnection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.plugin.commonlibrary.CloudBean;
import com.plugin.commonlibrary.NewsManange;
import com.plugin.gamecloud.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.atomic.AtomicReference;

// The start: Robolectric plays the host app, which registers its listener and calls bmHttp at start-up.
// Start the stand-in first: java stubs/CloudServer.java 8080 stubs/cloud
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void start() throws Exception {
        URLHttpApiUtils.infoUrl = "http://localhost:8080/api/platform/v1/cloud-injection/info";
        URLHttpApiUtils.reportUrl = "http://localhost:8080/api/platform/v1/cloud-injection/report";
        final AtomicReference<CloudBean> received = new AtomicReference<>();
        NewsManange.setLoginInstance(cloudBean -> {
            received.set(cloudBean);
            System.out.println("config: packages " + cloudBean.getPackageNameList() + ", splash state "
                    + cloudBean.getSplashImgState() + ", splash " + cloudBean.getSplashImgUrl());
        });
        Application application = RuntimeEnvironment.getApplication();
        URLHttpApiUtils.bmHttp(application);
        File cache = application.getCacheDir();
        FilenameFilter splash = (dir, name) -> name.startsWith("bmsplash");
        // Runs up to 500 rounds of 10 ms, about 5 seconds. Each round idles the main looper so
        // posted callbacks can run. The loop stops early once both the config and the "bmsplash"
        // preference are present.
        for (int i = 0; i < 500 && (received.get() == null || SharePreUtils.getString(application, "bmsplash").isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (File file : cache.listFiles(splash)) {
            System.out.println("saved " + file.getName() + " (" + file.length() + " bytes)");
        }
    }
}
