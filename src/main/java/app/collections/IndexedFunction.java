/*
 * Acts as a one-argument Kotlin function that writes a setting into the store's SharedPreferences
 * and returns Unit.
 */
package app.collections;

import app.data.SettingsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

/** Setting setters of SettingsStore, picked by index: 3 stores p2p_timeout_sec, clamped to 3..120 s. */
public final class IndexedFunction implements Function1 {
    public final int index;
    public final SettingsStore store;

    public IndexedFunction(int index, SettingsStore store) {
        this.index = index;
        this.store = store;
    }

    @Override
    public Object invoke(Object value) {
        // Any other index writes nothing.
        if (index == 3) {
            // value must be a Number; 200 is saved as 120 and 1 as 3.
            store.prefs.edit().putInt("p2p_timeout_sec", RangesKt.coerceIn(((Number) value).intValue(), 3, 120)).apply();
        }
        return Unit.INSTANCE;
    }
}
