/*
 * Success case of ApiResult: it wraps one value, and its equality, hash and text are all taken
 * from that value.
 */
package result;

public final class Ok<T> extends ApiResult<T> {
    public final T value;

    public Ok(T value) {
        super();
        this.value = value;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Ok)) return false;
        Ok o = (Ok) other;
        // This calls the value's own methods directly, so a null value throws here and in
        // hashCode.
        return this.value.equals(o.value);
    }

    public final int hashCode() {
        return this.value.hashCode();
    }

    public final String toString() {
        return "Ok(value=" + this.value + ")";
    }
}
