/*
 * Connection state recording a switch from one source to another, with the reason for it.
 * Instances with equal fields are equal and share a hash.
 */
package app.hybrid;

import java.util.Objects;

/** Fallback de source ocorreu. */
public final class FallbackTriggered extends ConnectionState {
    public final String fromSource;
    public final String toSource;
    public final String reason;

    public FallbackTriggered(String fromSource, String toSource, String reason) {
        super();
        this.fromSource = fromSource;
        this.toSource = toSource;
        this.reason = reason;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof FallbackTriggered)) {
            return false;
        }

        // Only fromSource is compared in a null-tolerant way; toSource and reason are
        // dereferenced, and hashCode dereferences all three, so every field must be non-null for
        // hashing.
        if (!(Objects.equals(this.fromSource, ((FallbackTriggered)(that)).fromSource)))
            return false;
        if (!(this.toSource.equals(((FallbackTriggered)(that)).toSource)))
            return false;
        if (!(this.reason.equals(((FallbackTriggered)(that)).reason)))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Computes (from*31 + to)*31 + reason over the field hashes.
        int result = ((fromSource.hashCode() * 31) + toSource.hashCode()) * 31;
        return reason.hashCode() + result;
    }

    @Override
    public String toString() {
        return new StringBuilder("FallbackTriggered(fromSource=").append(fromSource)
                .append(", toSource=").append(toSource).append(", reason=").append(reason).append(')').toString();
    }
}
