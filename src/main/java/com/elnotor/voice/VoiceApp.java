/*
 * Application subclass that adds nothing to Application's default behaviour.
 */
package com.elnotor.voice;

import android.app.Application;

public final class VoiceApp extends Application {
}
