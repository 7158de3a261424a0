/*
 * Holds five string fields of a report header and serialises them under tags 0 to 4 through the
 * struct streams. writeTo and readFrom must use the same tag for each field, so that data written
 * by one reads back correctly in the other. appendTo writes nothing.
 */
package com.tencent.bugly.proguard;

public final class ReportHeader extends BaseStruct implements Cloneable {
    public String category = "";
    public String detail = "";
    public String extra = "";
    public String name = "";
    public String subCategory = "";

    @Override // com.tencent.bugly.proguard.BaseStruct
    public final void appendTo(StringBuilder sb, int level) {
    }

    public ReportHeader() {
    }

    @Override // com.tencent.bugly.proguard.BaseStruct
    public final void writeTo(StructOutputStream out) {
        // Tag 0 is written unconditionally and read back as required. The other tags are skipped
        // when their field is null and read back as optional.
        out.write(this.name, 0);
        String str = this.category;
        if (str != null) {
            out.write(str, 1);
        }
        String str2 = this.subCategory;
        if (str2 != null) {
            out.write(str2, 2);
        }
        String str3 = this.detail;
        if (str3 != null) {
            out.write(str3, 3);
        }
        String str4 = this.extra;
        if (str4 != null) {
            out.write(str4, 4);
        }
    }

    @Override // com.tencent.bugly.proguard.BaseStruct
    public final void readFrom(StructInputStream in) {
        this.name = in.readString(0, true);
        this.category = in.readString(1, false);
        this.subCategory = in.readString(2, false);
        this.detail = in.readString(3, false);
        this.extra = in.readString(4, false);
    }
}
