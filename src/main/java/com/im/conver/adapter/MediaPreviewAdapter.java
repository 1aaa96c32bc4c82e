/*
 * RecyclerView adapter that shows media thumbnails with Glide and lets the user reorder them by
 * dragging. attachToRecyclerView must be called to attach the ItemTouchHelper and an item-touch
 * listener whose long press starts a drag, because the callback turns off the helper's own
 * long-press drag. Each move reorders the shared mediaList in place, and getMediaList exposes that
 * list to callers. When a drag ends, the whole list is redrawn and the click listener receives the
 * item that is now first.
 */
package com.im.conver.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.im.conver.R;
import com.im.conver.entity.MediaModel;
import com.im.conver.view.OnRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 图片拖动排序
 */
public class MediaPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied, so drag moves reorder the caller's list directly.
     */
    private final ArrayList<MediaModel> mediaList;
    private final ItemTouchHelper touchHelper;
    private OnMediaClickListener clickListener;

    public MediaPreviewAdapter(Context context, ArrayList<MediaModel> mediaList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mediaList = mediaList;
        // DragSortCallback needs the enclosing instance, so the helper is created here, but it
        // does nothing until attachToRecyclerView runs.
        touchHelper = new ItemTouchHelper(new DragSortCallback());
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder) {
                // The drag has to be started by hand here because isLongPressDragEnabled returns
                // false.
                touchHelper.startDrag(holder);
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {

            }
        });
    }

    public ArrayList<MediaModel> getMediaList() {
        return mediaList;
    }

    public void setClickListener(OnMediaClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder, int position) {
        ((ImageViewHolder) holder).bindImage();
    }

    @NonNull
    @Override
    @SuppressLint("InflateParams")
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params from the XML root are not applied; the
        // lint suppression covers this.
        View view = inflater.inflate(R.layout.item_gif, null);
        return new ImageViewHolder(view);
    }

    @FunctionalInterface
    public interface OnMediaClickListener {
        void onMediaClick(MediaModel model);
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_item);
        }

        public void bindImage() {
            // Ignores the position passed to onBindViewHolder and reads the holder's layout
            // position at bind time instead.
            int position = getLayoutPosition();
            Glide
                    .with(context)
                    .load(mediaList.get(position).getPath())
                    .into(imageView);
        }
    }

    private class DragSortCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Dragging is allowed in all four directions; the swipe flags are 0, so swiping is
            // off.
            int dragFlag = ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlag, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder original, RecyclerView.ViewHolder target) {
            int from = original.getAdapterPosition();
            int to = target.getAdapterPosition();
            // Moves the dragged item one step at a time so the items in between shift by one. For
            // example, moving from 1 to 3 on [A,B,C,D] swaps (1,2) and then (2,3), which gives
            // [A,C,D,B].
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(mediaList, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(mediaList, i, i - 1);
                }
            }
            // Matches the list change exactly, so the RecyclerView animates a single move instead
            // of rebinding everything.
            notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            // Posted to this thread's looper rather than called directly, so the full refresh runs
            // after the helper finishes cleaning up the dragged view.
            new Handler().post(MediaPreviewAdapter.this::notifyDataSetChanged);
            if (clickListener != null) {
                // Reports whichever item is first once the drag ends, even if the order did not
                // change.
                clickListener.onMediaClick(mediaList.get(0));
            }
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // This override and the two below only call the default behavior and change nothing.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        }
    }
}
