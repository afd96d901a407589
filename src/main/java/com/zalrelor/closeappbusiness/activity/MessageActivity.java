/*
 * Shows one conversation between the logged-in company (userid from the session) and the other
 * party (toid), and sends new texts. onCreate reads the session and the intent extras. It then
 * marks the chat read in the local store, and on the server in the background, before filling the
 * list through loadMessages. Sending writes the message to the store first, redraws, and only then
 * starts send_message. The reply updates that same row's status through the shared mgs_id and
 * redraws again. onResume and onPause set and clear the current chatter around the time the screen
 * is visible.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.ChatItem;
import com.zalrelor.closeappbusiness.other.CommonMethods;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation with one user (extras toid, name, image, back_type) from the local store. A sent
 * text is kept in the store at once and gets its status from the server's reply.
 */
public class MessageActivity extends AppCompatActivity {

    private SQLiteHandler db;
    private Functions f;
    /**
     * Identity of the logged-in company from the session; userid is compared with each message's
     * fromid to tell sent rows from received ones.
     */
    private String sessionToken, userid, myname, mylogo;
    /**
     * Extras from the opening intent; toid keys every store query, server call and the chatter
     * marker for this screen.
     */
    private String toid, name, image, back_type;
    private ListView list;
    private EditText mgsEdit;
    /**
     * Replaced as a whole by loadMessages; ChatAdapter reads this field directly each time, so a
     * new adapter is set after each replacement.
     */
    ArrayList<ChatItem> arraylist = new ArrayList<ChatItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        // HashMap.get gives null for any key the session map lacks, and that null is carried into
        // the fields below.
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        userid = user.get("cid");
        myname = user.get("name");
        mylogo = user.get("logo");

        // check if user is logged in
        f.CheckLogin(MessageActivity.this);

        // Any absent extra is null here; name is also the bar title and the receiver name stored
        // with each sent message.
        Intent i = getIntent();
        toid = i.getStringExtra("toid");
        name = i.getStringExtra("name");
        image = i.getStringExtra("image");
        back_type = i.getStringExtra("back_type");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            // DISPLAY_SHOW_CUSTOM as the only option hides the default title and home icon, so the
            // custom back layout fills the bar.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    goBack();
                }
            });
            TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            title.setText(name);
        }

        list = (ListView) findViewById(R.id.list);
        mgsEdit = (EditText) findViewById(R.id.mgsEdit);

        // opening the conversation reads it, here and on the server
        db.readChats(userid, toid);
        // Runs off the main thread, and its reply only surfaces on failure, as a toast.
        new all_messages_read().execute();
        // Does not wait for the server call above; the rows come only from the local store.
        loadMessages();

        RelativeLayout sendRel = (RelativeLayout) findViewById(R.id.sendRel);
        sendRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimmed, so a text of only spaces counts as empty and is refused; the trimmed
                // text is what gets stored and sent.
                String message = mgsEdit.getText().toString().trim();
                if (message.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please type a message.", Toast.LENGTH_LONG).show();
                } else {
                    sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // records the open conversation as the current chatter
        f.resetChatter(getApplicationContext(), toid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An empty string clears the chatter once the screen leaves the foreground, so no
        // conversation counts as open.
        f.resetChatter(getApplicationContext(), "");
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same route as the bar's arrow, so leaving always starts
        // MainActivity rather than returning to the screen below.
        goBack();
    }

    // back_type "0": back to the inbox
    private void goBack() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        // Calling equals on the literal keeps a null back_type from throwing; any other value
        // opens MainActivity with no tab extra.
        if ("0".equals(back_type)) {
            i.putExtra("tab", "8");
        }
        startActivity(i);
        finish();
    }

    // The message is kept with an empty status ("...") until the server answers.
    private void sendMessage(String message) {
        // A random UUID gives the message an id before the server answers; send_message uses it to
        // find the same row when the status comes back.
        String mgs_id = UUID.randomUUID().toString();
        // Date and clock joined by one space, the shape ChatAdapter splits into its two parts.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Written before any network call so the row appears at once; if the reply is null or
        // unsuccessful, the row keeps its empty status and its " ..." mark.
        db.addChat(mgs_id, new ChatItem(userid, userid, toid, myname, mylogo, name, image, message, "", time, "", "1", 0));

        // Cleared before the request so the next message can be typed while this one is in flight.
        mgsEdit.setText("");
        loadMessages();
        // mgs_id and the text arrive in doInBackground as args[0] and args[1].
        new send_message().execute(mgs_id, message);
    }

    private void loadMessages() {
        // Takes whatever chatItems returns for this pair, then builds a new adapter, because the
        // adapter reads the arraylist field rather than a list it was given.
        arraylist = db.chatItems(userid, toid);
        list.setAdapter(new ChatAdapter());
        // Jumps to the last row of the list.
        list.setSelection(arraylist.size() - 1);
    }

    /**
     * mgs_id is kept in a field because it is needed again in onPostExecute, after the background
     * call has finished.
     */
    private class send_message extends AsyncTask<String, Void, JSONObject> {
        String mgs_id;

        @Override
        protected JSONObject doInBackground(String... args) {
            mgs_id = args[0];
            // The saved push token is sent along, or an empty string if none has been stored.
            String push_token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("push_token", "");
            JSONObject json = f.sendMessage(sessionToken, push_token, toid, name, image, args[1], mgs_id);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A null reply leaves the stored row as it is and shows nothing.
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    if (success == 1) {
                        // The status arrives encrypted and is stored decrypted; ChatAdapter shows
                        // "1" as one check mark and any other non-empty value as two.
                        db.updateChatStatus(mgs_id, f.decrypt(json.getString("status")));
                        loadMessages();
                    } else {
                        Toast.makeText(getApplicationContext(), f.decrypt(json.getString("message")), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class all_messages_read extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... args) {
            // Reports the conversation with toid as read on the server; the local side was done by
            // readChats before this task started.
            JSONObject json = f.allMessagesRead(sessionToken, toid);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    if (success != 1) {
                        Toast.makeText(getApplicationContext(), f.decrypt(json.getString("message")), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Rows of the conversation: sent messages on the right with their delivery mark.
    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arraylist.size();
        }

        @Override
        public ChatItem getItem(int position) {
            return arraylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows come back with the previous row's content, so the text, the time and
            // the gravity are all set again on every call.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.chat_item, parent, false);
            }
            ChatItem item = arraylist.get(position);
            TextView mgsTxt = (TextView) view.findViewById(R.id.mgsTxt);
            TextView timeTxt = (TextView) view.findViewById(R.id.timeTxt);

            // "date clock": the clock alone for today
            String[] time = item.getTime().split(" ");
            // time[1] is the clock part; for a row whose date part differs from the current date
            // string, the output is the date, a space, then the formatted clock.
            String when = f.changeTime(time[1]);
            if (!time[0].equals(CommonMethods.getCurrentDate())) {
                when = time[0] + " " + when;
            }

            // A row counts as sent when its fromid equals userid; only sent rows get a status
            // mark, and they sit at the end side while received rows sit at the start.
            boolean sent = item.getFromid().equals(userid);
            if (sent) {
                String status = item.getStatus();
                // Empty status means the server has not answered yet (" ..."), "1" gives one check
                // mark, and anything else gives two.
                if (status.isEmpty()) {
                    when += " ...";
                } else if (status.equals("1")) {
                    when += " \u2713";
                } else {
                    when += " \u2713\u2713";
                }
            }
            ((LinearLayout) view).setGravity(sent ? Gravity.END : Gravity.START);
            mgsTxt.setText(item.getMessage());
            timeTxt.setText(when);
            return view;
        }
    }
}
