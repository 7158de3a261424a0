/*
 * Immutable value describing an available app release, with data-class style equality, hashing and
 * text. All seven fields take part in equals and hashCode, so two releases match only when every
 * field matches, and string fields compare with null-aware equality.
 */
package app.data;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class Release {
    public final boolean force;
    public final String changelog;
    public final String md5;
    public final long size;
    public final String url;
    public final int versionCode;
    public final String versionName;

    public Release(String versionName, String url, String md5, String changelog, boolean force, int versionCode, long size) {
        // Only url is rejected when null; versionName, md5 and changelog may be null, which
        // equals, hashCode and toString all accept.
        Intrinsics.checkNotNullParameter(url, "url");
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.md5 = md5;
        this.size = size;
        this.changelog = changelog;
        this.force = force;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Release)) {
            return false;
        }
        Release that = (Release) obj;
        if (this.versionCode != that.versionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.versionName, that.versionName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, that.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.md5, that.md5)) {
            return false;
        }
        if (this.size != that.size) {
            return false;
        }
        return Intrinsics.areEqual(this.changelog, that.changelog) && this.force == that.force;
    }

    @Override
    public final int hashCode() {
        // Fields are mixed with the multiply-by-31 chain in the same order as equals; a null
        // string adds 0, and url is hashed directly because the constructor keeps it non-null.
        int head = ((this.versionCode * 31 + Objects.hashCode(this.versionName)) * 31 + this.url.hashCode()) * 31;
        int result = (head + (this.md5 == null ? 0 : this.md5.hashCode())) * 31;
        long sizeBits = this.size;
        // The long size is folded to an int by XORing its high and low halves, and the boolean
        // adds 1231 or 1237, matching Long.hashCode and Boolean.hashCode.
        return (((result + ((int) ((sizeBits >>> 32) ^ sizeBits))) * 31) + Objects.hashCode(this.changelog)) * 31 + (this.force ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "Release(versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", url=" + this.url + ", md5=" + this.md5 + ", size=" + this.size + ", changelog=" + this.changelog + ", force=" + this.force + ")";
    }
}
