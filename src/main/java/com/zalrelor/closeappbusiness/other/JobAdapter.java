/*
 * Binds JobItem postings to job_item rows, each with an action icon that opens a popup menu to
 * delete, pause or resume that job. Every text field is rendered through Html.fromHtml except the
 * category, which is set as plain text. Picking a menu entry starts the matching activity with the
 * job's raw fields as extras, then finishes the hosting activity. The menu hides resume when the
 * job's status is 1 and pause when it is 2; any other status shows all three entries.
 */
package com.zalrelor.closeappbusiness.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.activity.DeleteJobActivity;
import com.zalrelor.closeappbusiness.activity.PauseJobActivity;
import com.zalrelor.closeappbusiness.activity.ResumeJobActivity;

import java.util.ArrayList;
import java.util.List;

public class JobAdapter extends BaseAdapter {
    private ArrayList<JobItem> arraylist;
    /**
     * The caller's list itself; every row and every menu action reads it by position.
     */
    private List<JobItem> joblist = null;
    Context mContext;
    LayoutInflater inflater;
    private Functions f = new Functions();
    /**
     * Finished after any menu action launches its screen; mContext is the one used to start it.
     */
    Activity activity;

    public JobAdapter(Activity activity,Context context, List<JobItem> arrayList) {
        this.activity = activity;
        mContext = context;
        this.joblist = arrayList;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<JobItem>();
        this.arraylist.addAll(arrayList);
    }

