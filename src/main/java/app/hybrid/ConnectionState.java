package app.hybrid;

/** What the hybrid resolver reports for the channel being tuned. */
public abstract class ConnectionState {
}
