/*
 * Base for the salvage list screens: each subclass passes a DATA_TYPE, an action-bar title, the
 * activity a click opens and its layout. On view creation it checks for stored rows of that type,
 * then either binds a HomeListView or shows the empty-list text. On resume it sets the title in
 * small type.
 */
package com.apps.itl.smartsalvage.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.R;
import com.apps.itl.smartsalvage.adapters.HomeListView;
import com.orm.query.Condition;
import com.orm.query.Select;

/**
 * Lists the locally stored SLVG rows of one DATA_TYPE, as WonBidsFragment does for "WON"; a click
 * opens the row's salvage on the given screen with the "slvgid" and "iausSts" extras.
 */
public class SalvageListFragment extends Fragment {

    private final String dataType, title;
    private final Class<?> bidScreen;
    private final int layout;
    ListView lvHomeList;
    public HomeListView adapter;
    TextView noSlvg;

    /**
     * Subclasses call this from their own no-argument constructors.
     */
    SalvageListFragment(String dataType, String title, Class<?> bidScreen, int layout) {
        this.dataType = dataType;
        this.title = title;
        this.bidScreen = bidScreen;
        this.layout = layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(layout, null);
        noSlvg = (TextView) root.findViewById(R.id.txt_no_slvg);
        lvHomeList = (ListView) root.findViewById(R.id.slvg_list);

        // Runs the same query HomeListView runs; the count decides whether the list or the
        // txt_no_slvg text is shown.
        if (Select.from(SLVG.class).where(Condition.prop("DATA_TYPE").eq(dataType)).list().size() > 0) {
            noSlvg.setVisibility(View.GONE);
            adapter = new HomeListView(getActivity(), dataType);
            lvHomeList.setAdapter(adapter);
        } else {
            noSlvg.setVisibility(View.VISIBLE);
        }

        // With rows present, the position indexes the adapter's list, so the clicked row's SlvgId
        // and IausSts go to the next screen.
        lvHomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent nextScreen = new Intent(getActivity(), bidScreen);
                nextScreen.putExtra("slvgid", adapter.getItem(position).SlvgId);
                nextScreen.putExtra("iausSts", adapter.getItem(position).IausSts);
                startActivity(nextScreen);
            }
        });
        return root;
    }

    /**
     * Set on every resume, so returning from a stacked fragment restores this screen's title.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(Html.fromHtml("<small>" + title + "</small>"));
    }
}
