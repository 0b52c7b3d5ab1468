/*
 * Contract for objects that can supply CreationExtras on request.
 */
package unnamed;

public interface HasDefaultViewModelProviderFactory {
    CreationExtras getDefaultViewModelCreationExtras();
}
