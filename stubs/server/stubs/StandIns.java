// Starts the stand-in API server and MDM server together, for the tests and the start runner
// (TvRemote).
package stubs;

import java.io.File;

public final class StandIns {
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

    /** The data folder, stubs/data (relative to the project directory, where Maven runs). */
    public static File defaultDataDir() {
        return new File("stubs/data");
    }

    public void stop() {
        try {
            mdm.stop();
        } finally {
            api.stop();
        }
    }
}
