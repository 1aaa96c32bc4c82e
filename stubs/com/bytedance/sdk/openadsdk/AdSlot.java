// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served by the registry): one ad
// request.
package com.bytedance.sdk.openadsdk;

/**
 * An ad request: the slot's code id, how many ads and the accepted express size in dp.
 */
public class AdSlot {

    String codeId;
    int adCount = 1;
    float expressWidth;
    float expressHeight;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        /**
         * Ignored here, as are the deep-link and orientation setters; the real SDK sends them with
         * the request.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
