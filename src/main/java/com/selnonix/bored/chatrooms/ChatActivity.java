/*
 * Shows a one-to-one chat with the user named by the intent extras "userid" and "username". The
 * conversation is stored under one database node whose key joins both user ids. onCreate finds the
 * views and builds that key, then attaches two listeners: one keeps the other user's avatar
 * current, and the other rebuilds the whole message list on every change and hands it to
 * MsgAdapter. Sending writes a child keyed by time plus a status child "000", which the back
 * button may reset to "0". The emoji grid inserts text codes that MsgAdapter later draws as
 * images, and both listeners are removed in onDestroy.
 */
package com.selnonix.bored.chatrooms;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatActivity extends Activity {

    /**
     * True only between onStart and onStop, so it reports whether this screen is visible; it is
     * static, so every instance shares it.
     */
    static boolean active = false;
    GridView gridView;
    ImageButton btnEmoji;
    ImageView avatarImage;
    TextView txtChatWith;
    ListView listView;
    EditText editText;
    RelativeLayout emojiPopup;
    /**
     * Rebuilt on every change of the chat node, and sendMessage reads its last entry to pick the
     * next key. Each map holds msg, utime, targetUserId and targetUserName.
     */
    ArrayList<HashMap<String, String>> listMessages;
    /**
     * Database key of this conversation, set by createChatUid in onCreate before any listener or
     * onDestroy uses it.
     */
    String chatUid;
    /** Removed at onDestroy, so a closed chat stops listening. */
    ValueEventListener avatarListener, messagesListener;
    /**
     * Parallel to emojisRes: code i is drawn with image i. MsgAdapter repeats the same pairs, so
     * both arrays must keep the same length and order, and a change must be made in both places.
     */
    String[] emojis = {":)","<3",":D",":(",":grin:",":|",":_(",":angry:",";)",">(",";,",":*","?|",":P",":X",":S",":_o","8)",":@",":shy:"};
    int[] emojisRes = {R.drawable.e1,R.drawable.e2,R.drawable.e3,R.drawable.e4,R.drawable.e5,R.drawable.e6,
            R.drawable.e7,R.drawable.e8,R.drawable.e9,R.drawable.e10,R.drawable.e11,R.drawable.e12,
            R.drawable.e13,R.drawable.e14,R.drawable.e15,R.drawable.e16,R.drawable.e17,R.drawable.e18,
            R.drawable.e19,R.drawable.e25 };

    public void onStart() {
        super.onStart();
        active = true;
    }
    public void onStop() {
        super.onStop();
        active = false;
    }
    protected void onDestroy() {
        super.onDestroy();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Removal needs the same references the listeners were attached to, so these paths must
        // match those in loadAvatar and loadUsersMessages.
        database.getReference("user_avatars").child(getIntent().getStringExtra("userid")).removeEventListener(avatarListener);
        database.getReference(chatUid).removeEventListener(messagesListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat);
        // Order matters: the views must exist before loadInfo and the listeners write to them, and
        // chatUid must be set before loadUsersMessages reads it.
        initGuiElements();
        loadInfo();
        createChatUid(UserWelcome.userId, getIntent().getStringExtra("userid") );
        loadAvatar();
        loadUsersMessages();
        populateEmojiGrid();
    }

    /**
     * Keeps listening until onDestroy, so the header picture changes whenever the other user's
     * avatar URL changes.
     * A null value, meaning no avatar, leaves the image untouched.
     */
    private void loadAvatar(){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("user_avatars").child(getIntent().getStringExtra("userid"));
        avatarListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String v = (String) dataSnapshot.getValue();
                if(v!=null){
                    Log.e("avatar", dataSnapshot.getKey()+dataSnapshot.getValue());
                    Picasso.with(getApplicationContext()).load((String) dataSnapshot.getValue()).into(avatarImage);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    @Override
    public void onBackPressed() {

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Child "000" is the status entry that sendMessage sets to "1_" plus the sender's id.
        final DatabaseReference statusRef = database.getReference(chatUid).child("000");
        statusRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String v =  dataSnapshot.getValue(String.class);
                if(v!=null){
                    // Only a user other than the last sender resets the status to "0"; if this
                    // user sent last, the value contains their id and stays. finish runs without
                    // waiting for this read.
                    if(!dataSnapshot.getValue(String.class).contains(UserWelcome.userId)){
                        statusRef.setValue("0");
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value

            }
        });
        finish();
    }

    private void initGuiElements() {
        listView = (ListView) findViewById(R.id.listView);
        editText = (EditText) findViewById(R.id.editText);
        gridView = (GridView) findViewById(R.id.gridView);
        emojiPopup = (RelativeLayout) findViewById(R.id.emojiPopup);
        btnEmoji = (ImageButton) findViewById(R.id.btnEmoji);
        avatarImage = (ImageView) findViewById(R.id.imageView6);
        txtChatWith = (TextView) findViewById(R.id.textView4);
    }

    private void populateEmojiGrid() {
        final ArrayList<HashMap<String, String>> listEmoji = new ArrayList<HashMap<String, String>>();
        for(int i=0;i<emojis.length;i++){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("emoji", emojis[i]);
            map.put("emojires", String.valueOf(emojisRes[i]));
            listEmoji.add(map);
        }
        EmojiAdapter adapterEmoji = new EmojiAdapter(getApplicationContext(), listEmoji);
        gridView.setAdapter(adapterEmoji);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getSelectionStart returns -1 when there is no selection, hence the clamp to 0,
                // and min and max handle a selection made backwards. With "hi" and the cursor at
                // 2, start and end are both 2, and choosing ":)" gives "hi:)".
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                editText.getText().replace(Math.min(start, end), Math.max(start, end),
                        listEmoji.get(position).get("emoji"), 0,
                        listEmoji.get(position).get("emoji").length());
            }
        });
    }

    private void createChatUid(String u1, String u2) {
        // The order depends on the ids' hash codes, not on which user calls, so when the codes
        // differ both sides build the same key. If u1 hashes to 5 and u2 to 3, this gives "u1_u2";
        // the other user, calling with the ids swapped, reaches the else branch and also gets
        // "u1_u2".
        if (u1.hashCode()>u2.hashCode()){
            chatUid = u1+"_"+u2;
        }else{
            chatUid = u2+"_"+u1;
        }
    }

    private void loadInfo(){
        txtChatWith.setText("Chat with "+getIntent().getStringExtra("username"));
    }

    private void loadUsersMessages(){

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(chatUid);
        // Read from the database
        messagesListener = myRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A fresh list each time, since the snapshot holds the whole conversation, not
                // only the new message.
                listMessages = new ArrayList<HashMap<String, String>>();

                for (DataSnapshot childDataSnapshot: dataSnapshot.getChildren()) {
                    Log.e("fblog",(String) childDataSnapshot.getValue());
                    // The status child is skipped so it is not shown as a message; every other
                    // child key is taken as a send time in seconds.
                    if(!childDataSnapshot.getKey().equals("000")){
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("msg", (String) childDataSnapshot.getValue());
                        map.put("utime", childDataSnapshot.getKey());
                        map.put("targetUserId", getIntent().getStringExtra("userid"));
                        map.put("targetUserName", getIntent().getStringExtra("username"));
                        listMessages.add(map);
                    }
                }

                listView.onSaveInstanceState();
                final MsgAdapter adapter = new MsgAdapter(getApplicationContext(), listMessages);
                listView.setAdapter(adapter);
                // Posted so the selection runs after the list has laid out the new adapter's rows,
                // which scrolls to the newest message.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Select last row so it will scroll into view...
                        listView.setSelection(adapter.getCount() - 1);
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.e("fblog", "Failed to read value.", error.toException());
            }
        });


    }

    public void btnSendClick(View view){
        sendMessage(editText.getText().toString());
    }

    /**
     * The stored value is "senderId|:|text"; MsgAdapter splits on "|:|". The key is the send time
     * in whole seconds, or the second after the newest message, so no message takes another's
     * key. Empty input writes nothing but still clears the box and hides the emoji
     * panel.
     */
    private void sendMessage(String s) {
        if(s.length()>0){
            long unixTime = System.currentTimeMillis() / 1000L;
            if (listMessages != null && listMessages.size() > 0) {
                // Example: at 1000 seconds, with the last message keyed 1000, the key becomes
                // 1001. The last entry of listMessages is taken as the newest.
                unixTime = Math.max(unixTime, Long.valueOf(listMessages.get(listMessages.size() - 1).get("utime")) + 1);
            }

            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference(chatUid).child(String.valueOf(unixTime));
            myRef.setValue(UserWelcome.userId+"|:|"+s);

            DatabaseReference statusRef = database.getReference(chatUid).child("000");
            // Written after the message so the status names the latest sender, which onBackPressed
            // compares against.
            statusRef.setValue("1_"+UserWelcome.userId);

        }

        editText.setText("");
        emojiPopup.setVisibility(View.GONE);
    }

    public void btnEmojiClick(View view){
        // Toggles the emoji panel; sendMessage also hides it after each send.
        if(emojiPopup.getVisibility() == View.VISIBLE){
            emojiPopup.setVisibility(View.GONE);
        }else{
            emojiPopup.setVisibility(View.VISIBLE);
        }
    }
}
