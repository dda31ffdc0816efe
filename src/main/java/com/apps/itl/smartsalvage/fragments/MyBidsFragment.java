/*
 * Shows the bids of the user in the first CurrentUsers row. The screen has a list of salvage rows
 * tagged MYBIDS, read from the local Sugar ORM tables, and a grid of three tiles with won, lost
 * and active counts that open the matching fragments. On create it draws only what is already
 * stored. A swipe refresh starts a chain of three AsyncTasks, GetSlvgList, then GetSbidCount, then
 * GetSbidData, and each one launches the next from its onPostExecute. The chain rewrites the SLVG,
 * SbidCount and Sbid tables, and the last task redraws through displaySlvg and stops the refresh
 * spinner.
 */
package com.apps.itl.smartsalvage.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apps.itl.smartsalvage.BidMyBidsActivity;
import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.DatabaseObjects.Sbid;
import com.apps.itl.smartsalvage.DatabaseObjects.SbidCount;
import com.apps.itl.smartsalvage.DatabaseObjects.TileCount;
import com.apps.itl.smartsalvage.FragmentStackManager;
import com.apps.itl.smartsalvage.R;
import com.apps.itl.smartsalvage.adapters.HomeListView;
import com.apps.itl.smartsalvage.adapters.MyBidsTilesListView;
import com.apps.itl.smartsalvage.services.GetCount;
import com.apps.itl.smartsalvage.services.GetSbid;
import com.apps.itl.smartsalvage.services.GetSlvg;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBidsFragment extends Fragment{

    /**
     * Salvage list. Its adapter is replaced on every displaySlvg(true) call, and item clicks read
     * rows back from that adapter field.
     */
    ListView lvHomeList;
    /**
     * Grid of the three count tiles, kept in step with the TileCount rows that displaySlvg
     * rewrites.
     */
    GridView lvTiles;

    public LayoutInflater layoutInflater;
    public HomeListView adapter;
    public MyBidsTilesListView adapter2;
    TextView noActiveBids;

    Context context = getActivity();

    ProgressBar progressBar;

    SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Holds "0" until the first swipe sets it to "1", and nothing sets it back, so onPreExecute
     * shows the progress bar only for a refresh started before any swipe.
     */
    String swipeRfrsh = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.mybids_fragment,
                null);

        setupview(root);

        // Only rows tagged MYBIDS count here. The SLVG table also holds rows of other types, such
        // as the WON rows that WonBidsFragment lists, because GetSlvgList saves whatever DATA_TYPE
        // each response row carries.
        if (Select.from(SLVG.class).where(Condition.prop("DATA_TYPE").eq("MYBIDS")).list().size() > 0)
        {
            displaySlvg(true);
        }
        else
        {
            displaySlvg(false);
        }

        // A tap opens BidMyBidsActivity with the tapped row's SlvgId and IausSts as the extras
        // "slvgid" and "iausSts". The list has items only after a displaySlvg(true) call has set
        // adapter.
        lvHomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Starting a new Intent
                Intent nextScreen = new Intent(getActivity(), BidMyBidsActivity.class);

                //Sending data to another Activity
                nextScreen.putExtra("slvgid", adapter.getItem(position).SlvgId);
                nextScreen.putExtra("iausSts", adapter.getItem(position).IausSts);
                startActivity(nextScreen);

            }
        });


        lvTiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SMPLOG", "Position is: " +position);


                // A new FragmentStackManager is built for each tap. Positions above 2 match no
                // branch and do nothing.
                FragmentStackManager fm = new FragmentStackManager(getActivity());

                if (position == 0){
                    fm.addFragment(new WonBidsFragment(), R.id.main_frame, false, 0, false);

                } else if (position == 1){
                    fm.addFragment(new LostBidsFragment(), R.id.main_frame, false, 0, false);

                } else if (position == 2){
                    fm.addFragment(new ActiveBidsFragment(), R.id.main_frame, false, 0, false);

                }

            }
        });



        // A swipe marks swipeRfrsh and starts the fetch chain. Only exceptions thrown while
        // starting it are caught here, because each task catches its own failures, and only
        // GetSbidData turns the spinner off.
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try
                        {
                            Log.d("SMPLOG", "onRefresh called from SwipeRefreshLayout");

                            swipeRfrsh = "1";

                            refreshData();
                        }
                        catch(Exception ex)
                        {
                            Log.d("SMPLOG", "MyBidsFragment.java: Exception occurred while swipeRefresh: "+ex);
                        }
                    }
                }
        );

        mySwipeRefreshLayout.setColorSchemeResources(
                R.color.app_theme_color,
                R.color.app_status_color,
                R.color.colorAccent);

        return root;
    }

    /**
     * Starts only the first task; the others follow from each onPostExecute, so the tables are
     * rewritten in the order SLVG, SbidCount, Sbid. The "" argument is not read by doInBackground.
     */
    public void refreshData(){
        new GetSlvgList().execute("");
    }

    /**
     * Must run before displaySlvg and before the listeners are attached, since both use these
     * views.
     */
    public void setupview(View v) {

        noActiveBids = (TextView) v.findViewById(R.id.txt_no_my_bids);
        lvHomeList = (ListView) v.findViewById(R.id.my_bids_list);
        lvTiles = (GridView) v.findViewById(R.id.my_bids_tiles_list);
        mySwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh_my_bids);

    }

    /**
     * Builds fresh tiles and adapters on each call. When false, nothing is reset, so any adapters
     * set earlier stay on the views.
     */
    public void displaySlvg(boolean slvgPresent){

        if (slvgPresent)
        {
            // Cleared first so the three tiles are not added again on every call. They are saved
            // as Won, Lost, Active, the same order the tile click handler maps to positions 0, 1
            // and 2.
            TileCount.deleteAll(TileCount.class);

            // The counts come from the first SbidCount row, which GetSbidCount writes during a
            // refresh. When several rows exist, only the first is read.
            SbidCount sbidcount = Select.from(SbidCount.class).first();
            List<TileCount> tiles= new ArrayList<TileCount>();
            tiles.add(new TileCount("Won", sbidcount.WonBids));
            tiles.add(new TileCount("Lost", sbidcount.LostBids));
            tiles.add(new TileCount("Active", sbidcount.ActiveBids));

            for (int i=0; i<tiles.size(); i++){
                tiles.get(i).save();
            }

            noActiveBids.setVisibility(View.GONE);

            //Populating the values to adapter
            adapter = new HomeListView(getActivity(), "MYBIDS");
            adapter2 = new MyBidsTilesListView(getActivity());

            //Assigning adapter to listview object
            lvHomeList.setAdapter(adapter);
            lvTiles.setAdapter(adapter2);
        }
        else
        {
            noActiveBids.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First task of the refresh chain: it downloads the salvage rows as a JSON array string and
     * replaces the local SLVG table with them.
     */
    private class GetSlvgList extends AsyncTask<String,Void,String> {

        public GetSlvg getslvg;
        @Override
        protected void onPreExecute() {
            // On a swipe the layout shows its own spinner, so the progress bar is shown only for
            // non-swipe loads.
            if(swipeRfrsh.equals("0")) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            getslvg = new GetSlvg();
            // Stays empty when the user lookup or the call throws. The empty string then fails to
            // parse in onPostExecute, and the stored rows are left as they were.
            String result = "";

            try
            {

                // The id is passed here as a string, while the other two tasks pass userID as it
                // is.
                CurrentUsers cusers= Select.from(CurrentUsers.class).first();
                result = getslvg.Call(cusers.userID.toString());

                Log.d("SMPLOG", "result from getslvg is " +result);
            }
            catch (Exception ex)
            {
                Log.d("SMPLOG", "exception occured is : " +ex.toString());
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... progress)
        {

        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("SMPLOG", "MyBidsFragment:GetSlvgList:onPostExecute:result: "+result);

            try {
                JSONArray jsonArray = new JSONArray(result);
                // The SLVG rows are replaced only after the response parses, so a failed response
                // keeps the bids shown before.
                SLVG.deleteAll(SLVG.class);

                // Each array element becomes one SLVG row. get throws JSONException when a key is
                // missing, which ends the loop, and rows saved before that point remain.
                for (int i=0; i<jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    SLVG slvg = new SLVG();

                    // Every value is stored as text through toString, amounts and dates included;
                    // a JSON null is stored as the text "null".
                    slvg.DataType = jsonObject.get("DATA_TYPE").toString();
                    slvg.MaxUserSbidValue = jsonObject.get("MAX_USER_SBID_VALUE").toString();
                    slvg.SbidHighValue = jsonObject.get("SBID_HIGH_VALUE").toString();
                    slvg.SbidUserId = jsonObject.get("SBID_USER_ID").toString();
                    slvg.Atch1 = jsonObject.get("STRING_ATCH1").toString();
                    slvg.Atch2 = jsonObject.get("STRING_ATCH2").toString();
                    slvg.Atch3 = jsonObject.get("STRING_ATCH3").toString();
                    slvg.Atch4 = jsonObject.get("STRING_ATCH4").toString();
                    slvg.Atch5 = jsonObject.get("STRING_ATCH5").toString();
                    slvg.Atch6 = jsonObject.get("STRING_ATCH6").toString();
                    slvg.SlvgId = jsonObject.get("SLVG_ID").toString();
                    slvg.SlvgCompId = jsonObject.get("SLVG_COMP_ID").toString();
                    slvg.SlvgDate = jsonObject.get("SLVG_DATE").toString();
                    slvg.SlvgVehNb = jsonObject.get("SLVG_VEHICLE_NB").toString();
                    slvg.SlvgVehMake = jsonObject.get("SLVG_VEHICLE_MAKE").toString();
                    slvg.SlvgVehType = jsonObject.get("SLVG_VEHICLE_TYPE").toString();
                    slvg.SlvgChasisNb = jsonObject.get("SLVG_CHASIS_NB").toString();
                    slvg.SlvgValue = jsonObject.get("SLVG_VALUE").toString();
                    slvg.SlvgCcy = jsonObject.get("SLVG_CCY").toString();
                    slvg.SlvgMinBid = jsonObject.get("SLVG_MIN_BID").toString();
                    slvg.SlvgUserName = jsonObject.get("SLVG_USER_NAME").toString();
                    slvg.SlvgMblNb = jsonObject.get("SLVG_MOBILE_NB").toString();
                    slvg.SlvgLocation = jsonObject.get("SLVG_LOCATION").toString();
                    slvg.SlvgSts = jsonObject.get("SLVG_STS").toString();
                    slvg.InsuranceCompName = jsonObject.get("SLVG_COMP_NAME").toString();
                    slvg.SlvgStsDesc = jsonObject.get("SLVG_STS_DESC").toString();
                    slvg.IausSts = jsonObject.get("IAUS_STS").toString();
                    slvg.IausStsDesc = jsonObject.get("IAUS_STS_DESC").toString();

                    slvg.SlvgPreferredTime = jsonObject.get("SLVG_PREFERRED_TIME").toString();
                    slvg.SlvgContactIns = jsonObject.get("SLVG_INSURANCE_CONTACT").toString();
                    slvg.SlvgMobileIns = jsonObject.get("SLVG_INSURANCE_MOBILE").toString();
                    slvg.SlvgBidEndDate = jsonObject.get("SLVG_BID_END_DATE").toString();

                    slvg.save();

                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("SMPLOG", e.toString());
            }

            // Started after the try block, so the count fetch runs even when this response failed
            // to parse.
            new GetSbidCount().execute("");
        }
    }

    //Fetches the won/lost/active bid counts
    private class GetSbidCount extends AsyncTask<String,Void,String> {

        public GetCount getcount;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            getcount = new GetCount();
            String result = "";

            try
            {

                CurrentUsers cusers= Select.from(CurrentUsers.class).first();
                // Same user lookup as GetSlvgList; an exception leaves result empty, and the parse
                // in onPostExecute then fails.
                result = getcount.Call(cusers.userID);

                Log.d("SMPLOG", "Response from GetSbidCount is: "+result);

            }
            catch (Exception ex)
            {
                Log.d("SMPLOG", "Exception occurred: "+ex);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... progress)
        {

        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("SMPLOG", result);
            try {
                JSONArray jsonArray = new JSONArray(result);
                // Old counts are cleared only after the response parses and only when at least one
                // SLVG row exists. Otherwise the new rows are added beside the old ones, and
                // displaySlvg reads just the first row.
                if (Select.from(SLVG.class).list().size()> 0)
                {
                    SbidCount.deleteAll(SbidCount.class);
                }

                // One SbidCount row per array element. The three counts are kept as strings, and
                // displaySlvg passes them to TileCount as they are.
                for (int i=0; i<jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    SbidCount sbidcount = new SbidCount();

                    sbidcount.ActiveBids = jsonObject.get("BIDS_ACTIVE_COUNT").toString();
                    sbidcount.LostBids = jsonObject.get("BIDS_LOST_COUNT").toString();
                    sbidcount.WonBids = jsonObject.get("BIDS_WON_COUNT").toString();
                    sbidcount.save();

                    Log.d("SMPLOG", "There is record on ActiveBids is: "+sbidcount.ActiveBids);
                }

            } catch (JSONException e) {
                Log.d("SMPLOG", "Exception occurred: "+e);
            }

            // Runs whether or not the counts parsed, so the chain reaches its redraw step.
            new GetSbidData().execute("");
        }
    }

    //GetSbidData
    private class GetSbidData extends AsyncTask<String,Void,String> {

        public GetSbid getsbid;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            getsbid = new GetSbid();
            String result = "";

            try
            {

                CurrentUsers cusers= Select.from(CurrentUsers.class).first();
                result = getsbid.Call(cusers.userID);

                Log.d("SMPLOG", "Response from GetSbidCount is: "+result);

            }
            catch (Exception ex)
            {
                Log.d("SMPLOG", "Exception occurred: "+ex);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... progress)
        {

        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("SMPLOG", result);
            try {
                JSONArray jsonArray = new JSONArray(result);

                // Sbid rows are cleared only once the response parses. Each array element then
                // becomes one Sbid row with all values kept as text.
                if (Select.from(Sbid.class).list().size()>0)
                {
                    Sbid.deleteAll(Sbid.class);
                }
                for (int i=0; i<jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Sbid sbid = new Sbid();

                    sbid.SbidId = jsonObject.get("SBID_ID").toString();
                    sbid.SbidSlvgId = jsonObject.get("SBID_SLVG_ID").toString();
                    sbid.SbidDate = jsonObject.get("SBID_DATE").toString();
                    sbid.SbidValue = jsonObject.get("SBID_VALUE").toString();
                    sbid.SbidSts = jsonObject.get("SBID_STS").toString();
                    sbid.save();

                    Log.d("SMPLOG", "GetSbidData:There is record on : "+sbid.SbidId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Uses the same MYBIDS test as onCreateView and runs even if this parse failed, so the
            // tiles are rebuilt from whatever SbidCount holds now.
            displaySlvg(Select.from(SLVG.class).where(Condition.prop("DATA_TYPE").eq("MYBIDS")).list().size() > 0);

            // The only place in the chain that clears the swipe spinner; it runs after the parse's
            // try block.
            mySwipeRefreshLayout.setRefreshing(false);
        }
    }

}
