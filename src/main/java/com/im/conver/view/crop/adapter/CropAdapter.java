/*
 * Shows the models returned by CropModel.getModels() as a RecyclerView list of icons in which
 * exactly one item is highlighted. Each bind tints the icon with the check color if its position
 * is the checked one, and with the default color otherwise. A click moves the checked position to
 * that item, rebinds the old and new rows, and then passes the model to the listener if one is
 * set. The color and listener setters return the adapter so calls can be chained.
 */
package com.im.conver.view.crop.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.conver.R;
import com.im.conver.view.crop.model.CropModel;

import java.util.List;

public class CropAdapter extends RecyclerView.Adapter<CropAdapter.ViewHolder> {
    private final List<CropModel> mData;
    private Listener mListener;
    /**
     * Starts at the first item, so the first icon is highlighted before any click.
     */
    private int mCheckPosition = 0;
    private int mCheckColor = Color.BLACK;
    private int mDefaultColor = Color.GRAY;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final ImageView mImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mImageView = itemView.findViewById(R.id.iv_item_crop);
        }

        public ImageView getImageView() {
            return mImageView;
        }

        public View getView() {
            return mView;
        }
    }

    public CropAdapter() {
        mData = CropModel.getModels();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.crop_item_layout, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CropModel model = mData.get(position);
        holder.getImageView().setImageResource(model.getIcon());
        holder.getImageView().setColorFilter(
                (position == mCheckPosition) ? mCheckColor : mDefaultColor);
        holder.getView().setOnClickListener(v -> {
            // The old index is kept so both rows can be rebound; clicking the checked row just
            // rebinds that one row twice.
            int temp = mCheckPosition;
            mCheckPosition = position;
            notifyItemChanged(temp);
            notifyItemChanged(mCheckPosition);
            if (mListener != null) {
                mListener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public CropAdapter setCheckColor(int checkColor) {
        mCheckColor = checkColor;
        // Only the checked row uses the check color, so only it is rebound, while a new default
        // color touches every other row.
        notifyItemChanged(mCheckPosition);
        return this;
    }

    public CropAdapter setDefaultColor(int defaultColor) {
        mDefaultColor = defaultColor;
        notifyDataSetChanged();
        return this;
    }

    public interface Listener {
        void onItemClick(final CropModel model);
    }

    public CropAdapter setListener(Listener listener) {
        this.mListener = listener;
        return this;
    }
}
