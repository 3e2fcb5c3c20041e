/*
 * Gives every test one shared StandInServer, created on the first call, and publishes its base URL
 * in the torlevio.<name>.url system property of each of the five services. waitFor pumps the
 * Robolectric main looper until a condition holds. unreachable and connectPrinter build on these
 * to set up common test states.
 */
package com.torlevio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import com.torlevio.custom.MyApplication;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import device.printer.connection.ConnectionListener;

import standin.StandInServer;

/** Starts the stand-in servers once, points every client at them, and waits for replies. */
public final class StandIns {
    private static StandInServer server;

    public static synchronized StandInServer server() {
        // The null check runs under the class lock, so concurrent first callers still share one
        // server and the properties are set once.
        if (server == null) {
            server = StandInServer.start(0);
            for (String name : new String[] {"parking", "ocr", "payapp", "situation", "ad"}) {
                System.setProperty("torlevio." + name + ".url", server.baseUrl());
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds (replies come on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second limit. Each pass first runs whatever other threads have posted to the main
        // looper, and the 20 ms sleep gives them time to post more.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the step while the paths answer HTTP 500 with no body, and waits for the unreachable-server toast. */
    public static void unreachable(Runnable step, String... paths) {
        final List<String> failing = Arrays.asList(paths);
        server().failing.addAll(failing);
        try {
            // Cleared first, so a toast left over from an earlier step cannot end the wait early.
            ShadowToast.reset();
            step.run();
            waitFor(() -> "서버에 접속할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // In finally, so the paths stop failing even when the wait times out and later tests
            // get answers again.
            server().failing.removeAll(failing);
        }
    }

    /** A connected printer, as the printer tab leaves it. */
    public static void connectPrinter() {
        MyApplication.newBluetoothConnector(new ConnectionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String message) {
            }
        });
        MyApplication.setMode(3);
    }
}
