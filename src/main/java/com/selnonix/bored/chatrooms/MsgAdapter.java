/*
 * Turns the chat's message maps into list rows. Each row splits the stored "senderId|:|text" value
 * and colours and aligns the bubble by whether the sender is the other user. It shows the key as a
 * local date and time and draws each emoji code in the text as its image. The code-to-image pairs
 * match the emoji grid in ChatActivity. The list is read as given, because ChatActivity builds a
 * new adapter on each database change instead of updating this one.
 */
package com.selnonix.bored.chatrooms;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MsgAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * Held by reference; each map must carry msg, utime and targetUserId.
     */
    private ArrayList<HashMap<String, String>> mItems;


    public MsgAdapter(Context _context,
                      ArrayList<HashMap<String, String>> _items) {
        mContext = _context;
        mItems =_items;
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // Rows are recycled, so a view is inflated only when none is passed in. Every field below
        // is set on each call, so a reused row keeps nothing from its previous message.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.msgadapter, null);
        }

        TextView textView = (TextView) v.findViewById(R.id.textView);
        TextView textViewTime = (TextView) v.findViewById(R.id.textViewTime);
        LinearLayout msgLayout = (LinearLayout) v.findViewById(R.id.msgLayout);
        RelativeLayout msgWrapper = (RelativeLayout) v.findViewById(R.id.msgWrapper);

        // The value must contain the separator, since index 1 of the split is read below.
        String rawmsg = mItems.get(position).get("msg");
        // "|:|" is escaped because split takes a regex. Index 0 is the sender id, index 1 is the
        // text, whole even if it holds "|:|" itself.
        String[] rawmsgarr = rawmsg.split("\\|\\:\\|", 2); // split msg in
        // 0-user, 1-message

        String msg;
        // The key is whole seconds, as written by sendMessage; a key that is not a number throws
        // here.
        long unixSeconds = Long.valueOf(mItems.get(position).get("utime"));
        Date date = new Date(unixSeconds*1000L); // *1000 is to convert seconds to milliseconds
        // Formatted in the device's default time zone, day first, to the minute.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm"); // the format of your date
        String formattedDate = sdf.format(date);
        textViewTime.setText(formattedDate);

        // Messages from the other user get the incoming shape on the left, and anything else goes
        // right. Both branches set background and gravity, so a recycled row is fully reset.
        if(rawmsgarr[0].equals(mItems.get(position).get("targetUserId"))){
            msgLayout.setBackgroundResource(R.drawable.shape_in);
            msgWrapper.setGravity(Gravity.LEFT);
            msg = rawmsgarr[1];
        }else{
            msgLayout.setBackgroundResource(R.drawable.shape_out);
            msgWrapper.setGravity(Gravity.RIGHT);
            msg = rawmsgarr[1];
        }

        // Spans are laid over the original text, so the codes stay in the string and only their
        // display becomes an image.
        SpannableString text = new SpannableString(msg);

        // Each block finds every occurrence of one code and covers exactly its characters with the
        // image; searching again from start+1 moves past the match. For "a :) b :)" the spans
        // cover 2-4 and 7-9.
        if(msg.contains(":)")){
            int start = msg.indexOf(":)");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e1);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf(":)", start +1);
            }
        }

        if(msg.contains("<3")){
            int start = msg.indexOf("<3");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e2);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf("<3", start +1);
            }
        }

        if(msg.contains(":D")){
            int start = msg.indexOf(":D");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e3);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf(":D", start +1);
            }
        }

        if(msg.contains(":(")){
            int start = msg.indexOf(":(");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e4);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf(":(", start +1);
            }
        }

        // Longer codes use their own span length: 6 here, 3 for ":_(" and ":_o", 7 for ":angry:"
        // and 5 for ":shy:".
        if(msg.contains(":grin:")){
            int start = msg.indexOf(":grin:");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e5);
                text.setSpan(is, start, start+6,0);
                start = msg.indexOf(":grin:", start +1);
            }
        }

        if(msg.contains(":|")){
            int start = msg.indexOf(":|");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e6);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf(":|", start +1);
            }
        }

        if(msg.contains(":_(")){
            int start = msg.indexOf(":_(");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e7);
                text.setSpan(is, start, start+3,0);
                start = msg.indexOf(":_(", start +1);
            }
        }

        if(msg.contains(":angry:")){
            int start = msg.indexOf(":angry:");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e8);
                text.setSpan(is, start, start+7,0);
                start = msg.indexOf(":angry:", start +1);
            }
        }

        if(msg.contains(";)")){
            int start = msg.indexOf(";)");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e9);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf(";)", start +1);
            }
        }

        if(msg.contains(">(")){
            int start = msg.indexOf(">(");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e10);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf(">(", start +1);
            }
        }

        if(msg.contains(";,")){
            int start = msg.indexOf(";,");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e11);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf(";,", start +1);
            }
        }

        if(msg.contains(":*")){
            int start = msg.indexOf(":*");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e12);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf(":*", start +1);
            }
        }

        if(msg.contains("?|")){
            int start = msg.indexOf("?|");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e13);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf("?|", start +1);
            }
        }

        if(msg.contains(":P")){
            int start = msg.indexOf(":P");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e14);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf(":P", start +1);
            }
        }

        if(msg.contains(":X")){
            int start = msg.indexOf(":X");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e15);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf(":X", start +1);
            }
        }

        if(msg.contains(":S")){
            int start = msg.indexOf(":S");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e16);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf(":S", start +1);
            }
        }

        if(msg.contains(":_o")){
            int start = msg.indexOf(":_o");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e17);
                text.setSpan(is, start, start+3,0);
                start = msg.indexOf(":_o", start +1);
            }
        }

        if(msg.contains("8)")){
            int start = msg.indexOf("8)");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e18);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf("8)", start +1);
            }
        }

        if(msg.contains(":@")){
            int start = msg.indexOf(":@");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e19);
                text.setSpan(is, start, start+2,0);
                start = msg.indexOf(":@", start +1);
            }
        }

        // The last code maps to e25, matching the last entry of ChatActivity's emojisRes.
        if(msg.contains(":shy:")){
            int start = msg.indexOf(":shy:");
            while (start >= 0) {
                ImageSpan is = new ImageSpan(mContext, R.drawable.e25);
                text.setSpan(is, start, start+5,0);
                start = msg.indexOf(":shy:", start +1);
            }
        }



        // The spanned text is set once, after every code has been marked.
        textView.setText(text);
        return v;
    }

}