    /**
     * Cached views of one inflated job_item row, stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    public class ViewHolder {
        TextView categoryTxt,titleTxt,descTxt,requirementTxt,qualificationTxt,how_to_applyTxt,statusTxt,application_deadlineTxt,agencyTxt;
        ImageView action;
    }

    @Override
    public int getCount() {
        return joblist.size();
    }

    @Override
    public JobItem getItem(int position) {
        return joblist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View rowView;
        final ViewHolder holder;
        // A null view means no row can be reused; otherwise the recycled row's holder is taken
        // back from its tag.
        if (view == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.job_item, null);
            holder.categoryTxt = (TextView) rowView.findViewById(R.id.job_catTxt);
            holder.titleTxt = (TextView) rowView.findViewById(R.id.titleTxt);
            holder.descTxt = (TextView) rowView.findViewById(R.id.descTxt);
            holder.requirementTxt = (TextView) rowView.findViewById(R.id.requirementTxt);
            holder.qualificationTxt = (TextView) rowView.findViewById(R.id.qualificationTxt);
            holder.how_to_applyTxt = (TextView) rowView.findViewById(R.id.how_to_applyTxt);
            holder.statusTxt = (TextView) rowView.findViewById(R.id.statusTxt);
            holder.application_deadlineTxt = (TextView) rowView.findViewById(R.id.application_deadlineTxt);
            holder.agencyTxt = (TextView) rowView.findViewById(R.id.agencyTxt);
            holder.action = (ImageView) rowView.findViewById(R.id.action);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }

        // Category is set as plain text; every other field goes through Html.fromHtml, so markup
        // in them is rendered and the row shows the formatted result.
        holder.categoryTxt.setText(joblist.get(position).getCategory());
        holder.titleTxt.setText(Html.fromHtml(joblist.get(position).getTitle()));
        holder.descTxt.setText(Html.fromHtml(joblist.get(position).getDesc()));
        holder.requirementTxt.setText(Html.fromHtml(joblist.get(position).getRequirement()));
        holder.qualificationTxt.setText(Html.fromHtml(joblist.get(position).getQualification()));
        holder.how_to_applyTxt.setText(Html.fromHtml(joblist.get(position).getHow_to_apply()));
        holder.statusTxt.setText(Html.fromHtml(joblist.get(position).getStatus_text()));
        holder.application_deadlineTxt.setText(Html.fromHtml(joblist.get(position).getDeadline()));
        holder.agencyTxt.setText(Html.fromHtml(joblist.get(position).getAgency()));


        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // the captured position matches the item the row now shows.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The wrapper applies the PopupMenu style to the menu, which is anchored to the
                // tapped icon.
                Context wrapper = new ContextThemeWrapper(mContext, R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper,v);
                popup.getMenuInflater().inflate(R.menu.job_popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {

                        // Each case sends the same ten extras under the same keys, using the raw
                        // strings from the list rather than the HTML-rendered text in the row. The
                        // cases differ only in the activity they start.
                        switch (item.getItemId()) {
                            case R.id.delete:


                                Intent delete = new Intent(mContext, DeleteJobActivity.class);
                                delete.putExtra("category", joblist.get(position).getCategory());
                                delete.putExtra("title", joblist.get(position).getTitle());
                                delete.putExtra("desc", joblist.get(position).getDesc());
                                delete.putExtra("requirement", joblist.get(position).getRequirement());
                                delete.putExtra("qualification", joblist.get(position).getQualification());
                                delete.putExtra("deadline", joblist.get(position).getDeadline());
                                delete.putExtra("how_to_apply", joblist.get(position).getHow_to_apply());
                                delete.putExtra("agency", joblist.get(position).getAgency());
                                delete.putExtra("status", joblist.get(position).getStatus_text());
                                delete.putExtra("id", joblist.get(position).getId());
                                mContext.startActivity(delete);
                                // Finishing after the start closes the job list, so leaving the
                                // started screen does not return to this instance of it.
                                activity.finish();
                                return true;
                            case R.id.pause:


                                Intent pause = new Intent(mContext, PauseJobActivity.class);
                                pause.putExtra("category", joblist.get(position).getCategory());
                                pause.putExtra("title", joblist.get(position).getTitle());
                                pause.putExtra("desc", joblist.get(position).getDesc());
                                pause.putExtra("requirement", joblist.get(position).getRequirement());
                                pause.putExtra("qualification", joblist.get(position).getQualification());
                                pause.putExtra("deadline", joblist.get(position).getDeadline());
                                pause.putExtra("how_to_apply", joblist.get(position).getHow_to_apply());
                                pause.putExtra("agency", joblist.get(position).getAgency());
                                pause.putExtra("status", joblist.get(position).getStatus_text());
                                pause.putExtra("id", joblist.get(position).getId());
                                mContext.startActivity(pause);
                                activity.finish();

                                return true;
                            case R.id.resume:

                                Intent resume = new Intent(mContext, ResumeJobActivity.class);
                                resume.putExtra("category", joblist.get(position).getCategory());
                                resume.putExtra("title", joblist.get(position).getTitle());
                                resume.putExtra("desc", joblist.get(position).getDesc());
                                resume.putExtra("requirement", joblist.get(position).getRequirement());
                                resume.putExtra("qualification", joblist.get(position).getQualification());
                                resume.putExtra("deadline", joblist.get(position).getDeadline());
                                resume.putExtra("how_to_apply", joblist.get(position).getHow_to_apply());
                                resume.putExtra("agency", joblist.get(position).getAgency());
                                resume.putExtra("status", joblist.get(position).getStatus_text());
                                resume.putExtra("id", joblist.get(position).getId());
                                mContext.startActivity(resume);
                                activity.finish();

                                return true;
                        }

                        // Any other item id is also reported as handled.
                        return true;
                    }
                });
                Menu popupMenu = popup.getMenu();
                // Status is read when the icon is tapped, so it reflects the list at that moment
                // rather than when the row was bound.
                int status = joblist.get(position).getStatus();

                // Hiding happens before show, so the menu opens already trimmed; each findItem
                // needs the id to exist in job_popup_menu or it returns null.
                if(status==1){
                    popupMenu.findItem(R.id.resume).setVisible(false);
                }else if(status==2){
                    popupMenu.findItem(R.id.pause).setVisible(false);
                }
                // Each tap builds a fresh popup and listener before showing it.
                popup.show();
            }
        });

        return rowView;
    }


}
