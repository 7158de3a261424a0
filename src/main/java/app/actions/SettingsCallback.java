/*
 * Adapts one SettingsActivity setter to Kotlin's Function1 so a settings control can report a new
 * value; mode picks which setting is written, with modes 0 to 3 taking a String and the rest a
 * Boolean.
 */
package app.actions;

import com.cyrifen.pandap2p.SettingsActivity;

import kotlin.jvm.functions.Function1;

public final class SettingsCallback implements Function1 {
    public final SettingsActivity activity;
    public final int mode;

    @Override
    public final Object invoke(Object value) {
        // The value is cast unchecked, so a wrong type fails with ClassCastException and a null
        // Boolean with NullPointerException; the setter's result is returned as is.
        switch (this.mode) {
            case 0:
                return SettingsActivity.setServerUrl(this.activity, (String) value);
            case 1:
                return SettingsActivity.setClientId(this.activity, (String) value);
            case 2:
                return SettingsActivity.setMdmServer(this.activity, (String) value);
            case 3:
                return SettingsActivity.saveHeartbeat(this.activity, (String) value);
            case 4:
                return SettingsActivity.saveAutoStart(this.activity, ((Boolean) value).booleanValue());
            // Every mode other than 0 to 4 lands here.
            default:
                return SettingsActivity.saveNotifyUpdates(this.activity, ((Boolean) value).booleanValue());
        }
    }

    public SettingsCallback(SettingsActivity settingsActivity, int i) {
        this.mode = i;
        this.activity = settingsActivity;
    }
}
