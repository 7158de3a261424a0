package com.tencent.bugly.proguard;

/**
 * Runnable that loads config using the type given at construction.
 */
final class ConfigManager$2 implements Runnable {
    final ConfigManager manager;
    final int type;

    public ConfigManager$2(ConfigManager manager, int type) {
        this.manager = manager;
        this.type = type;
    }

    @Override
    public final void run() {
        ConfigManager.loadConfig(this.manager, this.type);
    }
}
