/*
 * A single shared instance of the empty player state, which the controller starts with and returns
 * to on reset.
 */
package playerstate;

public final class EmptyState extends PlayerState {
    public static final EmptyState instance;

    static {
        instance = new EmptyState();
    }
}
