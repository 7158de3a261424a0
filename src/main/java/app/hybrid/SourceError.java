/*
 * Resolver event reporting an error message for a requested address; the one-argument constructor
 * fills rawSource with an empty string.
 */
package app.hybrid;

import java.util.Objects;

/**
 * Erro para a fonte solicitada, com o endereço original em [rawSource].
 */
public final class SourceError extends ResolverEvent {
    public final String message;
    public final String rawSource;

    public SourceError(String message, String raw) {
        super();
        this.message = message;
        this.rawSource = raw;
    }
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof SourceError)) {
            return false;
        }

        // message must be non-null for equals and hashCode; rawSource may be null because both
        // methods use the null-tolerant Objects helpers.
        if (!(this.message.equals(((SourceError)(that)).message)))
            return false;
        if (!(Objects.equals(this.rawSource, ((SourceError)(that)).rawSource)))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the message hash times 31 with the rawSource hash; a null rawSource contributes
        // 0.
        int result = message.hashCode();
        result = 31 * result + Objects.hashCode(rawSource);
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("Error(message=").append(message)
                .append(", rawSource=").append(rawSource).append(')').toString();
    }

    public SourceError(String message) {
        this(message, "");
    }
}
