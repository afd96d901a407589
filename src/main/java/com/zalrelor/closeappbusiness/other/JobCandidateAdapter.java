/*
 * Binds JobCandidateItem applicants to job_candidate_item rows, each with a circular photo, name,
 * phone, profile and three actions. Tapping the photo opens a dialog with the full image in a
 * PhotoView, and the call action dials the stored phone number directly. The CV action opens the
 * cv value as a URI. The chat action starts MessageActivity for that applicant and finishes the
 * host activity. Listeners are set on each bind, so a recycled row acts on its current position.
 */
package com.zalrelor.closeappbusiness.other;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.activity.MessageActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class JobCandidateAdapter extends BaseAdapter {
    private ArrayList<JobCandidateItem> arraylist;
    /**
     * The caller's list itself, read by position in getView and in every click handler.
     */
    private List<JobCandidateItem> candidatelist = null;
    Context mContext;
    LayoutInflater inflater;
    private Functions f = new Functions();
    /**
     * Supplies the dialog builder, its layout inflater and the startActivity calls, and is
     * finished after the chat action.
     */
    Activity activity;

    public JobCandidateAdapter(Activity activity, Context context, List<JobCandidateItem> arrayList) {
        this.activity = activity;
        mContext = context;
        this.candidatelist = arrayList;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<JobCandidateItem>();
        this.arraylist.addAll(arrayList);
    }

    /**
     * Views of one inflated row, stored as its tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView nameTxt,profileTxt,phoneTxt;
        ImageView image;
        RelativeLayout viewCvRel,callRel,chatRel;
    }

    @Override
    public int getCount() {
        return candidatelist.size();
    }

    @Override
    public JobCandidateItem getItem(int position) {
        return candidatelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View rowView;
        final ViewHolder holder;
        // A null view means a new row is inflated; otherwise the recycled row's holder is reused.
        if (view == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.job_candidate_item, null);
            holder.nameTxt = (TextView) rowView.findViewById(R.id.nameTxt);
            holder.phoneTxt = (TextView) rowView.findViewById(R.id.phoneTxt);
            holder.profileTxt = (TextView) rowView.findViewById(R.id.profileTxt);
            holder.viewCvRel = (RelativeLayout) rowView.findViewById(R.id.viewCvRel);
            holder.callRel = (RelativeLayout) rowView.findViewById(R.id.callRel);
            holder.chatRel = (RelativeLayout) rowView.findViewById(R.id.chatRel);
            holder.image = (ImageView) rowView.findViewById(R.id.image);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }

        holder.nameTxt.setText(candidatelist.get(position).getName());
        // Phone and profile are rendered as HTML, while the dial action uses the raw phone string.
        holder.phoneTxt.setText(Html.fromHtml(candidatelist.get(position).getPhone()));
        holder.profileTxt.setText(Html.fromHtml(candidatelist.get(position).getProfile()));
        Picasso.with(mContext)
                .load(candidatelist.get(position).getPic())
                .transform(new CircleTransform())
                .into(holder.image);



        // Builds a new dialog on every tap; nothing keeps a reference to it after it is shown.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
                View mView = activity.getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                PhotoView photoView = (PhotoView) mView.findViewById(R.id.imageView);
                // The dialog loads the same picture without the circle transform, so the full
                // frame is shown.
                Picasso.with(mContext)
                        .load( candidatelist.get(position).getPic())
                        .into( photoView);

                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();

            }
        });








        holder.callRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_CALL places the call without the dialer's confirmation step, which is why
                // the CALL_PHONE check follows.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(
                        "tel:" + candidatelist.get(position).getPhone()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without the CALL_PHONE permission the tap does nothing: no request is made and
                // no message is shown.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                activity.startActivity(intent);

            }
        });

        holder.viewCvRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The cv value is parsed as a URI and opened with ACTION_VIEW. If no installed app
                // handles it, a message says so.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(candidatelist.get(position).getCv()));
                try {
                    activity.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "No app can open this CV.", Toast.LENGTH_LONG).show();
                }

            }
        });




        holder.chatRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // toid, name and image identify the applicant to MessageActivity, and back_type is
                // sent as "0".
                Intent i = new Intent(mContext, MessageActivity.class);
                i.putExtra("toid", candidatelist.get(position).getUserid());
                i.putExtra("name", candidatelist.get(position).getName());
                i.putExtra("image", candidatelist.get(position).getPic());
                i.putExtra("back_type","0");
                activity.startActivity(i);
                // Finishing after the start closes the candidate list, so leaving the chat does
                // not return to this instance of it.
                activity.finish();

            }
        });



        return rowView;
    }


}
