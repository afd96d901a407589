/*
 * Binds OfferItem objects to offer_item rows of an AdapterView. getView reuses rows the list hands
 * back, finding their views through a ViewHolder tag, so findViewById runs only when a row is
 * first inflated. Each bind fills title, name, date and status from the item at that position.
 */
package com.zalrelor.closeappbusiness.other;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrelor.closeappbusiness.R;

import java.util.List;

/**
 * Adapter for another member's offer rows. Rows only show the offer; they have no controls.
 * userid is the session's company id.
 */
public class MemberOffersAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so after changing it the caller calls
     * notifyDataSetChanged.
     */
    private List<OfferItem> offerlist = null;
    Context mContext;
    LayoutInflater inflater;

    public MemberOffersAdapter(int userid, Activity activity, Context context, List<OfferItem> arrayList) {
        mContext = context;
        this.offerlist = arrayList;
        inflater = LayoutInflater.from(mContext);
    }

    public class ViewHolder {
        TextView titleTxt, nameTxt, dateTxt, statusTxt;
        ImageView image;
    }

    @Override
    public int getCount() {
        return offerlist.size();
    }

    @Override
    public OfferItem getItem(int position) {
        return offerlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View rowView;
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.offer_item, null);
            holder.titleTxt = (TextView) rowView.findViewById(R.id.titleTxt);
            holder.nameTxt = (TextView) rowView.findViewById(R.id.nameTxt);
            holder.dateTxt = (TextView) rowView.findViewById(R.id.dateTxt);
            holder.statusTxt = (TextView) rowView.findViewById(R.id.statusTxt);
            holder.image = (ImageView) rowView.findViewById(R.id.image);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }

        OfferItem item = offerlist.get(position);
        // Fields are parsed as HTML, so entities such as &amp; show as characters.
        holder.titleTxt.setText(Html.fromHtml(item.getTitle()));
        holder.nameTxt.setText(Html.fromHtml(item.getName()));
        holder.dateTxt.setText(Html.fromHtml(item.getDate()));
        holder.statusTxt.setText(Html.fromHtml(item.getStatus_text()));
        // Picasso cancels any earlier load into this ImageView, so a recycled row does not keep
        // its previous item's image.
        Picasso.with(mContext).load(item.getImage()).into(holder.image);

        return rowView;
    }
}
