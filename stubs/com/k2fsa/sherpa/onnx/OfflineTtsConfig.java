// Stand-in for sherpa-onnx's OfflineTtsConfig (not the real library): holds the model config.
package com.k2fsa.sherpa.onnx;

public class OfflineTtsConfig {
  private final OfflineTtsModelConfig model;

  private OfflineTtsConfig(Builder builder) {
    this.model = builder.model;
  }

  public OfflineTtsModelConfig getModel() { return model; }

  public static class Builder {
    private OfflineTtsModelConfig model = new OfflineTtsModelConfig.Builder().build();

    public Builder setModel(OfflineTtsModelConfig m) { model = m; return this; }

    public OfflineTtsConfig build() {
      return new OfflineTtsConfig(this);
    }
  }
}
