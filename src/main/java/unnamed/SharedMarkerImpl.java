/*
 * Empty implementation of SharedMarker with no state or behavior of its own.
 */
package unnamed;

public final class SharedMarkerImpl implements SharedMarker {
}
