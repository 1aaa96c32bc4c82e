/*
 * Grid adapter for picking media up to a selection limit. The adapter is its own item-click
 * listener: a click toggles the model in selectedItems, and convert ticks each row's checkbox
 * according to whether its item is in that list. With maxSelect 1, a new click replaces the old
 * pick. With a larger limit, a click past the limit calls OnSelectLimitListener and adds nothing.
 */
package com.im.conver.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.conver.R;
import com.im.conver.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

    /**
     * Membership is checked with MediaModel equality through contains and remove, and
     * getSelectedItems returns this same list.
     */
    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    private final int maxSelect;
    private OnSelectLimitListener listener;


    public MediaSelectAdapter(@Nullable List<MediaModel> data, int maxSelect) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxSelect = maxSelect;
    }

    public MediaSelectAdapter(@Nullable List<MediaModel> data, int maxSelect, ArrayList<MediaModel> selectedModels) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxSelect = maxSelect;
        selectedItems.clear();
        // Preselected models are copied in, so rows that match them appear checked on their first
        // bind.
        selectedItems.addAll(selectedModels);
    }


    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 imageView = helper.getView(R.id.qiv2_item);

        //设置图标
        if (item.getFlag() == 1) {
            //音频使用自己的图片
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.icon_audio);
        } else {
            //图片和视频使用内容预览
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide
                    .with(getContext())
                    .load(item.getPath())
                    .into(imageView);
        }

        //设置是否选择
        CheckBox checkBox = helper.getView(R.id.cb_item);
        checkBox.clearFocus();
        // The checked state is set on every bind, which keeps a recycled row from showing the
        // previous item's tick.
        checkBox.setChecked(selectedItems.contains(item));

        //视频显示时长
        TextView tv = helper.getView(R.id.tv_item);
        // Only flag 0 hides the duration; any other flag, audio's 1 included, shows it.
        if (item.getFlag() == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(item.getDuration());
        }
    }

    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectListener(OnSelectLimitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel model = getItem(position);
        if (!selectedItems.contains(model)) {
            // With maxSelect 1 and one item already held, clicking another item swaps it in. For
            // example, with A picked, clicking B clears A, refreshes A's row, and then adds B.
            if (maxSelect == 1 && selectedItems.size() == maxSelect) {
                // single selection: replace the previously selected item
                int oldSelectPosition = getItemPosition(selectedItems.get(0));
                selectedItems.clear();
                notifyItemChanged(oldSelectPosition);
            } else if (selectedItems.size() == maxSelect) {
                if (listener != null) {
                    listener.onLimitReached();
                }
                return;
            }
            selectedItems.add(model);
        } else {
            selectedItems.remove(model);
        }
        // Refreshes the clicked row so its checkbox matches the new membership.
        notifyItemChanged(position);
    }

    @FunctionalInterface
    public interface OnSelectLimitListener {
        void onLimitReached();
    }
}
