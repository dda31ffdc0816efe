/*
 * Adapter over the locally saved Sbid rows, filtered by SBID_SLVG_ID unless the id is empty. Each
 * bid's date, amount and status go into a mybids_details_row view, and the list is read once in
 * the constructor.
 */
package com.apps.itl.smartsalvage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apps.itl.smartsalvage.DatabaseObjects.Sbid;
import com.apps.itl.smartsalvage.R;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

/**
 * The locally stored bids on one salvage, or all of them when the salvage id is "".
 */
public class MyBidsDetailsListView extends BaseAdapter {

    private final Context context;
    private final List<Sbid> bids;

    public MyBidsDetailsListView(Context context, String slvgId) {
        this.context = context;
        // slvgId must not be null; "" selects every stored bid, whatever its salvage.
        bids = slvgId.isEmpty() ? Select.from(Sbid.class).list()
                : Select.from(Sbid.class).where(Condition.prop("SBID_SLVG_ID").eq(slvgId)).list();
    }

    @Override
    public int getCount() {
        return bids.size();
    }

    @Override
    public Sbid getItem(int position) {
        return bids.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row; all three fields are rewritten so none keeps an earlier bid's
        // text.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mybids_details_row, parent, false);
        Sbid sbid = getItem(position);
        ((TextView) row.findViewById(R.id.txt_bid_date)).setText(sbid.SbidDate);
        ((TextView) row.findViewById(R.id.txt_bid_amount)).setText(sbid.SbidValue);
        ((TextView) row.findViewById(R.id.txt_bid_status)).setText(sbid.SbidSts);
        return row;
    }
}
