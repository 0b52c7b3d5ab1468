// Stand-in for sherpa-onnx's OfflineTtsModelConfig (not the real library): the model and how to run it.
package com.k2fsa.sherpa.onnx;

public class OfflineTtsModelConfig {
  private final OfflineTtsVitsModelConfig vits;
  /**
   * Stored but never read here, like debug and provider; sherpa-onnx uses them for threading,
   * logging and execution provider.
   */
  private final int numThreads;
  private final boolean debug;
  private final String provider;

  private OfflineTtsModelConfig(Builder builder) {
    this.vits = builder.vits;
    this.numThreads = builder.numThreads;
    this.debug = builder.debug;
    this.provider = builder.provider;
  }

  public OfflineTtsVitsModelConfig getVits() { return vits; }

  public static class Builder {
    private OfflineTtsVitsModelConfig vits = new OfflineTtsVitsModelConfig.Builder().build();
    private int numThreads = 1;
    private boolean debug = false;
    private String provider = "cpu";

    public Builder setVits(OfflineTtsVitsModelConfig v) { vits = v; return this; }
    public Builder setNumThreads(int n) { numThreads = n; return this; }
    public Builder setDebug(boolean b) { debug = b; return this; }
    public Builder setProvider(String s) { provider = s; return this; }

    public OfflineTtsModelConfig build() {
      return new OfflineTtsModelConfig(this);
    }
  }
}
