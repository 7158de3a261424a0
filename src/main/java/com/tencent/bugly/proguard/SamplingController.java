/*
 * Decides, per event name, whether to report by comparing a uniform random number with a sample
 * rate from a shared AttaConfig. The config is copied from the ConfigManager's "atta" property on
 * the first isSampled call after the SDK is initialised. It can also be set directly through
 * setConfig.
 */
package com.tencent.bugly.proguard;

public final class SamplingController {

    public static final class InstanceHolder {
        private static final SamplingController INSTANCE = new SamplingController();

        public static SamplingController getInstance() {
            return INSTANCE;
        }
    }

    private boolean configLoaded = false;

    private final AttaConfig sampler = new AttaConfig();
    
    public static SamplingController getInstance() {
        return InstanceHolder.getInstance();
    }
    
    private void loadConfigIfReady() {
        if (SdkState.isInitialized() && !this.configLoaded) {
            ModuleRegistry moduleRegistry = ModuleRegistry.INSTANCE;
            final ConfigItem property = ConfigManager.getInstance().getProperty("atta");
            if (property instanceof AttaConfig) {
                this.setConfig((AttaConfig) property);
            }
        }
    }

    public final void setConfig(final AttaConfig config) {
        this.sampler.copyFrom(config);
        this.configLoaded = true;
    }
    
    public final boolean isSampled(final String eventName) {
        this.loadConfigIfReady();
        // Example: a rate of 0.25 passes about one call in four. A rate of 0 never passes, since
        // Math.random() is never below 0.
        return Math.random() < this.sampler.getSampleRate(eventName);
    }
}
