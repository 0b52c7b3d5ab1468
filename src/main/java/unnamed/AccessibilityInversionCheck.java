/*
 * Reports whether display color inversion is switched on by reading the secure system setting
 * through the content resolver held by the flutter view.
 */
package unnamed;

import android.provider.Settings;

public final class AccessibilityInversionCheck extends BaseSettingCheck {
    public final io.flutter.view.b view;
    public final String settingKey;

    public AccessibilityInversionCheck(io.flutter.view.b view) {
        super(view, 2);
        this.view = view;
        this.settingKey = "accessibility_display_inversion_enabled";
    }

    @Override
    public final boolean isEnabled() {
        try {
            // Only a stored value of 1 counts as enabled; a setting that does not exist counts as
            // disabled.
            return Settings.Secure.getInt(this.view.f, this.settingKey) == 1;
        } catch (Settings.SettingNotFoundException unused) {
            return false;
        }
    }
}
