/*
 * Mutable keyed status record; key and value start empty, not null.
 */
package com.tencent.bugly.proguard;

public final class StatusRecord {
   public String key = "";
   public boolean enabled;
   public String value = "";
   public long timestamp;
}
