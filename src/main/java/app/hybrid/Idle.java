package app.hybrid;

/**
 * Estado inicial ou após a parada do motor.
 */
public final class Idle extends ResolverEvent {
    /**
     * Single shared instance for the initial and stopped state.
     */
    public static final Idle INSTANCE = new Idle();

}
