/*
 * Adapter over every stored TileCount row, read once when it is built, rendering each as a
 * mybids_tile_row with its name and count text.
 */
package com.apps.itl.smartsalvage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apps.itl.smartsalvage.DatabaseObjects.TileCount;
import com.apps.itl.smartsalvage.R;
import com.orm.query.Select;

import java.util.List;

/**
 * The My Bids tiles (Won, Lost, Active) with their counts, in the order they were saved.
 */
public class MyBidsTilesListView extends BaseAdapter {

    private final Context context;
    private final List<TileCount> tiles;

    public MyBidsTilesListView(Context context) {
        this.context = context;
        // No filter: every TileCount row is shown, so whoever saves new counts must remove the old
        // rows or tiles repeat.
        tiles = Select.from(TileCount.class).list();
    }

    @Override
    public int getCount() {
        return tiles.size();
    }

    @Override
    public TileCount getItem(int position) {
        return tiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both text fields are set on every call, so a recycled tile shows only the new values.
        View tile = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mybids_tile_row, parent, false);
        ((TextView) tile.findViewById(R.id.txt_tile_name)).setText(getItem(position).name);
        ((TextView) tile.findViewById(R.id.txt_tile_count)).setText(getItem(position).count);
        return tile;
    }
}
