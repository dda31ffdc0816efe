package com.apps.itl.smartsalvage.fragments;

import com.apps.itl.smartsalvage.BidActivity;
import com.apps.itl.smartsalvage.R;

/**
 * The open salvages, the main screen's first list.
 */
public class HomeFragment extends SalvageListFragment {

    public HomeFragment() {
        super("HOME", "Salvages", BidActivity.class, R.layout.home_fragment);
    }
}
