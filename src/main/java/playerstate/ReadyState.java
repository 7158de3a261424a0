/*
 * A single shared instance of the player's ready state.
 */
package playerstate;

public final class ReadyState extends PlayerState {
    public static final ReadyState instance;

    static {
        instance = new ReadyState();
    }
}
