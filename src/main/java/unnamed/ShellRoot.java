/*
 * Process helper behind the su-first fallback. run reports every failure as null, and the public
 * methods turn that into an empty string or false.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Runs a shell command through su, else (su missing, refused or failing) through sh. Returns its
 * standard output, or "" when nothing ran within the timeout.
 */
public final class ShellRoot {
    public static String runPreferSu(long timeoutMs, String cmd) {
        // A command that runs under su but exits non-zero is run again under sh. Each attempt may
        // take up to timeoutMs, and its side effects can happen twice.
        String out = run("su", timeoutMs, cmd);
        if (out == null) {
            out = run("sh", timeoutMs, cmd);
        }
        return out == null ? "" : out;
    }

    public static boolean containsMarker(String output, String marker) {
        return output != null && output.contains(marker);
    }

    static String run(String shell, long timeoutMs, String cmd) {
        try {
            Process process = new ProcessBuilder(shell, "-c", cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Closing stdin at once gives the command end-of-input, so it cannot sit waiting on
            // the pipe.
            process.getOutputStream().close();
            if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                return null;
            }
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Output counts only with exit code 0; null sends runPreferSu on to the next shell.
            return process.exitValue() == 0 ? out : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
