/*
 * A final subclass with no members of its own, so all its behavior comes from FragmentLogger.
 */
package unnamed;

public final class DefaultTask extends FragmentLogger {
}
