package com.apps.itl.smartsalvage.fragments;

import com.apps.itl.smartsalvage.BidMyBidsActivity;
import com.apps.itl.smartsalvage.R;

/**
 * The open salvages the user has bid on; a click opens them where the user can bid again.
 */
public class ActiveBidsFragment extends SalvageListFragment {

    public ActiveBidsFragment() {
        super("ACTIVE", "Active Bids", BidMyBidsActivity.class, R.layout.activebids_fragment);
    }
}
