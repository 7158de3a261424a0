/*
 * Holds a failed playback's message, which may be null, and its URL, which may not. Two instances
 * are equal when both fields match, and hashCode and toString use the same two fields.
 */
package playerstate;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorState extends PlayerState {
    public final String message;

    public final String url;

    public final boolean equals(final Object o) {
        // Identical references are equal at once; another object must be an ErrorState with a
        // matching message and URL.
        final boolean same = this == o;
        if (!same) {
            if (o instanceof ErrorState) {
                if (!Intrinsics.areEqual(this.message, ((ErrorState) o).message)) {
                    return false;
                }
                if (Intrinsics.areEqual(this.url, ((ErrorState) o).url)) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Example: url hash 5 and message hash 2 give 5 + 2 * 31 = 67; a null message hashes as 0.
        return this.url.hashCode() + ((this.message == null ? 0 : this.message.hashCode()) * 31);
    }

    public final String toString() {
        return new StringBuilder("Error(message=").append(this.message).append(", url=").append(this.url).append(')').toString();
    }

    public ErrorState(final String message, final String url) {
        // Rejects a null url at once, which lets hashCode call url.hashCode without a check.
        Intrinsics.checkNotNullParameter(url, "url");
        this.message = message;
        this.url = url;
    }
}
