/*
 * Creates listener records backed by a callback registry taken from a shared holder, falling back
 * to a lazily built process-wide tracker when the holder yields null. The tracker is built under a
 * lock and gets a model loader only when a version check and the loader's own validity check both
 * pass.
 */
package unnamed;

import android.content.Context;

import java.math.BigInteger;
import java.util.concurrent.locks.ReentrantLock;

public final class ClientProvider {
    public static final Holder clientFactory;
    public static final VoiceUtils defaultLevel;
    public static final ClientProvider INSTANCE = new ClientProvider();

    static {
        ClassRegistry.of(WindowInfoTracker.class).name();
        clientFactory = new Holder(Defaults.FACTORY);
        defaultLevel = VoiceUtils.OP_0;
    }

    public static ListenerRecord createClient(Context context) {
        context.getClass();
        CallbackRegistry callbackRegistry = (CallbackRegistry) clientFactory.get();
        if (callbackRegistry == null) {
            // Checked before and again after taking the lock, so later calls skip locking and a
            // second thread does not build another tracker.
            if (WindowAttachTracker.instance == null) {
                ReentrantLock reentrantLock = WindowAttachTracker.lock;
                reentrantLock.lock();
                try {
                    if (WindowAttachTracker.instance == null) {
                        ModelLoader modelLoader = null;
                        try {
                            // Only use the loader when the reported version is at least the minimum one
                            Counter128 version = Environment.readVersion();
                            if (version != null) {
                                Counter128 minimumVersion = Counter128.MINIMUM;
                                minimumVersion.getClass();
                                Object current = version.value.get();
                                current.getClass();
                                BigInteger currentValue = (BigInteger) current;
                                Object minimum = minimumVersion.value.get();
                                minimum.getClass();
                                // The version must be at least the minimum; a lower or missing
                                // version leaves the loader null.
                                if (currentValue.compareTo((BigInteger) minimum) >= 0) {
                                    ModelLoader candidateLoader = new ModelLoader(context);
                                    if (candidateLoader.isValid()) {
                                        modelLoader = candidateLoader;
                                    }
                                }
                            }
                        } catch (Throwable unused) {
                        }
                        WindowAttachTracker.instance = new WindowAttachTracker(modelLoader);
                    }
                } finally {
                    reentrantLock.unlock();
                }
            }
            callbackRegistry = WindowAttachTracker.instance;
            callbackRegistry.getClass();
        }
        ListenerRecord record = new ListenerRecord(callbackRegistry);
        defaultLevel.getClass();
        return record;
    }
}
