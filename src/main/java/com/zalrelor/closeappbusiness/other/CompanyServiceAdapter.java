/*
 * Backs a ListView with CompanyServiceItem rows. Each row's name TextView and ImageView are
 * recycled through a ViewHolder kept in the row's tag. getView reads the item's service and image
 * fields directly: it shows the service parsed as HTML and loads the image with Picasso.
 */
package com.zalrelor.closeappbusiness.other;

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
 * Adapter for a company's service rows: the service name and its image.
 */
public class CompanyServiceAdapter extends BaseAdapter {
    private List<CompanyServiceItem> servicelist = null;
    Context mContext;
    LayoutInflater inflater;

    public CompanyServiceAdapter(Context context, List<CompanyServiceItem> arrayList) {
        mContext = context;
        this.servicelist = arrayList;
        inflater = LayoutInflater.from(mContext);
    }

    public class ViewHolder {
        TextView nameTxt;
        ImageView image;
    }

    @Override
    public int getCount() {
        return servicelist.size();
    }

    @Override
    public CompanyServiceItem getItem(int position) {
        return servicelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position serves as the row id, so ids follow positions rather than items.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View rowView;
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root layout params of company_service_item are
            // not applied; the ViewHolder stored as the tag lets later binds skip findViewById.
            rowView = inflater.inflate(R.layout.company_service_item, null);
            holder.nameTxt = (TextView) rowView.findViewById(R.id.nameTxt);
            holder.image = (ImageView) rowView.findViewById(R.id.image);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }

        CompanyServiceItem item = servicelist.get(position);
        holder.nameTxt.setText(Html.fromHtml(item.service));
        // Picasso replaces any earlier request for this ImageView, so a reused row does not show
        // the previous service's image.
        Picasso.with(mContext).load(item.image).into(holder.image);

        return rowView;
    }
}
