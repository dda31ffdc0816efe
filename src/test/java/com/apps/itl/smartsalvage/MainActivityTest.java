/*
 * Tests the main screen for a signed-in user. Starting it also starts MyService. Its home list
 * shows 6 open salvages, and tapping the third opens the bid screen with salvage 1003 and status
 * R. The menu swaps the main frame to My Bids, back returns to home with the same list, and the
 * settings item opens SettingsActivity. The looper is run after each menu or back action so that
 * fragment changes take effect.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.itl.smartsalvage.fragments.HomeFragment;
import com.apps.itl.smartsalvage.fragments.MyBidsFragment;
import com.apps.itl.smartsalvage.services.MyService;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void listsOpenSalvagesAndOpensOneForBidding() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        // The service start is recorded on the application, not on the activity.
        assertEquals(MyService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ListView list = view(main, R.id.slvg_list);
        assertEquals(View.GONE, view(main, R.id.txt_no_slvg).getVisibility());
        assertEquals(6, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row for position 2.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Mitsubishi Canter", ((TextView) row.findViewById(R.id.txt_row_make_type)).getText().toString());
        // Position 2 is salvage 1003, for which this user's access status is R.
        list.performItemClick(row, 2, 2);
        Intent bid = nextStarted(main);
        assertEquals(BidActivity.class.getName(), bid.getComponent().getClassName());
        assertEquals("1003", bid.getStringExtra("slvgid"));
        assertEquals("R", bid.getStringExtra("iausSts"));
    }

    @Test
    public void menuOpensMyBidsAndSettings() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_my_bids);
        // Fragment transactions are queued, so the looper must run before the frame is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof MyBidsFragment);
        assertEquals(View.VISIBLE, view(main, R.id.my_bids_list).getVisibility());
        // Back pops the My Bids transaction and brings HomeFragment back.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof HomeFragment);
        assertEquals(6, ((ListView) view(main, R.id.slvg_list)).getAdapter().getCount());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
