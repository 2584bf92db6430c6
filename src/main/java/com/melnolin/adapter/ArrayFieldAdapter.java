/*
 * Shows an array of DbTable rows as a text list in which every row displays the value of one
 * column chosen at construction. setItems swaps the array without notifying the list, so callers
 * refresh after calling it. TextItemHolder rows read their text back through getFieldValue. A null
 * array counts as zero rows, and out-of-range positions or null entries yield null.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.framework.database.DbTable;
import com.melnolin.holder.TextItemHolder;

public class ArrayFieldAdapter extends BaseListAdapter {

    private DbTable[] items = null;
 
    /**
     * A separate copy of the constructor context; getView still uses the inherited context field.
     */
    private Context context2 = null;

    private String fieldName = null;

    public ArrayFieldAdapter(Context context, String fieldName) {
        super(context);
        this.context2 = context;
        this.fieldName = fieldName;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        // Both accessors check bounds, so a stale position after setItems returns null rather than
        // throwing.
        if (items != null && items.length > position && position >= 0) {
            obj = items[position];
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextItemHolder item = null;
        View itemView;

        if (convertView == null) {
            item = new TextItemHolder(context, this);
            item.createView();
            itemView = item.getView();
            itemView.setTag(item);
        } else {
            itemView = convertView;
            item = (TextItemHolder) convertView.getTag();
        }
        
        item.bindPosition(position);            

        return itemView;
    }

    /**
     * Makes no notifyDataSetChanged call, so call it after swapping the array.
     */
    public void setItems(DbTable[] items) {
        this.items = items;
    }

    public String getFieldValue(int position) {
        String result = null;
        if (items != null && items.length > position && position >= 0) {
            DbTable item = items[position];
            if (item != null) {
                result = item.getValue(fieldName);
            }
        }
        return result;
    }
}
