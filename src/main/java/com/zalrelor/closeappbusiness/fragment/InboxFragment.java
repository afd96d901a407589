/*
 * Shows the signed-in user's conversations from the local SQLite store in a ListView and opens a
 * chat screen for a tapped conversation. onCreateView reads the session, binds the views and calls
 * loadMessages once. While the fragment is resumed, receivers for "chatarrival" and
 * "update_message_status" call loadMessages again, rebuilding the list from the database on each
 * broadcast. loadMessages replaces both the list and the adapter, so onItemClick indexes into the
 * same list the adapter was last given.
 */
package com.zalrelor.closeappbusiness.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.activity.MessageActivity;
import com.zalrelor.closeappbusiness.other.ChatItem;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.InboxAdapter;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class InboxFragment extends Fragment implements AdapterView.OnItemClickListener{

    private static final String TAG = InboxFragment.class.getSimpleName();

    Context _context;
    private ProgressBar bar;
    ListView list;
    /**
     * Replaced wholesale by each loadMessages call; positions from clicks refer to the latest
     * replacement.
     */
    ArrayList<ChatItem> arraylist = new ArrayList<ChatItem>();
    InboxAdapter adapter;
    private Functions f;
    BroadcastReceiver chat_arrival_br;
    private SQLiteHandler db;
    private String sessionToken;
    private String user_type;
    private String userid;
    BroadcastReceiver message_status_update_br;

    //constructor
    public InboxFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        db = new SQLiteHandler(getActivity());
        // get user data from session
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        userid = user.get("cid");
        f = new Functions();

        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        list = (ListView) view.findViewById(R.id.list);

        list.setOnItemClickListener(this);

        bar.setVisibility(View.VISIBLE);
        // Called only after db, userid, list and bar are set, since loadMessages uses all four.
        loadMessages();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause so the calls stay paired. Broadcasts sent
        // while paused are missed, and onResume does not reload, so the list catches up only on
        // the next broadcast.
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter("chatarrival"));
        getActivity().registerReceiver(mMessageStatus, new IntentFilter("update_message_status"));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which the onResume/onPause pairing avoids.
        getActivity().unregisterReceiver(mMessageReceiver);
        getActivity().unregisterReceiver(mMessageStatus);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {


        // on company name click
        if(view.getId() == R.id.name){
            Intent i = new Intent(getContext(), MessageActivity.class);
            String name, image, chatter;

            // Requires userid to be non-null, since equals is called on it.
            if(userid.equals(arraylist.get(position).getFromid())){
                name = arraylist.get(position).getToname();
                image = arraylist.get(position).getToimage();
                chatter = arraylist.get(position).getToid();

            } else {
                name = arraylist.get(position).getFromname();
                image = arraylist.get(position).getFromimage();
                chatter = arraylist.get(position).getFromid();
            }

            i.putExtra("name", name);
            i.putExtra("image", image);
            i.putExtra("toid", chatter);
            i.putExtra("back_type", "0");

            startActivity(i);
        }

    }

    /**
     * Any chat arrival reloads the full list from the database rather than inserting just the new
     * item.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            loadMessages();
        }
    };

    private BroadcastReceiver mMessageStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("from");
            String to = intent.getStringExtra("to");

            loadMessages();
        }
    };

    public void loadMessages() {

        // Queried synchronously on the main thread; the returned list becomes both the adapter's
        // data and the source for click lookups.
        arraylist = db.inboxChatItems(userid);

        // Pass results to InboxAdapter
        adapter = new InboxAdapter(getActivity(), arraylist);

        // Binds the Adapter to the ListView
        list.setAdapter(adapter);

        // Hides the spinner shown in onCreateView; later reloads leave it hidden.
        bar.setVisibility(View.GONE);

    }

}
