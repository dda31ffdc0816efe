package com.apps.itl.smartsalvage.fragments;

import com.apps.itl.smartsalvage.BidLostBidsActivity;
import com.apps.itl.smartsalvage.R;

/**
 * The closed salvages where another bid beat the user's best.
 */
public class LostBidsFragment extends SalvageListFragment {

    public LostBidsFragment() {
        super("LOST", "Lost Bids", BidLostBidsActivity.class, R.layout.lostbids_fragment);
    }
}
