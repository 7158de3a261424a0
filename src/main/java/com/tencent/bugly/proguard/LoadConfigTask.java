package com.tencent.bugly.proguard;

/**
 * Runnable that loads config using the type given at construction.
 */
final class LoadConfigTask implements Runnable {
    final ConfigManager manager;
    final int type;

    public LoadConfigTask(ConfigManager manager, int type) {
        this.manager = manager;
        this.type = type;
    }

    @Override
    public final void run() {
        ConfigManager.loadConfig(this.manager, this.type);
    }
}
