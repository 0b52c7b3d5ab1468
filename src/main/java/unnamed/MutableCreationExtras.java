/*
 * CreationExtras subclass that adds no members of its own.
 */
package unnamed;

public final class MutableCreationExtras extends CreationExtras {
}
