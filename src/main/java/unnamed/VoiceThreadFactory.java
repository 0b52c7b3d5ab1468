/*
 * Every thread it creates gets the same name, "voice-command", without a number.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class VoiceThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "voice-command");
    }
}
