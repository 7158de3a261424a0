package app.hybrid;

/** State of the P2P engine and its current stream. */
public abstract class ResolverEvent {
}
