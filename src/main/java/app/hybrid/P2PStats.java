/*
 * Immutable snapshot of the engine's counters for the running stream, built once with every value.
 */
package app.hybrid;

/** Engine statistics of the running P2P stream; rates in kbit/s. */
public final class P2PStats {
    public final int peers;
    public final int downloadKbps;
    public final int uploadKbps;
    public final int bufferPercent;
    public final long downloadTotal;
    public final long uploadTotal;

    /**
     * Every field is zero, such as before the engine reports anything.
     */
    public P2PStats() {
        this(0, 0, 0, 0, 0L, 0L);
    }

    public P2PStats(int peers, int downloadKbps, int uploadKbps, int bufferPercent, long downloadTotal, long uploadTotal) {
        this.peers = peers;
        this.downloadKbps = downloadKbps;
        this.uploadKbps = uploadKbps;
        this.bufferPercent = bufferPercent;
        this.downloadTotal = downloadTotal;
        this.uploadTotal = uploadTotal;
    }
}
