// Stand-in for sherpa-onnx's OfflineTts (no neural model): checks the model file, then speaks a short tone per
// character (silence for spaces), so the audio's length follows the text.
package com.k2fsa.sherpa.onnx;

import java.io.File;

public class OfflineTts {
  private static final int SAMPLE_RATE = 22050;
  private static final float CHAR_SECONDS = 0.06f;
  private boolean released;

  public OfflineTts(OfflineTtsConfig config) {
    String model = config.getModel().getVits().getModel();
    if (!new File(model).isFile()) {
      throw new IllegalArgumentException("tts model not found: " + model);
    }
  }

  public int getSampleRate() {
    // Fixed at 22050 here, whereas the real OfflineTts reports the sample rate of its loaded
    // model.
    return SAMPLE_RATE;
  }

  public GeneratedAudio generate(String text) {
    if (released) {
      throw new IllegalStateException("tts released");
    }
    int perChar = (int) (SAMPLE_RATE * CHAR_SECONDS);
    float[] samples = new float[text.length() * perChar];
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (Character.isWhitespace(c)) {
        continue;
      }
      double hz = 180 + (c % 32) * 15;
      for (int j = 0; j < perChar; j++) {
        samples[i * perChar + j] = (float) (0.3 * Math.sin(2 * Math.PI * hz * j / SAMPLE_RATE));
      }
    }
    return new GeneratedAudio(samples, SAMPLE_RATE);
  }

  public void release() {
    released = true;
  }
}
