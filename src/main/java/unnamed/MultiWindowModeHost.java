/*
 * Lets a ProducerScope listener subscribe to and unsubscribe from multi-window mode changes.
 */
package unnamed;

public interface MultiWindowModeHost {
    void addOnMultiWindowModeChangedListener(ProducerScope listener);

    void removeOnMultiWindowModeChangedListener(ProducerScope listener);
}
