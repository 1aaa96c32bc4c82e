/*
 * Adapter that shows a list of drawable resource ids as images, one per row, and replaces a row's
 * id through the base adapter's setData.
 */
package com.im.conver.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.conver.R;

import java.util.List;

public class IconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {


    public IconAdapter(List<Integer> data) {
        super(R.layout.login_item_mine,data);
    }
    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        // Each item is itself the drawable resource id to display.
        holder.setImageResource(R.id.iv_item,item);
    }

    /**
     * Replaces the icon at the given row and refreshes that row.
     */
    public void updateItemIcon(int position, int icon) {
        setData(position, icon);
    }
}
