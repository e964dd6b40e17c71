package com.selnonix.bored.chatrooms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screen after login: greets the signed-in user, lists every entry under "connected_users"
 * and opens a ChatActivity for the tapped user. Its static fields are read by UsersAdapter and
 * must be set before that adapter builds rows.
 */
public class UserWelcome extends Activity {
    TextView txtWelcome;
    FirebaseUser user;
    ListView listView;
    ArrayList<HashMap<String, String>> listUsers;

    ProgressBar progressBar;

    /**
     * Static so UsersAdapter can reach it; it stays null until getUserInfo runs with a signed-in
     * user.
     */
    public static String userId;
    String userEmail;
    public static String userName;

    ImageView myAvatarImage;
    CheckBox checkBox;
    public String p_username = "";
    public String p_userid = "";

    InterstitialAd mInterstitialAd;

    /**
     * Comma-led list such as ",uidA,uidB". It is reset in onCreate and refilled by UsersAdapter
     * from the stored favorites.
     */
    public static String myFavStr = "";
    /**
     * Read by UsersAdapter while rows are bound, so changing it only takes effect once getUserInfo
     * rebuilds the list.
     */
    public static Boolean filterFav = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_welcome);

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admob_app_id));

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addKeyword("local chat app for iphone")
                .addKeyword("imvu room")
                .addKeyword("live website chat")
                .addKeyword("chatrrom")
                .addKeyword("c hat")
                .addKeyword("live chat online website")
                .addKeyword("live web chat rooms")
                .addKeyword("chat rooms for cell phones")
                .addKeyword("chat for website")
                .build();

        mAdView.loadAd(adRequest);


        user = FirebaseAuth.getInstance().getCurrentUser();
        myFavStr = "";
        initGuiElements();

        //setup the interstitial ad

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstital_banner_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // interstitial closed
                requestNewInterstitial();
                // The chat opens only after the ad closes, using the p_username and p_userid saved
                // by the row click.
                openChat();
            }
        });
        // Must exist before any checkForNewMessages callback, which adds to it.
        lastNotArray = new ArrayList();
        requestNewInterstitial();

        //start keep alive timer
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.e("randomChat","keepalive");
            }
        };
        // Runs every 1000 ms after a 1000 ms delay on a background thread, until logOut or
        // onDestroy cancels it.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addKeyword("local chat app for iphone")
                .addKeyword("imvu room")
                .addKeyword("live website chat")
                .addKeyword("chatrrom")
                .addKeyword("c hat")
                .addKeyword("live chat online website")
                .addKeyword("live web chat rooms")
                .addKeyword("chat rooms for cell phones")
                .addKeyword("chat for website")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    private void loadMyAvatar() {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Needs userId, so this is only called from showUserInfo, after getUserInfo has set it.
        DatabaseReference userAvatar = database.getReference("user_avatars").child(userId);

        // Persistent listener: each call replaces the previous one, and onDestroy removes it.
        if (avatarListener != null) userAvatar.removeEventListener(avatarListener);
        avatarListener = userAvatar.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String photoURL = (String) dataSnapshot.getValue();

                if (photoURL != null) {
                    Log.e("avatar", dataSnapshot.getKey() + dataSnapshot.getValue());
                    Picasso.with(getApplicationContext()).load((String) dataSnapshot.getValue()).into(myAvatarImage);
                } else {

                    // When no avatar is stored, the auth profile photo is copied into
                    // "user_avatars" so other users' lists can show it. That write triggers this
                    // listener again, which then takes the first branch.

                    // The length > 1 check skips empty or one-character photo URLs.
                    if (user.getPhotoUrl() != null && user.getPhotoUrl().toString().length() > 1) {

                        // User is signed in
                        FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        FirebaseUser user = mAuth.getCurrentUser();

                        //save my avatar url in the database
                        DatabaseReference loggedUsers = FirebaseDatabase.getInstance().getReference("user_avatars").child(userId);
                        loggedUsers.setValue(user.getPhotoUrl().toString());

                        Picasso.with(getApplicationContext()).load(user.getPhotoUrl()).into(myAvatarImage);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    private void initGuiElements() {
        txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        myAvatarImage = (ImageView) findViewById(R.id.imageView10);
        checkBox = (CheckBox) findViewById(R.id.checkBox);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    filterFav = true;
                    // Both branches re-read the profile and rebuild the list, so rows pick up the
                    // new filter state.
                    getUserInfo();
                } else {
                    filterFav = false;
                    getUserInfo();
                }
            }
        });

    }


    @Override
    public void onBackPressed() {

        Toast.makeText(getApplicationContext(), "Tap the Logout icon to logout", Toast.LENGTH_LONG).show();

    }



    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //update user status and save to firebase db
        DatabaseReference loggedUsers = FirebaseDatabase.getInstance().getReference("connected_users").child(userId);
        // Marks this user offline with the "___0___" suffix that the list parser strips.
        loggedUsers.setValue(userName + "___0___");

        // Releases this screen's database listeners and timer, which would outlive it.
        if (usersListener != null) {
            FirebaseDatabase.getInstance().getReference("connected_users").removeEventListener(usersListener);
            FirebaseDatabase.getInstance().getReference("user_avatars").child(userId).removeEventListener(avatarListener);
        }
        for (String chatUid : chatListeners.keySet()) {
            FirebaseDatabase.getInstance().getReference(chatUid).child("000").removeEventListener(chatListeners.get(chatUid));
        }
        if (listView.getAdapter() != null) ((UsersAdapter) listView.getAdapter()).removeListeners();
        timer.cancel();
    }



    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, and each rebuild replaces the database listeners.
        getUserInfo();

    }


    private void getUserInfo() {
        if (user != null) {

            userName = user.getDisplayName();
            userEmail = user.getEmail();
            userId = user.getUid();

            if (userName != null) {
                showUserInfo();
            } else {
                // The profile update's callback calls getUserInfo again; once the display name is
                // set, the flow continues into showUserInfo.
                setDefaultUserName(userEmail);
            }
        }
    }

    private void setDefaultUserName(String email) {

        //set default user name from email

        Log.e("setDefaultUserName", String.valueOf(email));

        // An account with no email address takes its uid as the default name.
        int index = email == null ? -1 : email.indexOf('@');
        String defaultUserName = index < 0 ? user.getUid() : email.substring(0, index);

        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(defaultUserName)
                .build();

        user.updateProfile(profileUpdates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {

                            // Re-enters getUserInfo so the new display name is read and the list
                            // is shown.
                            getUserInfo();

                        }
                    }
                });
    }

    private void showUserInfo() {
        txtWelcome.setText("Hello " + userName + "!");
        loadMyAvatar();
        dbListenersSetup();
    }

    private void dbListenersSetup() {

        FirebaseDatabase database = FirebaseDatabase.getInstance();

        //save user status in firebase db
        DatabaseReference loggedUsers = database.getReference("connected_users").child(userId);
        // Each entry's value is the name plus "___1___" (online) or "___0___" (offline). The list
        // parser below relies on these suffixes.
        loggedUsers.setValue(userName + "___1___");

        //get a list of users from firebase db
        DatabaseReference connectedUsers = database.getReference("connected_users");

        if (usersListener != null) connectedUsers.removeEventListener(usersListener);
        usersListener = connectedUsers.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A new list is built on every change, because the adapter is also replaced each
                // time.
                listUsers = new ArrayList<>();
                HashMap<String, String> map;

                //add placeholder record at position 0
                map = new HashMap<>();
                // Row 0 is a dummy entry that UsersAdapter hides. It keeps real users from sitting
                // at position 0, which the adapter never checks for favorites.
                map.put("username", "0");
                map.put("userid", "0");
                map.put("newmsg", "0");
                map.put("status", "offline");
                listUsers.add(map);

                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                for (DataSnapshot child : dataSnapshot.getChildren()) {

                    Log.e("fblog", (String) child.getValue());

                    // Strips both status suffixes to get the display name. A name that itself
                    // contains a suffix text would lose it too.
                    String cleanUserName = ((String) child.getValue()).replace("___1___", "").replace("___0___", "");
                    map = new HashMap<>();

                    //put username and userid in hashmap
                    map.put("username", cleanUserName);
                    map.put("userid", child.getKey());
                    map.put("newmsg", "0");

                    if (((String) child.getValue()).contains("___1___")) {
                        map.put("status", "online");
                    } else {
                        map.put("status", "offline");
                    }

                    //add hashmap to array

                    if (!child.getKey().equals(userId)) {
                        listUsers.add(map);
                    }
                }

                //populate listview using custom adapter class
                final UsersAdapter adapter = new UsersAdapter(getApplicationContext(), listUsers);
                //set adapter to our listview, after the old rows stop listening
                if (listView.getAdapter() != null) ((UsersAdapter) listView.getAdapter()).removeListeners();
                listView.setAdapter(adapter);


                //for every user in user list, check if there are any new messages
                for (int ii = 0; ii < adapter.getCount(); ii++) {
                    // Row indexes match listUsers indexes. Row 0 yields the chat id for user "0",
                    // which only the dummy entry uses.
                    checkForNewMessages(getChatUid(userId, listUsers.get(ii).get("userid")), ii);
                }




                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Saved in fields because the interstitial's onAdClosed opens the chat
                        // later without the position.
                        p_username = listUsers.get(position).get("username");
                        p_userid = listUsers.get(position).get("userid");

                        // if interstitial ready, show it. if not load chat activity
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            openChat();
                        }
                    }

                });

                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {

                        toggleFav(listUsers.get(position).get("userid"));

                        // Returning true consumes the long press, so no normal click follows it.
                        return true;
                    }
                });


                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.e("fblog", "Failed to read value.", error.toException());
            }
        });

    }

    private void openChat() {
        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        intent.putExtra("username", p_username);
        intent.putExtra("userid", p_userid);
        startActivity(intent);
    }

    private void toggleFavAdd(String userid) {

        // Adds ",uid" to the end of the string. The whole string is then written back as this
        // user's favorites.
        myFavStr = myFavStr + "," + userid;

        DatabaseReference userFav = FirebaseDatabase.getInstance().getReference("user_favorites").child(userId);
        userFav.setValue(myFavStr);

        Toast.makeText(getApplicationContext(), "User Added to Favorites", Toast.LENGTH_SHORT).show();


    }

    private void toggleFavRem(String userid) {
        // Removes every ",uid" occurrence. If one id starts with another, the longer id loses its
        // prefix part too.
        myFavStr = myFavStr.replace("," + userid, "");

        DatabaseReference userFav = FirebaseDatabase.getInstance().getReference("user_favorites").child(userId);
        userFav.setValue(myFavStr);

        Toast.makeText(getApplicationContext(), "User Removed from Favorites", Toast.LENGTH_SHORT).show();

    }

    private void toggleFav(String userid) {

        // A plain substring test: an id counts as a favorite if it appears anywhere in the string,
        // even inside a longer id.
        if (myFavStr.contains(userid)) {
            toggleFavRem(userid);
        } else {
            toggleFavAdd(userid);
        }
    }

    public class ChildEventListener extends Service {


        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public ArrayList lastNotArray;

    /** This screen's database listeners, kept so each is replaced, not added again, and released. */
    ValueEventListener usersListener, avatarListener;
    HashMap<String, ValueEventListener> chatListeners = new HashMap<>();

    private void checkForNewMessages(String chatUid, final int userPos) {

        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // Each chat's status is read from the "000" child under the chat id node.
        DatabaseReference chatRef = db.getReference(chatUid).child("000");


        // Attach a listener to read the data at our chat reference, in place of the one that an
        // earlier list added
        if (chatListeners.containsKey(chatUid)) chatRef.removeEventListener(chatListeners.get(chatUid));
        chatListeners.put(chatUid, chatRef.addValueEventListener(new ValueEventListener() {

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);

                try {
                    // Unread means the value contains "1_" but not the current userId. A null
                    // value (no message yet) throws a NullPointerException, which the empty catch
                    // below swallows.
                    if (value.contains("1_") && !value.contains(userId)) {
                        Log.e("unread message", "unread message");

                        //there is an unread new message: mark the row, now if it is on screen and
                        //whenever it is bound
                        listUsers.get(userPos).put("newmsg", "1");
                        View row = listView.getChildAt(userPos - listView.getFirstVisiblePosition());
                        if (row != null) {
                            ImageView img = (ImageView) row.findViewById(R.id.imageView4);
                            img.setVisibility(View.VISIBLE);
                        }

                        // Locals, so a chat that a row tap is waiting to open stays that row's.
                        String p_username = listUsers.get(userPos).get("username");
                        String p_userid = listUsers.get(userPos).get("userid");

                        //show a notification
                        Intent in = new Intent(getApplicationContext(), ChatActivity.class);
                        in.putExtra("username", p_username);
                        in.putExtra("userid", p_userid);

                        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares
                        // one PendingIntent, and its extras become those of the latest sender.
                        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

                        //check if message from this user in not already in last notification list

                        Boolean msgexist = false;
                        for (int i=0; i < lastNotArray.size(); i++)
                        {

                            // Keeps each sender's name at most once in lastNotArray.
                            if (lastNotArray.get(i).equals(listUsers.get(userPos).get("username"))) {
                                msgexist = true;
                                break;
                            }

                        }

                        if (!msgexist) {
                            lastNotArray.add(listUsers.get(userPos).get("username"));
                        }

                        // No notification is posted while a chat screen is active.
                        if (!ChatActivity.active) {

                            Notification notification = new android.support.v7.app.NotificationCompat.Builder(getApplicationContext())
                                    .setTicker("randomChat")
                                    .setStyle(new NotificationCompat.BigTextStyle())

                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle("randomChat")
                                    .setContentText("New Message From " + listUsers.get(userPos).get("username"))
                                    .setContentIntent(pi)
                                    .setAutoCancel(true)
                                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                    .build();
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                            // The fixed id 0 means each new notification replaces the previous
                            // one.
                            notificationManager.notify(0, notification);

                        }


                    }
                } catch (java.lang.NullPointerException ex) {

                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        }));
    }


    /**
     * Both users must get the same id whichever is u1. Ordering by hashCode does that, but equal
     * hash codes of different ids put the pair in argument order, and the two sides then get
     * different ids.
     */
    private String getChatUid(String u1, String u2) {

        String cuid = "";

        //chat id must be generated in the same order so that both users share same chat uid
        if (u1.hashCode() > u2.hashCode()) {
            cuid = u1 + "_" + u2;
        } else {
            cuid = u2 + "_" + u1;
        }

        return cuid;
    }

    public void btnLogoutClick(View view) {
        logOut();
    }

    private void logOut() {

        //update user status and save to firebase db
        DatabaseReference loggedUsers = FirebaseDatabase.getInstance().getReference("connected_users").child(userId);
        // The status must be written before signOut, while the session still exists.
        loggedUsers.setValue(userName + "___0___");

        // sign out of firebase

        FirebaseAuth.getInstance().signOut();
        //log out of facebook
        LoginManager.getInstance().logOut();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);

        //cancel timer
        timer.cancel();

        finish();
    }

    public void editAccountClick(View view) {
        Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
        startActivity(intent);
    }



    private Timer timer;
    private TimerTask timerTask;
}
