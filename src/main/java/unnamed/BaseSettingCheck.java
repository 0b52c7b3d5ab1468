/*
 * Base for a setting check that reports through isEnabled; the constructor's view and kind are not
 * stored.
 */
package unnamed;

public abstract class BaseSettingCheck {
    public BaseSettingCheck(io.flutter.view.b view, int kind) {
    }

    public abstract boolean isEnabled();
}
