/*
 * Final class that declares no members, so instances carry no state or behaviour.
 */
package unnamed;

public final class Logger {
}
