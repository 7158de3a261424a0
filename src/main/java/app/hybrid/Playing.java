/*
 * Resolver event holding the URL the player should open and the address that was requested;
 * P2pController.play emits it with the same string in both fields for HTTP(S) addresses.
 */
package app.hybrid;

import java.util.Objects;

/**
 * URL de reprodução disponível. O player pode prosseguir com [playbackUrl].
 * [rawSource] é o endereço original da fonte solicitada.
 */
public final class Playing extends ResolverEvent {
    public final String playbackUrl;
    public final String rawSource;

    public Playing(String url, String raw) {
        super();
        this.playbackUrl = url;
        this.rawSource = raw;
    }
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof Playing)) {
            return false;
        }

        // Equality tolerates null fields, but hashCode dereferences both, so hashing needs them
        // non-null.
        if (!(Objects.equals(this.playbackUrl, ((Playing)(that)).playbackUrl)))
            return false;
        if (!(Objects.equals(this.rawSource, ((Playing)(that)).rawSource)))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Example: field hashes 5 and 7 give 5*31+7 = 162.
        int result = playbackUrl.hashCode();
        result = 31 * result + rawSource.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("Playing(playbackUrl=").append(playbackUrl)
                .append(", rawSource=").append(rawSource).append(')').toString();
    }
}
