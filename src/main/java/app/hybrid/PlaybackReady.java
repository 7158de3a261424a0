/*
 * Connection state announcing a playable URL, the protocol of the source it came from and the
 * attempt that produced it.
 */
package app.hybrid;

/** Playback pronto. */
public final class PlaybackReady extends ConnectionState {
    public final String playbackUrl;
    public final String sourceProtocol;
    public final int attempt;

    public PlaybackReady(String url, String protocol, int attempt) {
        super();
        this.playbackUrl = url;
        this.sourceProtocol = protocol;
        this.attempt = attempt;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof PlaybackReady)) {
            return false;
        }

        // playbackUrl and sourceProtocol are dereferenced here and in hashCode, so both must be
        // non-null.
        if (!(this.playbackUrl.equals(((PlaybackReady)(that)).playbackUrl)))
            return false;
        if (!(this.sourceProtocol.equals(((PlaybackReady)(that)).sourceProtocol)))
            return false;
        if (attempt != ((PlaybackReady)(that)).attempt)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Example: field hashes 2 and 3 with attempt 1 give (62+3)*31+1 = 2016.
        return ((playbackUrl.hashCode() * 31) + sourceProtocol.hashCode()) * 31 + attempt;
    }

    @Override
    public String toString() {
        return "Ready(playbackUrl=" + playbackUrl + ", sourceProtocol=" + sourceProtocol + ", attempt=" + attempt + ')';
    }
}
