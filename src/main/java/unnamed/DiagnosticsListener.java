/*
 * Callback contract with one method that takes no arguments and one that takes an int code and an
 * object.
 */
package unnamed;

public interface DiagnosticsListener {
    void logCompressedProfile();

    void logResultCode(int code, Object data);
}
