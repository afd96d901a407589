/*
 * Binds ChatItem conversations to message_item rows for a list, reusing inflated rows through a
 * ViewHolder kept as each row's tag. getView compares the item's user id with its sender id to
 * decide which party a row shows. It then fills the avatar, name, delivery status, a message
 * preview, a date label and an unread badge. The caller's list is read directly on each call, so
 * its current contents decide the rows.
 */
package com.zalrelor.closeappbusiness.other;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class InboxAdapter extends BaseAdapter {
    private ArrayList<ChatItem> arraylist;
    /**
     * The caller's list itself; getCount, getItem and getView all read it.
     */
    private List<ChatItem> chatlist = null;
    Context mContext;
    LayoutInflater inflater;
    private Functions f = new Functions();

    /**
     * Rewritten by each getView call with the shown party's id, name and image, so they hold the
     * row bound last.
     */
    String chatter="",name="",image="";

    public InboxAdapter(Context context, List<ChatItem> arrayList) {
        mContext = context;
        this.chatlist = arrayList;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<ChatItem>();
        this.arraylist.addAll(arrayList);
    }

    /**
     * Stored as the row's tag so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        TextView nameTxt,dateTxt,unreadMgsTxt,mgsTxt,mgsStatus;
        ImageView messageImv;
        RelativeLayout messageItemRel;
    }

    @Override
    public int getCount() {
        return chatlist.size();
    }

    @Override
    public ChatItem getItem(int position) {
        return chatlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View rowView;
        final ViewHolder holder;
        // A null view means no row can be reused, so one is inflated and given a new holder.
        if (view == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.message_item, null);
            holder.nameTxt = (TextView) rowView.findViewById(R.id.nameTxt);
            holder.mgsStatus = (TextView) rowView.findViewById(R.id.mgsStatus);
            holder.mgsTxt = (TextView) rowView.findViewById(R.id.mgsTxt);
            holder.dateTxt = (TextView) rowView.findViewById(R.id.dateTxt);
            holder.unreadMgsTxt = (TextView) rowView.findViewById(R.id.unreadMgsTxt);
            holder.messageImv = (ImageView) rowView.findViewById(R.id.messageImv);
            holder.messageItemRel = (RelativeLayout) rowView.findViewById(R.id.messageitem);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }

        // A recycled row keeps the colours of the row it showed before, so both start plain.
        holder.mgsStatus.setTextColor(holder.mgsTxt.getTextColors());
        holder.dateTxt.setTextColor(holder.mgsTxt.getTextColors());

        // userid must not be null, or equals throws. When userid matches fromid, the row shows the
        // "to" party and a delivery mark. Otherwise it shows the "from" party and clears the mark.
        String userid = chatlist.get(position).getUserid();

        if(userid.equals(chatlist.get(position).getFromid())){
            Picasso.with(mContext)
                    .load(chatlist.get(position).getToimage())
                    .transform(new CircleTransform())
                    .into(holder.messageImv);
            holder.nameTxt.setText(chatlist.get(position).getToname());
            chatter = chatlist.get(position).getToid();
            name = chatlist.get(position).getToname();
            image = chatlist.get(position).getToimage();

            // Must not be null, since isEmpty is called on it; an empty status shows "...".
            String messageStatus = chatlist.get(position).getStatus();
            if(!messageStatus.isEmpty()){

                try{
                    // Status 1 sets one HTML entity, and 2 and 3 set it twice. Status 3 also
                    // applies a fixed colour, which the reset at the top of the next bind undoes.
                    // Non-numeric text or any other number sets nothing here.
                    int mgStatus = Integer.parseInt(messageStatus);
                    if(mgStatus==1){
                        holder.mgsStatus.setText(Html.fromHtml("&#x2713;"));
                    }else if(mgStatus==2){
                        holder.mgsStatus.setText(Html.fromHtml("&#x2713;&#x2713;"));
                    }else if(mgStatus==3){
                        holder.mgsStatus.setTextColor(Color.parseColor("#83D8DE"));
                        holder.mgsStatus.setText(Html.fromHtml("&#x2713;&#x2713;"));
                    }
                }catch (Exception e){

                }



            }else{
                holder.mgsStatus.setText("...");
            }


        }else {
            Picasso.with(mContext)
                    .load(chatlist.get(position).getFromimage())
                    .transform(new CircleTransform())
                    .into(holder.messageImv);
            holder.nameTxt.setText(chatlist.get(position).getFromname());
            // Clears any mark a recycled row still shows from its previous item.
            holder.mgsStatus.setText("");
            chatter = chatlist.get(position).getFromid();
            name = chatlist.get(position).getFromname();
            image = chatlist.get(position).getFromimage();


        }


        // Type "1" shows the body as HTML; any other type shows a photo or document label chosen
        // by f.isImage on the attachment name.
        if(chatlist.get(position).getType().equals("1")){
            holder.mgsTxt.setText(Html.fromHtml(chatlist.get(position).getMessage()));
        }else {
            String filename = chatlist.get(position).getAttachments();
            if(f.isImage(filename)){
                holder.mgsTxt.setText(Html.fromHtml("&#x1F4F7; Photo"));
            }else {
                holder.mgsTxt.setText(Html.fromHtml("&#128206; Document"));
            }
        }

        // getTime must hold a date, a space and a time. The date is matched to today and yesterday
        // by plain string equality, and the time part is read only for today.
        String[] time = chatlist.get(position).getTime().split(" ");
        String date = time[0];
        String yesterday = f.getYesterdayDateString();
        String today = CommonMethods.getCurrentDate();

        if(today.equals(date)){
            holder.dateTxt.setText(f.changeTime(time[1]));
            if(chatlist.get(position).getAlerts()>0){
                holder.dateTxt.setTextColor(Color.parseColor(f.colorPrimary()));

            }
        }else if(yesterday.equals(date)){
            holder.dateTxt.setText("Yesterday");
            if(chatlist.get(position).getAlerts()>0){
                holder.dateTxt.setTextColor(Color.parseColor(f.colorPrimary()));
            }
        }else{
            // Older dates are split on hyphens and reversed, so parts A-B-C show as C/B/A.
            String[] format_date = date.split("-");
            String formatted_date = format_date[2]+"/"+format_date[1]+"/"+format_date[0];
            holder.dateTxt.setText(formatted_date);
        }


        // Runs for every date branch, so older rows with alerts also get the primary colour.
        // INVISIBLE keeps the badge's space when the count is zero.
        if(chatlist.get(position).getAlerts()>0){
            holder.dateTxt.setTextColor(Color.parseColor(f.colorPrimary()));
            holder.unreadMgsTxt.setVisibility(View.VISIBLE);
            holder.unreadMgsTxt.setText(chatlist.get(position).getAlerts()+"");
        }else{
            holder.unreadMgsTxt.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

}
