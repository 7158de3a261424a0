/*
 * Immutable guide entry holding a name with start and end times; equality and hashing use all
 * three fields.
 */
package app.repo;

import kotlin.jvm.internal.Intrinsics;

public final class EpgProgram {
    public final String name;
    public final long startTime;
    public final long endTime;

    /**
     * Arguments come in the order start, end, name, which differs from the field order.
     */
    public EpgProgram(long start, long end, String name) {
        this.name = name;
        this.startTime = start;
        this.endTime = end;
    }

    public final String toString() {
        String name = this.name;
        long start = this.startTime;
        long end = this.endTime;
        StringBuilder sb = new StringBuilder("EpgProgram(name=");
        sb.append(name);
        sb.append(", start=");
        sb.append(start);
        sb.append(", end=");
        sb.append(end);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Folds each long into an int by XORing its high and low halves, then combines the parts with
     * the usual factor of 31, so equal programs hash alike.
     */
    public final int hashCode() {
        int hashCode = this.name.hashCode() * 31;
        long start = this.startTime;
        int result = (hashCode + ((int) (start ^ (start >>> 32)))) * 31;
        long end = this.endTime;
        return result + ((int) (end ^ (end >>> 32)));
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EpgProgram)) {
            return false;
        }
        EpgProgram epgProgram = (EpgProgram) other;
        if (!Intrinsics.areEqual(this.name, epgProgram.name)) {
            return false;
        }
        if (this.startTime != epgProgram.startTime) {
            return false;
        }
        return this.endTime == epgProgram.endTime;
    }
}
