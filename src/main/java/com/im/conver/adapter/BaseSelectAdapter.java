/*
 * Base quick adapter that tracks one selected row in selectedPosition, starting at row 0, and
 * redraws only the old and new rows when the selection moves.
 */
package com.im.conver.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseSelectAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    protected int selectedPosition = 0;

    public BaseSelectAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseSelectAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    /**
     * 更新选中条目
     *
     * @param position position
     * @return 是否选中成功
     */
    public boolean selectItem(int position) {
        if (selectedPosition == position) {
            return false;
        }
        // Rejects positions past the end; with 3 items, position 3 fails because 3 > 2.
        if (position > getItemCount() - 1) {
            return false;
        }
        int lastSelect = selectedPosition;
        selectedPosition = position;
        // Both rows are refreshed so that each one rebinds against the updated selectedPosition.
        notifyItemChanged(lastSelect);
        notifyItemChanged(selectedPosition);
        return true;
    }
}
