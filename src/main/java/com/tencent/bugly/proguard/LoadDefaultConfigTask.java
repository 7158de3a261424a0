package com.tencent.bugly.proguard;

/**
 * Runnable that loads config using the default load type.
 */
public final class LoadDefaultConfigTask implements Runnable {
    final ConfigManager manager;

    public LoadDefaultConfigTask(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        ConfigManager.loadConfig(this.manager, ConfigLoader.LoaderHolder.DEFAULT_LOAD_TYPE);
    }
}
