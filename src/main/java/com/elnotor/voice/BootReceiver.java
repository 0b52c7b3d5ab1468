/*
 * Reacts only to the boot-completed broadcast: it calls goAsync so the broadcast may outlive
 * onReceive, then passes the context and pending result to a runnable on a named worker thread.
 */
package com.elnotor.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.TargetPayloadRunnable;

import java.util.Objects;

// Starts the voice start-up work on a worker thread once the device has booted.
public final class BootReceiver extends BroadcastReceiver {
    static {
        DEFAULT_INDEX = 0;
    }
    public static final int DEFAULT_INDEX;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Throws NullPointerException early when context or intent is null.
        context.getClass();
        intent.getClass();
        if (!Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED"))
            return;
        final PendingResult pendingResult = goAsync();
        new Thread(new TargetPayloadRunnable(context, 0, pendingResult), "boot-voice-start").start();
    }
}
