// Stand-in for the ADP ad SDK (com.adp.sdk), written from this project's calls.
// The settings of the ad SDK; the stand-in shows no ad, so it only keeps them.
package com.adp.sdk.dto;

public class ADPConfig {
    private ADPConfig() {
    }

    public static class Builder {
        public Builder disablePersonalRecommand(boolean disable) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public ADPConfig build() {
            return new ADPConfig();
        }
    }
}
