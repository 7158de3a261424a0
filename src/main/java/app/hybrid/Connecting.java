/*
 * Immutable connection state for one attempt to reach a named source, with a message, the attempt
 * number and the total. Equality, hashing and text form are all built from these four fields, so
 * two instances with the same values compare equal.
 */
package app.hybrid;

/** Tentativa de conexão a uma fonte. */
public final class Connecting extends ConnectionState {
    public final String sourceName;
    public final String message;
    public final int attempt;
    public final int total;

    public Connecting(String name, String message, int attempt, int total) {
        super();
        this.sourceName = name;
        this.message = message;
        this.attempt = attempt;
        this.total = total;
    }
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof Connecting)) {
            return false;
        }

        // sourceName and message are dereferenced directly here and in hashCode, so both must be
        // non-null.
        if (!(this.sourceName.equals(((Connecting) that).sourceName))) {
            return false;
        }
        if (!(this.message.equals(((Connecting) that).message))) {
            return false;
        }
        if (attempt != ((Connecting) that).attempt) {
            return false;
        }
        if (total != ((Connecting) that).total) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: field hashes 1 and 2, attempt 3 and total 4 give (31+2)*31 = 1023, then 1026,
        // then 1026*31+4 = 31810.
        int result = ((sourceName.hashCode() * 31) + message.hashCode()) * 31;
        result = result + attempt;
        result = 31 * result + total;
        return result;
    }

    @Override
    public String toString() {
        return "Connecting(sourceName=" + sourceName + ", message=" + message + ", attempt=" + attempt + ", total=" + total + ')';
    }
}
