/*
 * Shows OfferItem search results in a RecyclerView. Each row is inflated from offer_item, and its
 * four text views and image view are found once in the ViewHolder. Binding fills the title,
 * company name, date and status text from the item at that position, then starts a Picasso load of
 * the image URL into the row's image view. The list is kept by reference, so getItemCount follows
 * the caller's list.
 */
package com.zalrelor.closeappbusiness.other;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrelor.closeappbusiness.R;

import java.util.List;

/**
 * Adapter for offers found by a search. Rows only show the offer.
 */
public class OffersSearchResultsAdapter extends RecyclerView.Adapter<OffersSearchResultsAdapter.ViewHolder> {
    private List<OfferItem> offerlist;
    Context mContext;

    public OffersSearchResultsAdapter(Context context, List<OfferItem> arrayList) {
        mContext = context;
        this.offerlist = arrayList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTxt, nameTxt, dateTxt, statusTxt;
        ImageView image;

        public ViewHolder(View view) {
            super(view);
            titleTxt = (TextView) view.findViewById(R.id.titleTxt);
            nameTxt = (TextView) view.findViewById(R.id.nameTxt);
            dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            statusTxt = (TextView) view.findViewById(R.id.statusTxt);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.offer_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OfferItem item = offerlist.get(position);
        // Each string is parsed with Html.fromHtml, so markup or entities in the server text are
        // rendered, not shown literally.
        holder.titleTxt.setText(Html.fromHtml(item.getTitle()));
        holder.nameTxt.setText(Html.fromHtml(item.getName()));
        holder.dateTxt.setText(Html.fromHtml(item.getDate()));
        holder.statusTxt.setText(Html.fromHtml(item.getStatus_text()));
        // Picasso loads off the main thread; because holders are recycled, a later bind to the
        // same image view replaces the earlier request for it.
        Picasso.with(mContext).load(item.getImage()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return offerlist.size();
    }
}
