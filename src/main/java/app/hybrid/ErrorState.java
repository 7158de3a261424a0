/*
 * Connection state carrying a single error message; equality and hashing depend on that message
 * alone.
 */
package app.hybrid;

/** Erro de conexão. */
public final class ErrorState extends ConnectionState {
    public final String message;

    public ErrorState(String msg) {
        super();
        this.message = msg;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof ErrorState)) {
            return false;
        }
        // message is dereferenced here and in hashCode, so it must be non-null; two errors with
        // equal text are equal.
        if (!(this.message.equals(((ErrorState) that).message)))
            return false;

        return true;

    }

    @Override
    public int hashCode() {
        return message.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("Error(message=").append(message).append(')').toString();
    }

}
