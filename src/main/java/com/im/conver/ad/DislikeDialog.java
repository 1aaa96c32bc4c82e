/*
 * Custom dislike dialog for the ad SDK: getLayoutId and getTTDislikeListViewIds give the base
 * class the layout and the list view id it works with. The constructor flattens the ad's filter
 * words into one list, and FilterAdapter shows one plain text row per word. Picking a row
 * dismisses the dialog and passes the chosen word to the FilterCallback set with setCallback.
 */
package com.im.conver.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.im.conver.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface FilterCallback {
        void onFilterSelected(FilterWord filterWord);
    }

    final DislikeInfo dislikeInfo;
    final List<FilterWord> filterWords;
    final PersonalizationPrompt personalizationPrompt;
    private FilterCallback callback;

    /**
     * info must be non-null, because its filter words and personalization prompt are read right
     * here.
     */
    public DislikeDialog(Context context, DislikeInfo info) {
        super(context);
        this.dislikeInfo = info;
        this.filterWords = flattenWords(this.dislikeInfo.getFilterWords());
        this.personalizationPrompt = this.dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * Recursively replaces each word that has second options with its leaf options, e.g. [A, B
     * with options B1 and B2] becomes [A, B1, B2]; null input gives an empty list.
     */
    private List<FilterWord> flattenWords(List<FilterWord> filterWords) {
        ArrayList<FilterWord> result = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord filterWord : filterWords) {
                if (filterWord.hasSecondOptions()) {
                    result.addAll(flattenWords(filterWord.getOptions()));
                } else {
                    result.add(filterWord);
                }
            }
        }
        return result;
    }

    /**
     * Dismisses first, then reports the picked word; if the adapter item cannot be read as a
     * FilterWord, the callback receives null.
     */
    private void onItemPicked(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (callback != null) {
            FilterWord filterWord = null;
            try {
                filterWord = (FilterWord) parent.getAdapter().getItem(position);
            } catch (Throwable ignored) {
            }
            callback.onFilterSelected(filterWord);
        }
    }

    /**
     * Without a callback, a pick only dismisses the dialog.
     */
    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{
                R.id.lv_dislike_custom
        };
    }

    class FilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // filterWords is non-null after construction, since flattenWords returns a list in
            // every case.
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int i) {
            return filterWords == null ? null : filterWords.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FilterWord filterWord = (FilterWord) getItem(i);
            // Builds a new TextView for every row and ignores the recycled view, with 40 px
            // padding on each side and black centered text.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id matches the one returned by getTTDislikeListViewIds, and the lookup runs after
        // super.onCreate.
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new FilterAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> onItemPicked(parent, view, position, id));
    }
}
