package result;

import java.io.Serializable;

public final class Ok extends ApiResult {
    public final Serializable value;

    public Ok(Serializable value) {
        super();
        this.value = value;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Ok)) return false;
        Ok o = (Ok) other;
        // value is expected to be non-null, because equals and hashCode call it without a null
        // check.
        return this.value.equals(o.value);
    }

    public final int hashCode() {
        return this.value.hashCode();
    }

    public final String toString() {
        return "Ok(value=" + this.value + ")";
    }
}
