/*
 * Resolver event for an engine that is ready with no stream playing.
 */
package app.hybrid;

/**
 * Motor P2P pronto, sem stream ativo.
 */
public final class ServerReady extends ResolverEvent {

    /**
     * Every ServerReady equals every other, so the hash below is one constant shared by all.
     */
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof ServerReady)) {
            return false;
        }
        return true;
    }
    @Override
    public int hashCode() {
        return 8902;
    }
    @Override
    public String toString() {
        return "Ready(port=8902)";
    }
}
