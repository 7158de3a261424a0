/*
 * Failure case of ApiResult: it carries a message, an application code and an HTTP status, with
 * equality, hashing and text all built from those three values.
 */
package result;

public final class Fail<T> extends ApiResult<T> {
    public final String message;
    public final int code;
    public final int httpStatus;

    public Fail(String message, int code, int httpStatus) {
        super();
        // Rejects a null message with an exception before any field is set.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
        this.code = code;
        this.httpStatus = httpStatus;
    }

    // Default-arguments form: code is always -1, and bit 4 of defaults makes httpStatus 0.
    public Fail(int httpStatus, String message, int defaults, int marker) {
        // Example: Fail(404, "HTTP 404", 2, 0) gives code -1 and httpStatus 404, while defaults 6
        // sets bit 4 and forces httpStatus to 0; marker is ignored.
        this(message, -1, (defaults & 4) != 0 ? 0 : httpStatus);
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Fail)) return false;
        Fail o = (Fail) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.message, o.message)) return false;
        if (this.code != o.code) return false;
        return this.httpStatus == o.httpStatus;
    }

    public final int hashCode() {
        return (this.message.hashCode() * 31 + this.code) * 31 + this.httpStatus;
    }

    public final String toString() {
        return "Fail(message=" + this.message + ", code=" + this.code + ", httpStatus=" + this.httpStatus + ")";
    }
}
