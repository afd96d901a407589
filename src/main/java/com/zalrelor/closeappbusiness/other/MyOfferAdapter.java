/*
 * Binds MyOfferItem objects to my_offer_item rows and turns each row's two controls into launches
 * of the pause or delete screen. Rows are recycled through a ViewHolder tag, and every bind
 * refills the texts, reloads the image with Picasso and replaces both click listeners. Each
 * listener captures the item bound at that moment and copies its fields into the intent's extras.
 */
package com.zalrelor.closeappbusiness.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.activity.DeleteOfferActivity;
import com.zalrelor.closeappbusiness.activity.PauseOfferActivity;

import java.util.List;

/**
 * Adapter for the business's own offer rows. Each row's PAUSE and DELETE controls open the pause
 * and delete screens for that offer.
 */
public class MyOfferAdapter extends BaseAdapter {
    private List<MyOfferItem> offerlist = null;
    Context mContext;
    LayoutInflater inflater;
    Activity activity;

    /**
     * mContext inflates rows and starts the screens. activity is finished after a control
     * launches its screen.
     */
    public MyOfferAdapter(Activity activity, Context context, List<MyOfferItem> arrayList) {
        this.activity = activity;
        mContext = context;
        this.offerlist = arrayList;
        inflater = LayoutInflater.from(mContext);
    }

    public class ViewHolder {
        TextView titleTxt, descTxt, statusTxt, dateTxt, targetTxt;
        ImageView image;
        RelativeLayout pauseRel, deleteRel;
    }

    @Override
    public int getCount() {
        return offerlist.size();
    }

    @Override
    public MyOfferItem getItem(int position) {
        return offerlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View rowView;
        final ViewHolder holder;
        if (view == null) {
            // Views are looked up only when a row is first inflated; a recycled row brings its
            // holder in its tag.
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.my_offer_item, null);
            holder.titleTxt = (TextView) rowView.findViewById(R.id.titleTxt);
            holder.descTxt = (TextView) rowView.findViewById(R.id.descTxt);
            holder.statusTxt = (TextView) rowView.findViewById(R.id.statusTxt);
            holder.dateTxt = (TextView) rowView.findViewById(R.id.dateTxt);
            holder.targetTxt = (TextView) rowView.findViewById(R.id.targetTxt);
            holder.image = (ImageView) rowView.findViewById(R.id.image);
            holder.pauseRel = (RelativeLayout) rowView.findViewById(R.id.pauseRel);
            holder.deleteRel = (RelativeLayout) rowView.findViewById(R.id.deleteRel);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }

        final MyOfferItem item = offerlist.get(position);
        // Title, description, status and date are parsed as HTML, so entities show as characters.
        // Target is set as plain text, so any markup in it shows as typed.
        holder.titleTxt.setText(Html.fromHtml(item.getTitle()));
        holder.descTxt.setText(Html.fromHtml(item.getDesc()));
        holder.statusTxt.setText(Html.fromHtml(item.getStatus_text()));
        holder.dateTxt.setText(Html.fromHtml(item.getDate()));
        holder.targetTxt.setText(item.getTarget());
        Picasso.with(mContext).load(item.getImage()).into(holder.image);

        // Both screens read the same extras; "status" carries the status text.
        holder.pauseRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are set on every bind and capture this bind's item, so a recycled row
                // opens the offer it now shows, not the one it was first built for.
                Intent pause = new Intent(mContext, PauseOfferActivity.class);
                // Extras carry the raw strings, markup included, not the text rendered in the row.
                pause.putExtra("id", item.getId());
                pause.putExtra("title", item.getTitle());
                pause.putExtra("image", item.getImage());
                pause.putExtra("desc", item.getDesc());
                pause.putExtra("status", item.getStatus_text());
                pause.putExtra("date", item.getDate());
                pause.putExtra("target", item.getTarget());
                // No new-task flag is added, so mContext must be an Activity context here;
                // NewsFeedAdapter adds the flag for that reason.
                mContext.startActivity(pause);
                // Finishing right after the start removes the list from the back stack, so going
                // back from the pause screen does not land on this list.
                activity.finish();
            }
        });

        holder.deleteRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same seven extras as the pause launch, so a field added to one intent
                // belongs in the other too.
                Intent delete = new Intent(mContext, DeleteOfferActivity.class);
                delete.putExtra("id", item.getId());
                delete.putExtra("title", item.getTitle());
                delete.putExtra("image", item.getImage());
                delete.putExtra("desc", item.getDesc());
                delete.putExtra("status", item.getStatus_text());
                delete.putExtra("date", item.getDate());
                delete.putExtra("target", item.getTarget());
                mContext.startActivity(delete);
                activity.finish();
            }
        });

        return rowView;
    }
}
