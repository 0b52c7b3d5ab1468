/*
 * Abstract base that declares no members; everything comes from AppUtils.
 */
package unnamed;

public abstract class AbstractPanelBase extends AppUtils {
}
