// Stand-in for Google Play Billing (com.android.billingclient.api), written from this project's calls.
// The stand-in never leaves a purchase pending, so these settings change nothing.
package com.android.billingclient.api;

public class PendingPurchasesParams {
    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
