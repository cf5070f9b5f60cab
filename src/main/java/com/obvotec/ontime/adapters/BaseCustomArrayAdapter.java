package com.obvotec.ontime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * {@link android.widget.ArrayAdapter} implementation that enables using of single view holder for multiple view type custom
 * array adapters. This class is base class of any custom array adapter that uses single view holder
 * for any purpose (to be to diminish the usage of findViewById() as possible).
 */
public abstract class BaseCustomArrayAdapter<T> extends ArrayAdapter<T> {
    protected LayoutInflater mInflater;
    protected int mViewResourceId;
    protected HashMap<String, Integer> viewIds;

    /**
     * This constructor sets no inflater, resource ID or view ID map, so getView fails unless a
     * subclass overrides it.
     */
    public BaseCustomArrayAdapter(Context context, int textViewResourceId) {
        super(context, 0);
    }

    public BaseCustomArrayAdapter(Context ctx, int row_list, List<T> data, HashMap<String, Integer> viewIds) {
        super(ctx, row_list, data);
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewResourceId = row_list;
        this.viewIds = viewIds;
    }

    public abstract View getCustomView(int position, View convertView, ViewGroup parent, BaseViewHolder holder, T item);

    /**
     * One lookup is made per key. A key whose ID is not in the row layout maps to null, and every
     * key must have an ID.
     */
    protected BaseViewHolder initHolder(View container) {
        BaseViewHolder holder = new BaseViewHolder();
        for (String s : viewIds.keySet()) {
            holder.views.put(s, container.findViewById(viewIds.get(s)));
        }
        return holder;
    }

    /**
     * This method should never return null.
     */
    protected View getInflatedView() {
        // Inflating with a null parent means the root's layout parameters from XML are not
        // applied.
        return mInflater.inflate(mViewResourceId, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BaseViewHolder holder;

        // The holder is built only when a new row is inflated; recycled rows get theirs back from
        // the tag.
        if (convertView == null) {
            convertView = getInflatedView();

            holder = initHolder(convertView);

            convertView.setTag(holder);

        } else {

            holder = (BaseViewHolder) convertView.getTag();

        }
        // The view here is never null, so the second inflate never happens.
        return getCustomView(position, convertView != null ? convertView : getInflatedView(), parent, holder, getItem(position));
    }

    /**
     * This is an inner class, so each holder is tied to its adapter instance.
     */
    public class BaseViewHolder {
        protected HashMap<String, View> views;

        {
            views = new HashMap<>();

        }
    }
}
