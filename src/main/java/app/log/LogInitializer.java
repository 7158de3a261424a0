package app.log;

import app.logging.LogSource;

import java.util.logging.Logger;

public final class LogInitializer implements LogComponent {
    // Registers the logger named after LogSource.
    static {
        // Runs once, when this class is first initialized; the returned logger is discarded.
        Logger.getLogger(LogSource.class.getName());
    }
}
