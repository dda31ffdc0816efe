/*
 * Lists the salvage rows stored locally with DATA_TYPE WON and opens BidWonBidsActivity for a
 * tapped row. Those rows reach the shared SLVG table through MyBidsFragment's refresh, because
 * this fragment fetches nothing itself and reads the table once in onCreateView. onResume resets
 * the action bar title each time the fragment resumes.
 */
package com.apps.itl.smartsalvage.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.itl.smartsalvage.BidWonBidsActivity;
import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.R;
import com.apps.itl.smartsalvage.adapters.HomeListView;
import com.orm.query.Condition;
import com.orm.query.Select;

public class WonBidsFragment extends Fragment{

    ListView lvHomeList;
    public LayoutInflater layoutInflater;
    public HomeListView adapter;
    TextView noWonBids;

    Context context = getActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.wonbids_fragment,
                null);

        setupview(root);

        // Both this check and HomeListView filter on "WON". When no row matches, only the
        // empty-state text is shown and the list gets no adapter.
        if (Select.from(SLVG.class).where(Condition.prop("DATA_TYPE").eq("WON")).list().size() > 0)
        {

            displaySlvg(true);
        }
        else
        {
            displaySlvg(false);
        }

        // The list has items only when displaySlvg set adapter, so a tap reads the row at that
        // position from it and sends its SlvgId and IausSts.
        lvHomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Starting a new Intent
                Intent nextScreen = new Intent(getActivity(), BidWonBidsActivity.class);

                //Sending data to another Activity
                nextScreen.putExtra("slvgid", adapter.getItem(position).SlvgId);
                nextScreen.putExtra("iausSts", adapter.getItem(position).IausSts);
                startActivity(nextScreen);

            }
        });
        return root;

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The host must be an AppCompatActivity with a support action bar, since the cast and the
        // title call rely on it.
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        ActionBar actionBar;
        actionBar = activity.getSupportActionBar();
        // Html.fromHtml turns the small tag into styled text, so the title is drawn in a smaller
        // font.
        actionBar.setTitle(Html.fromHtml("<small>Won Bids</small>"));

    }

    /**
     * Called only from onCreateView, so the list does not change until the view is created again.
     */
    public void displaySlvg(boolean slvgPresent){

        if (slvgPresent)
        {
            noWonBids.setVisibility(View.GONE);
            //Populating the values to adapter
            adapter = new HomeListView(getActivity(), "WON");
            //Assigning adapter to listview object
            lvHomeList.setAdapter(adapter);
        }
        else
        {
            noWonBids.setVisibility(View.VISIBLE);
        }
    }

    public void setupview(View v) {

        noWonBids = (TextView) v.findViewById(R.id.txt_no_won_bids);
        lvHomeList = (ListView) v.findViewById(R.id.won_list);
    }
}
