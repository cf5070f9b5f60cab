/*
 * Binds FAQ items into list rows by setting each item's title on the view stored under KEY_TITLE,
 * while the base adapter handles inflating rows and reusing holders.
 */
package com.obvotec.ontime.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvotec.ontime.utils.FaqItem;

import java.util.HashMap;
import java.util.List;

/**
 * Custom {@link android.widget.ArrayAdapter} implementation for FAQ
 */
public class FaqAdapter extends BaseCustomArrayAdapter<FaqItem> {

    /**
     * The viewIds map given to the four-argument constructor must map this key to a TextView id in
     * the row layout.
     */
    public static final String KEY_TITLE = "key_title";

    public FaqAdapter(Context ctx) {
        super(ctx, 0);
    }

    public FaqAdapter(Context ctx, int viewResourceId) {
        super(ctx, viewResourceId);
    }

    public FaqAdapter(Context ctx, int row_list, List<FaqItem> data, HashMap<String, Integer> viewIds) {
        super(ctx, row_list, data, viewIds);
    }

    @Override
    public View getCustomView(int position, View convertView, ViewGroup parent, BaseViewHolder holder, FaqItem item) {
        ((TextView) holder.views.get(KEY_TITLE)).setText(item.getTitle());
        return convertView;
    }
}
