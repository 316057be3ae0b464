package com.evremex.systems.rentcafe.resident.alfuttaim;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evremex.systems.rentcafe.resident.alfuttaim.views.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import keystore.KeyStoreStandIn;
import residentserver.ResidentServer;

/**
 * The host's part of the app's start (not a test: surefire does not pick it up by its name). It
 * starts the server stand-in on the sample data, launches LoginActivity, draws the window's first
 * screen to target/app-start.png and prints its path. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ResidentServer server = null;
        // A test of another build on this machine may hold the port for a while.
        for (int tries = 0; server == null; tries++) {
            try {
                server = new ResidentServer(new File("stubs/sample-data.xml"), ResidentServer.DEFAULT_PORT);
            } catch (BindException e) {
                if (tries == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        server.start();
        // The device's keystore, which biometric sign-in keeps its key in.
        KeyStoreStandIn.install(RuntimeEnvironment.getApplication().getString(R.string.keystore_name));
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("buildDir", "target"), "app-start.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("First screen: " + png);
        } finally {
            server.stop();
        }
    }

}
