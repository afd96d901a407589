/*
 * Shows NewsFeedItem objects in newsfeed_item rows, each with a delete control. getView recycles
 * rows through a ViewHolder tag, fills title, description and date as HTML, and loads the image
 * with Picasso. The delete listener is replaced on every bind and starts the delete screen with
 * the bound item's fields as extras.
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
import com.zalrelor.closeappbusiness.activity.DeleteNewsFeedActivity;

import java.util.List;

/**
 * Adapter for the business's own news feed rows. Each row's DELETE control opens the delete
 * screen for that feed.
 */
public class NewsFeedAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference; changes appear after notifyDataSetChanged.
     */
    private List<NewsFeedItem> feedlist = null;
    Context mContext;
    LayoutInflater inflater;
    Activity activity;

    /**
     * mContext may be the application context, so the delete screen is started as a new task.
     * activity is finished after that screen starts.
     */
    public NewsFeedAdapter(Activity activity, Context context, List<NewsFeedItem> arrayList) {
        this.activity = activity;
        mContext = context;
        this.feedlist = arrayList;
        inflater = LayoutInflater.from(mContext);
    }

    public class ViewHolder {
        TextView titleTxt, descTxt, dateTxt;
        ImageView image;
        RelativeLayout deleteRel;
    }

    @Override
    public int getCount() {
        return feedlist.size();
    }

    @Override
    public NewsFeedItem getItem(int position) {
        return feedlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View rowView;
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.newsfeed_item, null);
            holder.titleTxt = (TextView) rowView.findViewById(R.id.titleTxt);
            holder.descTxt = (TextView) rowView.findViewById(R.id.descTxt);
            holder.dateTxt = (TextView) rowView.findViewById(R.id.dateTxt);
            holder.image = (ImageView) rowView.findViewById(R.id.image);
            holder.deleteRel = (RelativeLayout) rowView.findViewById(R.id.deleteRel);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }

        // Declared final so the click listener below reads the item of this bind, even after the
        // row is recycled for another position.
        final NewsFeedItem item = feedlist.get(position);
        holder.titleTxt.setText(Html.fromHtml(item.getTitle()));
        holder.descTxt.setText(Html.fromHtml(item.getDesc()));
        holder.dateTxt.setText(Html.fromHtml(item.getDate()));
        // Picasso cancels any earlier request for this ImageView, so a fast scroll does not leave
        // a stale image.
        Picasso.with(mContext).load(item.getImage()).into(holder.image);

        holder.deleteRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent delete = new Intent(mContext, DeleteNewsFeedActivity.class);
                delete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only five extras go: there is no status or target as the offer screens get, and
                // the item's name is not passed.
                delete.putExtra("id", item.getId());
                delete.putExtra("title", item.getTitle());
                delete.putExtra("desc", item.getDesc());
                delete.putExtra("image", item.getImage());
                delete.putExtra("date", item.getDate());
                mContext.startActivity(delete);
                // Finishing right after the start removes the list from the back stack, so the
                // delete screen does not return to it on back.
                activity.finish();
            }
        });

        return rowView;
    }
}
