/*
 * Feeds NewsFeedItem objects to a RecyclerView. onCreateViewHolder inflates a newsfeed_strip_item
 * row and caches its views in a ViewHolder, and onBindViewHolder fills them for a position.
 * RecyclerView chooses when each runs and reuses holders, so each bind sets every field afresh.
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
 * Adapter for the home screen's horizontal news feed strip: title, description, image, poster's
 * name and date.
 */
public class NewsFeedRecyclerViewAdapter extends RecyclerView.Adapter<NewsFeedRecyclerViewAdapter.ViewHolder> {
    /**
     * Kept by reference; after changing the list the caller must call a notify method before the
     * RecyclerView shows the change.
     */
    private List<NewsFeedItem> feedlist;
    Context mContext;

    public NewsFeedRecyclerViewAdapter(Context context, List<NewsFeedItem> arrayList) {
        mContext = context;
        this.feedlist = arrayList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTxt, descTxt, nameTxt, dateTxt;
        ImageView image;

        public ViewHolder(View view) {
            super(view);
            titleTxt = (TextView) view.findViewById(R.id.titleTxt);
            descTxt = (TextView) view.findViewById(R.id.descTxt);
            nameTxt = (TextView) view.findViewById(R.id.nameTxt);
            dateTxt = (TextView) view.findViewById(R.id.dateTxt);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false keeps the row's XML layout params from parent while leaving
        // attachment to RecyclerView, which adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.newsfeed_strip_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NewsFeedItem item = feedlist.get(position);
        // All four text fields are parsed as HTML, so entities such as &amp; show as characters.
        holder.titleTxt.setText(Html.fromHtml(item.getTitle()));
        holder.descTxt.setText(Html.fromHtml(item.getDesc()));
        holder.nameTxt.setText(Html.fromHtml(item.getName()));
        holder.dateTxt.setText(Html.fromHtml(item.getDate()));
        // Picasso replaces any pending load for this holder's ImageView, so a reused holder shows
        // the new position's image.
        Picasso.with(mContext).load(item.getImage()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return feedlist.size();
    }
}
