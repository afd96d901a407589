/*
 * Binds a list of ServerHorizontalRecyclerviewItem to category_item rows of a RecyclerView.
 * onCreateViewHolder inflates a row and caches its two views in a ViewHolder. onBindViewHolder
 * then fills them for each position: the name parsed as HTML, and the image loaded by Picasso from
 * the item's image value.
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
 * Adapter for the home screen's horizontal strip of business categories: name and image.
 */
public class BusinessCategoryRecyclerViewAdapter extends RecyclerView.Adapter<BusinessCategoryRecyclerViewAdapter.ViewHolder> {
    /**
     * Held by reference, and its size is read at each getItemCount call, so the caller must notify
     * the adapter after changing the list.
     */
    private List<ServerHorizontalRecyclerviewItem> categorylist;
    Context mContext;

    public BusinessCategoryRecyclerViewAdapter(Context context, List<ServerHorizontalRecyclerviewItem> arrayList) {
        mContext = context;
        this.categorylist = arrayList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTxt;
        ImageView image;

        public ViewHolder(View view) {
            super(view);
            nameTxt = (TextView) view.findViewById(R.id.nameTxt);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the RecyclerView's layout
        // params while the RecyclerView adds the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServerHorizontalRecyclerviewItem item = categorylist.get(position);
        holder.nameTxt.setText(Html.fromHtml(item.getName()));
        // Picasso replaces any earlier request for the same ImageView, so a recycled row does not
        // end up showing the previous item's image.
        Picasso.with(mContext).load(item.getImage()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return categorylist.size();
    }
}
