/*
 * Logging contract that takes a format string and its array of arguments.
 */
package unnamed;

public interface LibraryLogger {
    void log(String format, Object[] args);
}
