// Stand-in for sherpa-onnx's OfflineTtsVitsModelConfig (not the real library): the VITS model's file paths.
package com.k2fsa.sherpa.onnx;

public class OfflineTtsVitsModelConfig {
  private final String model;
  /**
   * Never read in this stub, whereas sherpa-onnx loads its token table from this path.
   */
  private final String tokens;
  private final String dataDir;

  private OfflineTtsVitsModelConfig(Builder builder) {
    this.model = builder.model;
    this.tokens = builder.tokens;
    this.dataDir = builder.dataDir;
  }

  public String getModel() { return model; }

  public static class Builder {
    private String model = "";
    private String tokens = "";
    private String dataDir = "";

    public Builder setModel(String s) { model = s; return this; }
    public Builder setTokens(String s) { tokens = s; return this; }
    public Builder setDataDir(String s) { dataDir = s; return this; }

    public OfflineTtsVitsModelConfig build() {
      return new OfflineTtsVitsModelConfig(this);
    }
  }
}
