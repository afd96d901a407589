/*
 * Binds a list of OfferCategoryData to RecyclerView rows. onCreateViewHolder inflates
 * category_item, and the ViewHolder looks up the row's text and image views once. onBindViewHolder
 * then copies the title and drawable of the item at that position into those views. The list is
 * held by reference, so the rows and their count follow whatever the caller's list holds when
 * RecyclerView asks.
 */
package com.zalrelor.closeappbusiness.other;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.R;

import java.util.List;

/**
 * Adapter for the home screen's horizontal strip of offer categories: title and drawable.
 */
public class OfferCategoryAdapter extends RecyclerView.Adapter<OfferCategoryAdapter.ViewHolder> {
    /**
     * Read on every bind and count; an empty list shows no rows.
     */
    private List<OfferCategoryData> categorylist;
    Context mContext;

    public OfferCategoryAdapter(Context context, List<OfferCategoryData> arrayList) {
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OfferCategoryData item = categorylist.get(position);
        holder.nameTxt.setText(item.getTitle());
        // The drawable is a resource id, so it is loaded from the app's resources and not from a
        // URL.
        holder.image.setImageResource(item.getDrawable());
    }

    @Override
    public int getItemCount() {
        return categorylist.size();
    }
}
