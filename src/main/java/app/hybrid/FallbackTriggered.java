package app.hybrid;

import java.util.Objects;

/** Fallback de source ocorreu. */
public final class FallbackTriggered extends ConnectionState {
    public final String fromSource;
    public final String toSource;
    public final String reason;

    /**
     * fromSource is compared null-tolerantly in equals. toSource and reason are dereferenced
     * directly there.
     */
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
        FallbackTriggered thizz = this;

        if (!(Objects.equals(thizz.fromSource, ((FallbackTriggered)(that)).fromSource)))
            return false;
        // All three fields must match for two fallbacks to be equal.
        if (!(thizz.toSource.equals(((FallbackTriggered)(that)).toSource)))
            return false;
        if (!(thizz.reason.equals(((FallbackTriggered)(that)).reason)))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = android.support.v4.media.d_2.j(fromSource.hashCode() * 31, 31, toSource);
        return reason.hashCode() + result;
    }

    @Override
    public String toString() {
        return android.support.v4.media.d_2.s(new StringBuilder("FallbackTriggered(fromSource=").append(fromSource)
                .append(", toSource=").append(toSource).append(", reason="), reason, ')');
    }
}
