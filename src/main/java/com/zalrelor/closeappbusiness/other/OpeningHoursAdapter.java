/*
 * Feeds OpeningHoursItem entries to a ListView, using the delete_item layout for every row. The
 * row's text view shows one entry as day, from and to joined into a line, for example "Mon 08:00 -
 * 17:00". A ViewHolder kept in the row's tag lets recycled rows skip findViewById.
 */
package com.zalrelor.closeappbusiness.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.R;

import java.util.List;

/**
 * Adapter for opening-hours rows, shown as "day from - to". Each row holds a hidden delRel
 * control; the list's activity shows it on long press and does the delete.
 */
public class OpeningHoursAdapter extends BaseAdapter {
    private List<OpeningHoursItem> hourslist = null;
    Context mContext;
    LayoutInflater inflater;

    public OpeningHoursAdapter(Context context, List<OpeningHoursItem> arrayList) {
        mContext = context;
        this.hourslist = arrayList;
        inflater = LayoutInflater.from(mContext);
    }

    public class ViewHolder {
        TextView nameTxt;
    }

    @Override
    public int getCount() {
        return hourslist.size();
    }

    @Override
    public OpeningHoursItem getItem(int position) {
        return hourslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids shift when entries are removed; the entry's
        // own id is reached through getItem(position).getId().
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View rowView;
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied; the holder is attached as the tag so the row can be reused.
            rowView = inflater.inflate(R.layout.delete_item, null);
            holder.nameTxt = (TextView) rowView.findViewById(R.id.nameTxt);
            rowView.setTag(holder);
        } else {
            rowView = view;
            // A recycled row already carries the holder set in the branch above, so only its text
            // is rebound.
            holder = (ViewHolder) rowView.getTag();
        }

        OpeningHoursItem item = hourslist.get(position);
        holder.nameTxt.setText(item.getDay() + " " + item.getFrom() + " - " + item.getTo());

        return rowView;
    }
}
