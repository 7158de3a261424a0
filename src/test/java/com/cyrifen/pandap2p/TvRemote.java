package com.cyrifen.pandap2p;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

import stubs.StandIns;

/**
 * The start command: runs the app under Robolectric as a TV would, with the stand-in servers on
 * 127.0.0.1, and reads the remote from the file in -Dremote (- for stdin), one command a line:
 *   DPAD_DOWN, BACK, DPAD_CENTER, 7 ...   a remote key (KEY name works too)
 *   HOLD DPAD_CENTER                      a long press
 *   TYPE etUsername demo                  text typed into a field (TYPE - text: the focused one)
 *   CLICK btnLogin                        a click on the view with that id name
 *   SELECT Favoritos                      a click on the view showing that text
 *   WAIT 2500                             a wait in ms
 *   SHOT screen.png                       a PNG of the screen
 *   BOOT                                  the system's BOOT_COMPLETED broadcast
 *   START .ProvisioningActivity --es token k --ez flag true   an activity started as am start does
 * The API server listens on 127.0.0.1:18080 and the MDM server on :18081 (-Dapi.port, -Dmdm.port).
 * After each line it prints the current activity, the visible texts with their view ids, the
 * focused view and new toasts. Not part of the test run: mvn test -Dtest=TvRemote -Dremote=file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvRemote {
    @Test
    public void run() throws Exception {
        StandIns servers = Tv.servers = StandIns.start(StandIns.defaultDataDir(),
                Integer.getInteger("api.port", 18080), Integer.getInteger("mdm.port", 18081));
        System.out.println("API server : " + servers.api.baseUrl() + "  (user demo / demo123; device codes as in stubs/data/api/accounts.json)");
        System.out.println("MDM server : " + servers.mdm.baseUrl() + "  (queue a command: curl -X POST "
                + servers.mdm.baseUrl() + "/admin/commands -d '{\"type\":\"PING\"}')");
        Tv tv = new Tv();
        tv.launch();
        System.out.println(tv.print());
        String script = System.getProperty("remote", "");
        try (BufferedReader in = new BufferedReader(script.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(script.isEmpty() ? "/dev/null" : script))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                String[] w = line.split("\\s+", 3);
                try {
                    switch (w[0]) {
                        case "WAIT": tv.waitMs(Long.parseLong(w[1])); break;
                        case "TYPE": tv.type(w[1].equals("-") ? null : w[1], w.length > 2 ? w[2] : ""); break;
                        case "CLICK": tv.click(w[1]); break;
                        case "SELECT": tv.clickText(line.substring(7)); break;
                        case "HOLD": tv.hold(w[1]); break;
                        case "SHOT": tv.shot(new File(w[1])); System.out.println("saved " + w[1]); break;
                        case "BOOT": tv.context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(tv.context.getPackageName())); tv.follow(); break;
                        case "KEY": tv.key(w[1]); break;
                        case "START": tv.am(line.substring(6).trim().split("\\s+")); break;
                        default: tv.key(w[0]);
                    }
                } catch (Exception | AssertionError e) {
                    System.out.println("! " + e.getMessage());
                }
                tv.waitMs(200);
                System.out.println(tv.print());
            }
        }
        servers.stop();
    }
}
