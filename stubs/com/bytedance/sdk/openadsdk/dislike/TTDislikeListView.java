// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served by the registry): the
// list that a dislike dialog's layout holds.
package com.bytedance.sdk.openadsdk.dislike;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TTDislikeListView extends ListView {

    public TTDislikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
