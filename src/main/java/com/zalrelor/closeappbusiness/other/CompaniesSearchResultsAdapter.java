/*
 * Binds a list of CompanyItem to company_search_item rows of a RecyclerView, showing name, phone
 * and landmark parsed as HTML and the logo loaded by Picasso. Each bind attaches a click listener
 * that captures the item at that position. The listener starts CompanyActivity with every stored
 * company value copied into string extras. The list is held by reference from the caller and is
 * not changed here.
 */
package com.zalrelor.closeappbusiness.other;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.activity.CompanyActivity;

import java.util.List;

/**
 * Adapter for companies found by a search. Tapping a row opens that company's profile.
 */
public class CompaniesSearchResultsAdapter extends RecyclerView.Adapter<CompaniesSearchResultsAdapter.ViewHolder> {
    private List<CompanyItem> companylist;
    Context mContext;

    public CompaniesSearchResultsAdapter(Context context, List<CompanyItem> arrayList) {
        mContext = context;
        this.companylist = arrayList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTxt, phoneTxt, landmarkTxt;
        ImageView logo;

        public ViewHolder(View view) {
            super(view);
            nameTxt = (TextView) view.findViewById(R.id.nameTxt);
            phoneTxt = (TextView) view.findViewById(R.id.phoneTxt);
            landmarkTxt = (TextView) view.findViewById(R.id.landmarkTxt);
            logo = (ImageView) view.findViewById(R.id.logo);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.company_search_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener below can capture it. The listener keeps the item
        // bound at this time and is replaced each time the holder is bound again.
        final CompanyItem item = companylist.get(position);
        holder.nameTxt.setText(Html.fromHtml(item.getName()));
        holder.phoneTxt.setText(Html.fromHtml(item.getPhone()));
        holder.landmarkTxt.setText(Html.fromHtml(item.getLandmark()));
        Picasso.with(mContext).load(item.getLogo()).into(holder.logo);

        // Same extras as the home screen's latest company, plus the company's token.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, CompanyActivity.class);
                // back_type is always "0" from this list.
                i.putExtra("back_type", "0");
                // id is an int in CompanyItem; appending "" stores it as a String extra, so 42
                // becomes "42".
                i.putExtra("id", item.getId() + "");
                i.putExtra("token", item.getToken());
                i.putExtra("name", item.getName());
                i.putExtra("logo", item.getLogo());
                i.putExtra("about", item.getAbout());
                i.putExtra("region", item.getRegion());
                i.putExtra("town", item.getTown());
                i.putExtra("landmark", item.getLandmark());
                i.putExtra("direction", item.getDirection());
                i.putExtra("ghana_post", item.getGhana_post());
                i.putExtra("opening_hrs", item.getOpening_hrs());
                // Latitude and longitude go out as strings, as CompanyItem holds them.
                i.putExtra("latitude", item.getLatitude());
                i.putExtra("longitude", item.getLongitude());
                i.putExtra("phone", item.getPhone());
                i.putExtra("alt_phone", item.getAlt_phone());
                i.putExtra("website", item.getWebsite());
                // Started from the context given to the constructor.
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return companylist.size();
    }
}
