/*
 * A single shared instance of the state that play emits before it loads a stream.
 */
package playerstate;

public final class LoadingState extends PlayerState {
    public static final LoadingState instance;

    static {
        instance = new LoadingState();
    }
}
