// Stand-in for Google Play Billing (com.android.billingclient:billing, v4 API), not served by a registry here.
package com.android.billingclient.api;

public final class SkuDetailsParams {
    java.util.List<String> skusList;
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(java.util.List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * An unset type or list passes here, whereas the library's build throws.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
