/*
 * Shows the locally stored bids in a list through the MyBidsDetailsListView adapter, reading only
 * the database and making no network call.
 */
package com.apps.itl.smartsalvage;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.apps.itl.smartsalvage.DatabaseObjects.Sbid;
import com.apps.itl.smartsalvage.adapters.MyBidsDetailsListView;
import com.orm.query.Select;

public class test extends BaseActivity {
    ListView lvHomeList;
    public MyBidsDetailsListView adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        lvHomeList = (ListView) findViewById(R.id.mybids_details_list);

        // Setting Listview based on the data
        if(Select.from(Sbid.class).list().size() > 0){
            lvHomeList.setVisibility(View.VISIBLE);
            adapter = new MyBidsDetailsListView(this,"");
            lvHomeList.setAdapter(adapter);
        } else {
            lvHomeList.setVisibility(View.GONE);
        }
    }
}
