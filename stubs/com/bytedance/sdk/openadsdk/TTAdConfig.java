// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served by the registry): the
// settings the app hands to TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

/**
 * SDK settings. The stand-in keeps the app id and the data entry; the other switches are accepted
 * and have no effect on plain stand-in ads.
 */
public class TTAdConfig {

    String appId;
    String data;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        /**
         * Ignored here, as are the later switches; the real SDK applies them at init.
         */
        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder data(String data) {
            config.data = data;
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
