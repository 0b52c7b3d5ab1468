/*
 * Declares no members, so an implementing type gains no methods or constants.
 */
package unnamed;

public interface SharedMarker {
}
