// Stand-in for vosk-android's StorageService (not the real library): only the callback type and the two reply
// lambdas (`b` delivers a model, `c` an error) that the app's TargetPayloadRunnable calls.
package org.vosk.android;

import java.io.IOException;

import org.vosk.Model;

public class StorageService {
    public interface Callback<R> {
        void onComplete(R result);
    }

    public static void b(Callback<Model> callback, Model model) {
        callback.onComplete(model);
    }

    public static void c(Callback<IOException> callback, IOException error) {
        callback.onComplete(error);
    }
}
