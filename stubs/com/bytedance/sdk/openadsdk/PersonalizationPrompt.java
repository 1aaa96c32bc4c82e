// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served by the registry): the
// personalised-ads prompt of a dislike dialog. Stand-in ads have none.
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}
