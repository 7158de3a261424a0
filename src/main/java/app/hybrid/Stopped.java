/*
 * Connection state for a stopped connection, shared as one instance.
 */
package app.hybrid;

/** Conexão parada. */
public final class Stopped extends ConnectionState {
    public static final Stopped INSTANCE = new Stopped();

}
