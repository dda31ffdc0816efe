/*
 * Signs in, opens the activity class test and checks that its list has four rows in stored order.
 * Each row shows the amount with thousands separators and two decimals, and a one-letter status.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The activity named test: every stored bid of the user. */
public class StoredBidsScreenTest extends AppTestBase {

    @Test
    public void listsAllStoredBids() throws Exception {
        signIn();
        ListView list = view(start(test.class), R.id.mybids_details_list);
        String[][] bids = {{"5,200,000.00", "A"}, {"3,100,000.00", "A"}, {"8,500,000.00", "W"}, {"2,100,000.00", "L"}};
        assertEquals(bids.length, list.getCount());
        for (int i = 0; i < bids.length; i++) {
            // getChildAt() indexes only rows that have been laid out, so all four must be on
            // screen.
            View row = list.getChildAt(i);
            assertEquals(bids[i][0], ((TextView) row.findViewById(R.id.txt_bid_amount)).getText().toString());
            assertEquals(bids[i][1], ((TextView) row.findViewById(R.id.txt_bid_status)).getText().toString());
        }
    }
}
