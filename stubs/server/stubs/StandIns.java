// Starts the stand-in API server and MDM server together: a "start" runner (main) for trying the
// app by hand, and a static helper for tests.
//
//   java -cp <classes>:gson-2.11.0.jar stubs.StandIns [dataDir] [apiPort] [mdmPort]
//
// dataDir defaults to stubs/data (relative to the working directory); ports default to 0
// (ephemeral).
package stubs;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public final class StandIns implements AutoCloseable {
    public final ApiServer api;
    public final MdmServer mdm;

    private StandIns(ApiServer api, MdmServer mdm) {
        this.api = api;
        this.mdm = mdm;
    }

    /** Starts both servers on ephemeral ports (for tests). */
    public static StandIns start(File dataDir) {
        return start(dataDir, 0, 0);
    }

    public static StandIns start(File dataDir, int apiPort, int mdmPort) {
        ApiServer api = ApiServer.start(dataDir, apiPort);
        try {
            return new StandIns(api, MdmServer.start(dataDir, mdmPort));
        } catch (RuntimeException e) {
            api.stop();
            throw e;
        }
    }

    /**
     * The data folder: system property "stubs.data" if set, else the first of stubs/data,
     * ../stubs/data that exists (relative to the working directory).
     */
    public static File defaultDataDir() {
        String prop = System.getProperty("stubs.data");
        if (prop != null && !prop.isBlank()) return new File(prop);
        for (String candidate : new String[] {"stubs/data", "../stubs/data"}) {
            File f = new File(candidate);
            if (new File(f, "api/accounts.json").isFile()) return f;
        }
        return new File("stubs/data");
    }

    public void stop() {
        try {
            mdm.stop();
        } finally {
            api.stop();
        }
    }

    @Override
    public void close() {
        stop();
    }

    public static void main(String[] args) throws InterruptedException {
        File dataDir = args.length > 0 ? new File(args[0]) : defaultDataDir();
        int apiPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int mdmPort = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        StandIns s = start(dataDir, apiPort, mdmPort);
        String api = s.api.baseUrl(), mdm = s.mdm.baseUrl();
        System.out.println("Data folder : " + dataDir.getAbsolutePath());
        System.out.println("API server  : " + api + "   (login demo/demo123, activation code ABCD1234)");
        System.out.println("MDM server  : " + mdm);
        System.out.println("Queue an MDM command (device_id optional; omit it for every device):");
        System.out.println("  curl -s -X POST " + mdm + "/admin/commands -H 'Content-Type: application/json'"
                + " -d '{\"type\":\"REBOOT\",\"payload\":{}}'");
        System.out.println("Reply to a support message:");
        System.out.println("  curl -s -X POST " + mdm + "/admin/support/reply -H 'Content-Type: application/json'"
                + " -d '{\"device_id\":\"<device id>\",\"text\":\"Olá!\",\"admin_name\":\"Ana\"}'");
        System.out.println("Known devices: curl -s " + mdm + "/admin/devices");
        System.out.println("Ctrl-C to stop.");
        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.stop();
            done.countDown();
        }));
        done.await();
    }
}
