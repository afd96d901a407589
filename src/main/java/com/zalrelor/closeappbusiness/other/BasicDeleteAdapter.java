/*
 * Backs a ListView with a list of BasicItem and shows each item's name, parsed as HTML, in the
 * delete_item layout. List positions serve as item ids. Rows are recycled through a ViewHolder
 * kept in each row's tag, so nameTxt is looked up only once per inflated row.
 */
package com.zalrelor.closeappbusiness.other;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.R;

import java.util.List;

/**
 * Adapter for name rows that can be deleted. Each row holds a hidden delRel control; the list's
 * activity shows it on long press and does the delete.
 */
public class BasicDeleteAdapter extends BaseAdapter {
    private List<BasicItem> itemlist = null;
    Context mContext;
    LayoutInflater inflater;

    public BasicDeleteAdapter(Context context, List<BasicItem> arrayList) {
        mContext = context;
        // Kept by reference, so changes the caller makes to the list appear after
        // notifyDataSetChanged.
        this.itemlist = arrayList;
        inflater = LayoutInflater.from(mContext);
    }

    public class ViewHolder {
        TextView nameTxt;
    }

    @Override
    public int getCount() {
        return itemlist.size();
    }

    @Override
    public BasicItem getItem(int position) {
        return itemlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so after the list is reordered or shortened an id no longer
        // names the same item.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View rowView;
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the inflater does not apply the root layout params
            // of delete_item.
            rowView = inflater.inflate(R.layout.delete_item, null);
            holder.nameTxt = (TextView) rowView.findViewById(R.id.nameTxt);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }

        holder.nameTxt.setText(Html.fromHtml(itemlist.get(position).getName()));

        return rowView;
    }
}
