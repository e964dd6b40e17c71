package com.selnonix.bored.chatrooms;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/*
list adapter used to display list of user in welcome screen listview
 */

public class UsersAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, String>> mItems;
    /** The rows' database listeners by user id, so a row bound again replaces its own. */
    private HashMap<String, ValueEventListener> favListeners = new HashMap<>();
    private HashMap<String, ValueEventListener> avatarListeners = new HashMap<>();

    /**
     * One view type per row means a row is only recycled into its own position. This stops async
     * image and visibility updates from landing on another user's row.
     */
    @Override
    public int getViewTypeCount() {
        // The type count is fixed when the adapter is set, which is why UserWelcome builds a new
        // adapter on each data change.
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public UsersAdapter(Context c, ArrayList<HashMap<String, String>> items) {
        mContext = c;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data; callers index the shared list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // build the row view for each user in the list
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every getView call replaces this row's persistent listeners for the avatar and favorite
        // state; removeListeners drops them all.
        FirebaseDatabase database = FirebaseDatabase.getInstance(); //get firebase database instance

        View rowView;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.useradapter, null);
        } else {
            rowView = convertView;
        }

        //find views by id
        final TextView textView = (TextView) rowView.findViewById(R.id.textView);
        final ImageView statusImage = (ImageView) rowView.findViewById(R.id.imageView3);
        final ImageView newMsgImage = (ImageView) rowView.findViewById(R.id.imageView4);
        final ImageView avatarImage = (ImageView) rowView.findViewById(R.id.imageView2);
        final ImageView starImage = (ImageView) rowView.findViewById(R.id.imageView12);
//set user name
        textView.setText(mItems.get(position).get("username"));
//set online and offline iocns according to user online state
        if (mItems.get(position).get("status").equals("online")) {
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.online);
            statusImage.setImageDrawable(myDrawable);
        } else {
            Drawable myDrawable = mContext.getResources().getDrawable(R.drawable.offline);
            statusImage.setImageDrawable(myDrawable);
        }
//show or hide blue new flashing icon according to state
        if (mItems.get(position).get("newmsg").equals("1")) {
            newMsgImage.setVisibility(View.VISIBLE);
        } else {
            newMsgImage.setVisibility(View.GONE);
        }

        //show user avatar

        getUsersAvatar(mItems.get(position).get("userid"), avatarImage, database);

        //hide the placeholder row, otherwise check if user is in favorite list and if he is show yellow star
        if (position == 0) {
            // INVISIBLE hides the dummy row at position 0 but keeps its height.
            rowView.setVisibility(View.INVISIBLE);
        }
        else {
            getIfUserIsFavorite(mItems.get(position).get("userid"), starImage, database, rowView);
        }
        return rowView;
    }

    private void getIfUserIsFavorite(final String userid, final ImageView imgstar, FirebaseDatabase db, final View v) {

        // Uses the static UserWelcome.userId, so it must be set before rows are bound.
        DatabaseReference userFav = db.getReference("user_favorites").child(UserWelcome.userId);

        // Read from the database
        if (favListeners.containsKey(userid)) userFav.removeEventListener(favListeners.get(userid));
        favListeners.put(userid, userFav.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String favdata = (String) dataSnapshot.getValue();

                if (favdata != null) {
                    Log.e("favdata", favdata);

                    if (favdata.contains(userid)) {

                        // Rebuilds the user's favorite list from the database, so toggleFav's
                        // contains test works after a restart. It is skipped when the id is
                        // already present.
                        if (!UserWelcome.myFavStr.contains(userid)) UserWelcome.myFavStr = UserWelcome.myFavStr + "," + userid;

                        imgstar.setVisibility(View.VISIBLE);

                    } else {
                        imgstar.setVisibility(View.GONE);
                        //collapse view to get favorite items to show on top bu hiding non-favorites
                        if (UserWelcome.filterFav) {

                            // When the favorites filter is on, non-favorite rows are hidden and
                            // shrunk to 1 px high, so favorites appear packed at the top. Rows
                            // already hidden stay hidden until the adapter is rebuilt.
                            v.setVisibility(View.GONE);
                            v.getLayoutParams().height = 1;
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    private void getUsersAvatar(String uid, final ImageView aImg, FirebaseDatabase db) {

        DatabaseReference userAvatar = db.getReference("user_avatars").child(uid);

        if (avatarListeners.containsKey(uid)) userAvatar.removeEventListener(avatarListeners.get(uid));
        avatarListeners.put(uid, userAvatar.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String photoURL = (String) dataSnapshot.getValue();

                // With no stored avatar the row keeps the layout's default image.
                if (photoURL != null) {
                    Log.e("avatar", dataSnapshot.getKey() + dataSnapshot.getValue());
                    Picasso.with(mContext).load((String) dataSnapshot.getValue()).into(aImg);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    /** Stops every row's listeners, once the list replaces this adapter or its screen closes. */
    public void removeListeners() {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        for (String userid : favListeners.keySet()) {
            db.getReference("user_favorites").child(UserWelcome.userId).removeEventListener(favListeners.get(userid));
        }
        for (String uid : avatarListeners.keySet()) {
            db.getReference("user_avatars").child(uid).removeEventListener(avatarListeners.get(uid));
        }
    }
}
