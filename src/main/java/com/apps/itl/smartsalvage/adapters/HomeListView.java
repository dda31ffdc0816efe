/*
 * Adapter that loads the SLVG rows whose DATA_TYPE matches the given list name once, in its
 * constructor, and binds each row to a home_list_row view. The list never changes afterwards, so
 * new data needs a new adapter.
 */
package com.apps.itl.smartsalvage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.R;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

/**
 * Rows of the locally stored SLVG records of one DATA_TYPE.
 */
public class HomeListView extends BaseAdapter {

    private final Context context;
    private final List<SLVG> slvgList;

    public HomeListView(Context context, String dataType) {
        this.context = context;
        // DATA_TYPE is the column Sugar derives from the DataType field; the query runs on the
        // calling thread.
        slvgList = Select.from(SLVG.class).where(Condition.prop("DATA_TYPE").eq(dataType)).list();
    }

    @Override
    public int getCount() {
        return slvgList.size();
    }

    @Override
    public SLVG getItem(int position) {
        return slvgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not database ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row the list hands back is reused, so every field below must be set on each call or
        // old values would show.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.home_list_row, parent, false);
        SLVG slvg = getItem(position);
        ((TextView) row.findViewById(R.id.txt_row_make_type)).setText(slvg.SlvgVehMake + " " + slvg.SlvgVehType);
        ((TextView) row.findViewById(R.id.txt_row_ins_comp)).setText(slvg.InsuranceCompName);
        ((TextView) row.findViewById(R.id.txt_row_value)).setText("Salvage value: " + slvg.SlvgCcy + " " + slvg.SlvgValue);
        ((TextView) row.findViewById(R.id.txt_row_high_bid)).setText("Current bid: " + slvg.SlvgCcy + " " + slvg.SbidHighValue);
        ((TextView) row.findViewById(R.id.txt_row_end_date)).setText("Bid ends: " + slvg.SlvgBidEndDate);
        ((TextView) row.findViewById(R.id.txt_row_status)).setText(slvg.IausStsDesc);
        return row;
    }
}
