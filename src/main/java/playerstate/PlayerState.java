package playerstate;

/** State of the live player: empty, loading, ready or error. */
public abstract class PlayerState {
}
