/*
 * Returns the item with the given name from the shared storage, or a new item with that name when
 * storage has none; the new item is not stored.
 */
package com.tencent.bugly.proguard;

final class ItemLookup {

    public static ConfigItem getOrCreateItem(String itemName) {
        ConfigItem item = Storage.StorageHolder.get().findItem(itemName);
        if (item == null) {
            item = new ConfigItem(itemName);
        }
        return item;
    }
}
