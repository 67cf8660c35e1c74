/*
 * Launch run that prints what the main screen shows. It starts the local backend, reads the lat
 * and lng system properties with the host defaults as fallbacks, and starts the main screen there.
 * It prints the visible texts, any showing dialog and the latest toast, then draws the screen to
 * target/screen.png and stops the backend.
 */
package com.ys.hbj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * README 的启动：mvn -B -q test -Dtest=Start [-Dlat=.. -Dlng=..]
 * 打印主界面看得见的文字，并把它画到 target/screen.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.startBackend();
        System.out.println("backend replacement on 127.0.0.1:" + AppHost.server.port());
        // Without -Dlat or -Dlng, the position falls back to AppHost.LAT and AppHost.LNG.
        double lat = Double.parseDouble(System.getProperty("lat", String.valueOf(AppHost.LAT)));
        double lng = Double.parseDouble(System.getProperty("lng", String.valueOf(AppHost.LNG)));
        MainActivity main = AppHost.startMain(lat, lng).get();
        System.out.println("---- screen (location " + lat + ", " + lng + ") ----");
        System.out.print(AppHost.texts(main.getWindow().getDecorView()));
        // A dialog that has already been dismissed is not printed; only one that is still showing
        // is.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog ----");
            System.out.print(AppHost.texts(dialog.getWindow().getDecorView()));
        }
        if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("---- toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        // NATIVE graphics and a 360x640 dp screen at xhdpi (2x density) give a real 720x1280 pixel
        // drawing.
        File png = AppHost.png(main, new File("target/screen.png"));
        System.out.println("---- screen written to " + png.getAbsolutePath());
        AppHost.stopBackend();
    }
}
