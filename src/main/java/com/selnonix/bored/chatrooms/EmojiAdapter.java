/*
 * Binds each position of the shared list to one grid cell, reusing a recycled cell when one is
 * given and otherwise inflating R.layout.emojiadapter, then setting the drawable whose id is
 * parsed from the map's "emojires" string.
 */
package com.selnonix.bored.chatrooms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Renders the emoji grid of the chat screen. Each map needs "emojires", a drawable id.
 */
public class EmojiAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, String>> mItems;

    public EmojiAdapter(Context _context,
                        ArrayList<HashMap<String, String>> _items) {
        mContext = _context;
        mItems = _items;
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
        // The cell is inflated with attachToRoot false so the grid can add it itself. The layout's
        // root must be an ImageView because the cell is cast to one, and a missing or non-numeric
        // "emojires" makes parseInt throw.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.emojiadapter, parent, false);
        }

        ((ImageView) v).setImageResource(Integer.parseInt(mItems.get(position).get("emojires")));
        return v;
    }
}
