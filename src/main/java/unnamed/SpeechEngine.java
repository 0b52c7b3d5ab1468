/*
 * Static state shared by every speech call: one OfflineTts engine, the AudioTrack now playing and
 * the pending audio focus request. prepareModels must find both model files before an engine can
 * load them from files/tts_models. playSamples converts float audio and blocks its thread until
 * the clip has played. playSamples and resetEngine swap track and tts under LOCK, so a new track
 * and a reset cannot interleave.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.k2fsa.sherpa.onnx.OfflineTts;

import java.io.File;

/** The shared offline TTS engine (sherpa-onnx) and the track it plays through. */
public final class SpeechEngine {
    /**
     * Guards the track swap in playSamples and the full teardown in resetEngine.
     */
    public static final Object LOCK = new Object();
    public static final Object GENERATE_LOCK = new Object();
    public static OfflineTts tts;
    public static AudioTrack track;
    /**
     * volatile because it is cleared in playSamples' finally. It is read once into a local, so the
     * check and the abandon call see the same request.
     */
    public static volatile AudioFocusRequest focusRequest;

    /** Unpacks assets/tts_models to files/tts_models when needed; true when the model files are there. */
    public static boolean prepareModels(Context context) {
        File dir = new File(context.getFilesDir(), "tts_models");
        File model = new File(dir, "ru_RU-dmitri-medium.onnx");
        File tokens = new File(dir, "tokens.txt");
        // Copying runs only when either file is missing. The final check decides the result, so a
        // failed or partial copy returns false instead of throwing.
        if (!model.isFile() || !tokens.isFile()) {
            try {
                VoiceUtils.copyAssets(context, "tts_models", context.getFilesDir());
            } catch (Throwable error) {
                Log.w("VoiceSpeaker", "tts models unavailable: " + error.getMessage());
            }
        }
        return model.isFile() && tokens.isFile();
    }

    /** Plays float samples as PCM16 and waits for the end; granted focus is given back. */
    public static void playSamples(AudioManager audioManager, float[] samples, int sampleRate, boolean focusGranted) throws InterruptedException {
        // Two bytes per sample, little-endian: the low byte first, then the high byte taken from
        // sample >> 8.
        byte[] pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Clamping stops out-of-range floats from wrapping. 0.5 gives (int) 16383.5 = 16383,
            // stored as 0xFF then 0x3F; 1.5 is clamped to 1.0 and gives 32767.
            int sample = (int) (MathUtils.clamp(samples[i], -1.0f, 1.0f) * 32767.0f);
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        try {
            // Mono 16-bit stream mode matches the byte layout built above. The buffer is never
            // smaller than 4096 bytes, even when getMinBufferSize reports less.
            AudioTrack audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANT)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                    .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setBufferSizeInBytes(Math.max(AudioTrack.getMinBufferSize(sampleRate,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096))
                    .build();
            // Any previous track is stopped and released before the new one is published, so the
            // field holds at most one track.
            synchronized (LOCK) {
                releaseTrack();
                track = audioTrack;
            }
            audioTrack.play();
            // In stream mode this byte-array write blocks until all bytes are queued, so the wait
            // below starts with the whole clip handed over.
            audioTrack.write(pcm, 0, pcm.length);
            // The deadline is the clip length plus 500 ms: 22050 samples at 22050 Hz give 1000 +
            // 500 = 1500 ms. The 1000L keeps the product in long.
            long deadline = System.currentTimeMillis() + samples.length * 1000L / sampleRate + 500L;
            // Polls every 20 ms until the head reaches the last frame or the deadline passes, so a
            // stalled head cannot block forever. The track stays in the field until the next swap
            // or reset releases it.
            while (audioTrack.getPlaybackHeadPosition() < samples.length && System.currentTimeMillis() < deadline) {
                Thread.sleep(20L);
            }
        } finally {
            // Focus is given back even when building or playing throws, but only when the caller
            // says it was granted.
            if (focusGranted) {
                AudioFocusRequest request = focusRequest;
                if (request != null) {
                    audioManager.abandonAudioFocusRequest(request);
                }
                focusRequest = null;
            }
        }
    }

    /**
     * Takes the current track and clears the field before stopping it. Errors from stop or release
     * are ignored.
     */
    public static void releaseTrack() {
        AudioTrack audioTrack = track;
        track = null;
        if (audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Throwable ignored) {
            }
        }
    }

    /** Drops the engine and the track, so the next speech builds them again. */
    public static void resetEngine() {
        // Holding LOCK keeps a playSamples swap from publishing a track partway through the reset.
        synchronized (LOCK) {
            releaseTrack();
            try {
                if (tts != null) {
                    tts.release();
                }
            } catch (Throwable ignored) {
            }
            // tts is nulled whether or not release threw.
            tts = null;
        }
    }
}
