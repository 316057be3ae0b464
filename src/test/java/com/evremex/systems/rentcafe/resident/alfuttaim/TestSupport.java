package com.evremex.systems.rentcafe.resident.alfuttaim;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import residentserver.ResidentServer;

/**
 * What the tests share: the server stand-in on a data file they write, and waiting for the app's
 * background tasks.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stand-in on the port the app posts to, with the given XML as its data file.
     * Other builds on this machine may hold the port for a while.
     */
    public static ResidentServer startServer(String xml) throws Exception {
        File data = File.createTempFile("data", ".xml");
        data.deleteOnExit();
        Files.write(data.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        for (int tries = 0; ; tries++) {
            try {
                ResidentServer server = new ResidentServer(data, ResidentServer.DEFAULT_PORT);
                server.start();
                return server;
            } catch (BindException e) {
                if (tries == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds: the app's AsyncTasks finish on a background
     * thread and post their results to it.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

}
