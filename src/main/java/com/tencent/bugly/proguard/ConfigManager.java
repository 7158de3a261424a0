/*
 * Keeps one shared configuration store, fills it through a loader and notifies the registered
 * listeners after each successful load. getConfigItem and getProperty first make sure the defaults
 * have been loaded once, using a volatile flag that is checked outside the lock and again inside
 * the synchronized ensureLoaded. loadConfig uses the installed loader, or the default loader,
 * whose source is set by setSource. The single instance lives in a holder class.
 */
package com.tencent.bugly.proguard;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ConfigManager implements Handler.Callback {
    /**
     * Volatile so the unlocked check in needsLoad sees the write made inside ensureLoaded on
     * another thread.
     */
    private volatile boolean configLoaded = false;
    public final ConfigStore config = new ConfigStore();
    /**
     * Copy-on-write set: duplicate listeners are ignored, and loadConfig iterates a snapshot, so
     * adding or removing a listener while notifying doesn't disturb the loop.
     */
    final CopyOnWriteArraySet<ConfigListener> listeners = new CopyOnWriteArraySet<ConfigListener>();
    final DefaultLoader defaultLoader = new DefaultLoader();
    ConfigLoader loader = null;
    public Handler handler = null;

    public static void loadConfig(ConfigManager manager, int type) {
        String tag = "RMonitor_config_fetcher";
        // An installed loader takes precedence; otherwise the default loader fed by setSource is
        // used.
        ConfigLoader activeLoader = manager.loader;
        if (activeLoader == null) {
            activeLoader = manager.defaultLoader;
        }

        if (activeLoader == null) {
            Logging.INSTANCE.i(tag, "load config fail for loader is null");
        } else {
            Logging.INSTANCE.d(tag, "load config now.");

            try {
                activeLoader.load(manager.config, type);
                // Listeners run only after load returns normally; if load or any listener throws,
                // the remaining listeners are skipped and the Throwable is logged instead of
                // propagating.
                Iterator<ConfigListener> listeners = manager.listeners.iterator();

                while (true) {
                    if (!listeners.hasNext()) {
                        return;
                    }

                    ConfigListener listener = listeners.next();
                    listener.onConfigLoaded(manager.config);
                }
            } catch (Throwable t) {
                Logging.INSTANCE.exception(tag, t);
            }
        }

    }

    public ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Marks every message as handled without acting on it.
     */
    @Override
    public final boolean handleMessage(Message message) {
        return true;
    }

    public final ConfigItem getConfigItem(String name) {
        // Fast unlocked check; ensureLoaded checks again under the lock, so concurrent first
        // readers load the defaults only once.
        if (this.needsLoad()) {
            this.ensureLoaded();
        }

        return this.config.getConfigItem(name);
    }

    public final ConfigProperty getProperty(String name) {
        if (this.needsLoad()) {
            this.ensureLoaded();
        }

        return this.config.getProperty(name);
    }


    public final void setSource(ConfigSource source) {
        this.defaultLoader.source = source;
    }

    public final boolean needsLoad() {
        return !this.configLoaded;
    }


    /**
     * The flag is set once loading ends, so a failing default load is logged once and never
     * retried, and a reader that sees it set finds the defaults in the store.
     */
    public final synchronized void ensureLoaded() {
        if (!this.configLoaded) {
            try {
                this.defaultLoader.loadDefault(this.config);
            } catch (Throwable t) {
                Logging.INSTANCE.exception("RMonitor_config_fetcher", t);
            }
            this.configLoaded = true;
        }

    }

    public static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, on the first getInstance call, and
         * class initialization guarantees this happens once.
         */
        private static final ConfigManager instance = new ConfigManager();

        public static ConfigManager get() {
            return instance;
        }
    }
}
