// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served by the registry): makes
// ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Creates loaders whose ad views are built with the given context.
 */
public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
