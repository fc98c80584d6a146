package com.mivavo.learningkorean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.mivavo.learningkorean.controller.ServerDataController;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import mivavo.lib.common.WebserviceMess;
import stubhost.MakerHostServer;

/** What the host does for the app in every run: the stand-in server, time passing, media. */
public class Run {
    private static MakerHostServer host;

    /** Starts the stand-in for the maker's host on the port of url.host, once per JVM. */
    public static void host() {
        if (host != null) return;
        try {
            host = MakerHostServer.start(URI.create(System.getProperty("url.host")).getPort(),
                    new File("stubs/stubhost/files"));
        } catch (UncheckedIOException alreadyServing) {
        }
    }

    /**
     * Makes every sound the app opens play for 500 ms, and lists them in order: a file by its
     * path, an asset by its place in the package (see asset).
     */
    public static List<DataSource> sounds() {
        List<DataSource> opened = new ArrayList<>();
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
            opened.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        return opened;
    }

    /** An asset as sounds() lists it. */
    public static DataSource asset(String name) {
        try {
            return DataSource.toDataSource("asset@" + RuntimeEnvironment.getApplication().getAssets().openFd(name).getStartOffset());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sends one request through ServerDataController, as the screens do, and gives its answer. */
    public static WebserviceMess request(Context context, int id, Object data) {
        final WebserviceMess[] answer = new WebserviceMess[1];
        WebserviceMess req = new WebserviceMess();
        req.setMessId(id);
        req.setData(data);
        new ServerDataController(context, new Handler(ms -> {
            answer[0] = (WebserviceMess) ms.obj;
            return true;
        }), req).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        until(() -> answer[0] != null);
        return answer[0];
    }

    /** Runs the main looper while real threads (timers, AsyncTasks) work, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets real time pass for threads while the main looper keeps running. */
    public static void pass(int ms) {
        long end = System.currentTimeMillis() + ms;
        until(() -> System.currentTimeMillis() >= end);
    }
}
