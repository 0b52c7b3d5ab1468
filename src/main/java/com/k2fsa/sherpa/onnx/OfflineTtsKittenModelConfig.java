/*
 * Holds immutable settings for an offline text-to-speech model: paths to the model, voices and
 * tokens files, a data directory and a length scale. Values are collected on a mutable Builder
 * obtained from builder(), and build() copies them into final fields, after which the config
 * cannot change.
 */
package com.k2fsa.sherpa.onnx;

public class OfflineTtsKittenModelConfig {
  private final String model;
  private final String voices;
  private final String tokens;
  private final String dataDir;
  private final float lengthScale;

  /**
   * Private, so builder() followed by build() is the only way to create an instance.
   */
  private OfflineTtsKittenModelConfig(Builder builder) {
    this.model = builder.model;
    this.voices = builder.voices;
    this.tokens = builder.tokens;
    this.dataDir = builder.dataDir;
    this.lengthScale = builder.lengthScale;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getDataDir() { return dataDir; }
  public float getLengthScale() { return lengthScale; }
  public String getModel() { return model; }
  public String getTokens() { return tokens; }
  public String getVoices() { return voices; }

  public static class Builder {
    /**
     * Unset strings default to empty and lengthScale to 1.0, so a field is null only if a setter
     * was given null.
     */
    private String model = "";
    private String voices = "";
    private String tokens = "";
    private String dataDir = "";
    private float lengthScale = 1.0f;

    public Builder setDataDir(String dir) { dataDir = dir; return this; }
    public Builder setLengthScale(float scale) { lengthScale = scale; return this; }
    public Builder setModel(String path) { model = path; return this; }
    public Builder setTokens(String path) { tokens = path; return this; }
    public Builder setVoices(String path) { voices = path; return this; }

    /**
     * Each call returns a new config; setter calls made afterwards do not affect configs already
     * built.
     */
    public OfflineTtsKittenModelConfig build() {
      return new OfflineTtsKittenModelConfig(this);
    }
  }
}
