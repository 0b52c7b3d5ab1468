/*
 * Runs one shell loop through ShellRoot.runPreferSu, bounded at 5000 ms. Each package that matches
 * either grep pattern is added to the device idle whitelist, marked active and echoed. The echoed
 * names are trimmed and logged, and null output logs as empty. Any failure is logged rather than
 * thrown.
 */
package unnamed;

/**
 * Keeps the head unit's key server (the sender of the JALLATEC key broadcast) out of idle and
 * standby through the root shell, bounded by the shell's timeout; the outcome goes to DiagLog.
 */
public final class KeyServerKeepAlive implements Runnable {
    @Override
    public final void run() {
        try {
            String out = ShellRoot.runPreferSu(5000L, "for p in $(pm list packages 2>/dev/null | grep -i -e jallatec -e keyserver | cut -d: -f2); do cmd deviceidle whitelist +$p >/dev/null 2>&1; am set-inactive $p false 2>/dev/null; echo $p; done");
            DiagLog.log("keyserver_keepalive", "pkgs=" + StringUtils.trim(out == null ? "" : out));
        } catch (Throwable error) {
            DiagLog.log("keyserver_keepalive", "failed: " + error);
        }
    }
}
