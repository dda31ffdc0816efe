/*
 * Tests My Bids. openMyBids signs in, starts the main screen and picks the menu item, and shown
 * runs the looper and returns the fragment in the main frame. The tests check the tiles and bid
 * rows, a swipe refresh after a new bid and one that fails, and the empty text for a bidder with
 * no bids. They also cover bidding again from a bid's details, a terminated bidder's new request,
 * and each tile's list. The field main is shared by the helpers, so every test sets it before it
 * uses them.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.DatabaseObjects.Sbid;
import com.apps.itl.smartsalvage.DatabaseObjects.SbidCount;
import com.apps.itl.smartsalvage.fragments.ActiveBidsFragment;
import com.apps.itl.smartsalvage.fragments.LostBidsFragment;
import com.apps.itl.smartsalvage.fragments.MyBidsFragment;
import com.apps.itl.smartsalvage.fragments.WonBidsFragment;
import com.apps.itl.smartsalvage.services.SendBid;
import com.orm.query.Select;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** My Bids in the main screen, its Won/Lost/Active lists and the bid screens they open. */
public class MyBidsTest extends AppTestBase {
    /**
     * Set by openMyBids or directly by a test; click and shown read it.
     */
    private MainActivity main;

    /** The main screen's menu item My Bids, as a signed-in user picks it. */
    private Fragment openMyBids() throws Exception {
        signIn();
        main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_my_bids);
        return shown();
    }

    /**
     * Idling the looper commits pending fragment transactions before the frame is read.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /**
     * getChildAt counts laid-out rows, so row must already be on screen.
     */
    private static String text(AbsListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** Taps a row of a list and returns the intent of the screen it opens. */
    private Intent click(AbsListView list, int row) throws Exception {
        // The position doubles as the id, which is what the adapters here expect.
        list.performItemClick(list.getChildAt(row), row, row);
        return nextStarted(main);
    }

    /**
     * Confirms the latest dialog, such as the one shown before a bid is sent.
     */
    private void pressYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myBidsShowsTilesAndBidsAndOpensABid() throws Exception {
        assertTrue(openMyBids() instanceof MyBidsFragment);
        AbsListView tiles = view(main, R.id.my_bids_tiles_list), list = view(main, R.id.my_bids_list);
        // Tile i has the name names[i] and the count counts[i]; the 4 bid rows split as 1 won, 1
        // lost and 2 active.
        String[] names = {"Won", "Lost", "Active"}, counts = {"1", "1", "2"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(tiles, i, R.id.txt_tile_name));
            assertEquals(counts[i], text(tiles, i, R.id.txt_tile_count));
        }
        assertEquals(View.GONE, view(main, R.id.txt_no_my_bids).getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Toyota Land Cruiser Prado", text(list, 0, R.id.txt_row_make_type));
        Intent next = click(list, 0);
        assertEquals(BidMyBidsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("slvgid"));
        assertEquals("O", next.getStringExtra("iausSts"));
    }

    @Test
    public void swipeRefreshBringsTheServicesNewBids() throws Exception {
        openMyBids();
        // Meanwhile company 2 approved the bidder, who bid on its salvage 1003 from another phone.
        service.setAccessStatus(USER_ID, "2", "O");
        // The bid must be accepted (the call returns "0000") so that the refresh has a fifth bid
        // to show.
        assertEquals("0000", new SendBid().Call("7,700,000", "2", "1003", USER_ID));
        pullToRefresh();
        AbsListView list = view(main, R.id.my_bids_list), tiles = view(main, R.id.my_bids_tiles_list);
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Mitsubishi Canter", ((TextView) row.findViewById(R.id.txt_row_make_type)).getText().toString());
        assertEquals(5, Select.from(Sbid.class).count());
        // The active count goes from 2 to 3 both in the stored counts and on the Active tile.
        assertEquals("3", Select.from(SbidCount.class).first().ActiveBids);
        assertEquals("3", text(tiles, 2, R.id.txt_tile_count));
    }

    @Test
    public void failedRefreshKeepsTheBidsShown() throws Exception {
        openMyBids();
        // With the service stopped the refresh fails, and the 4 stored bids must stay on screen.
        service.stop();
        pullToRefresh();
        assertEquals(View.GONE, view(main, R.id.txt_no_my_bids).getVisibility());
        assertEquals(4, ((AbsListView) view(main, R.id.my_bids_list)).getAdapter().getCount());
    }

    /** A pull-down: the indicator shows and the app's listener runs, until the refresh ends it. */
    private void pullToRefresh() throws Exception {
        final SwipeRefreshLayout swipe = view(main, R.id.swiperefresh_my_bids);
        // Shows the indicator first, so that the wait below ends only when the listener turns it
        // off.
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no getter for the listener.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The listener clears the indicator when the refresh ends, whether it succeeded or failed.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
    }

    @Test
    public void bidderWithoutBidsSeesNoBidsText() throws Exception {
        signIn();
        // The app starts again for a newly registered bidder, who has bid on nothing yet.
        CurrentUsers user = Select.from(CurrentUsers.class).first();
        // User 103 has no bids, so after the restart My Bids has nothing to list.
        user.userID = "103";
        user.save();
        // Running the splash screen again reloads the local data for the changed user before the
        // main screen starts.
        nextStarted(start(SplashScreenActivity.class));
        main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_my_bids);
        shown();
        assertEquals(View.VISIBLE, view(main, R.id.txt_no_my_bids).getVisibility());
        AbsListView list = view(main, R.id.my_bids_list);
        assertEquals(0, list.getCount());
        pullToRefresh();
        assertEquals(View.VISIBLE, view(main, R.id.txt_no_my_bids).getVisibility());
    }

    @Test
    public void myBidDetailsShowHistoryAndBidAgain() throws Exception {
        openMyBids();
        BidMyBidsActivity bid = start(BidMyBidsActivity.class, click((AbsListView) view(main, R.id.my_bids_list), 0));
        AbsListView history = view(bid, R.id.mybids_details_list);
        assertEquals(1, history.getCount());
        assertEquals("5,200,000.00", text(history, 0, R.id.txt_bid_amount));
        // Bidder 102 raises the high bid to 5,250,000, so the 5,240,000 entered next is too low
        // and must be refused.
        assertEquals("0000", new SendBid().Call("5,250,000", "1", "1001", "102"));
        ((TextView) view(bid, R.id.txt_place_bid)).setText("5240000");
        view(bid, R.id.btnPlaceBid).performClick();
        pressYes();
        waitUntil(() -> "Please place higher amount than Current Bid".equals(snackbarText(bid)));
        // After a refusal the form is restored: button text Bid, inputs enabled, progress hidden.
        assertTrue(text(bid, R.id.btnPlaceBid).equals("Bid") && view(bid, R.id.btnPlaceBid).isEnabled()
                && view(bid, R.id.txt_place_bid).isEnabled() && view(bid, R.id.progressBar).getVisibility() == View.GONE);
        ((TextView) view(bid, R.id.txt_place_bid)).setText("5300000");
        view(bid, R.id.btnPlaceBid).performClick();
        pressYes();
        Intent next = nextStarted(bid);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only one screen may open, and only one toast may show, for the accepted bid.
        assertNull(shadowOf(bid).getNextStartedActivity());
        assertEquals("Bid Placed Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("5,300,000.00", service.highBid("1001"));
    }

    @Test
    public void terminatedBidderRequestsAgain() throws Exception {
        // Set before the screen opens, so the bid screen starts in its terminated state.
        service.setAccessStatus(USER_ID, "1", "T");
        openMyBids();
        BidMyBidsActivity bid = start(BidMyBidsActivity.class, click((AbsListView) view(main, R.id.my_bids_list), 0));
        assertEquals("Sorry, the Insurance company has Terminated you.", snackbarText(bid));
        assertEquals("Request Again", text(bid, R.id.btnPlaceBid));
        service.setAccessStatus(USER_ID, "1", "O"); // meanwhile approved again: the request is refused
        view(bid, R.id.btnPlaceBid).performClick();
        pressYes();
        waitUntil(() -> "Error occurred while placing bid, please try again.".equals(snackbarText(bid)));
        assertTrue(text(bid, R.id.btnPlaceBid).equals("Request Again") && view(bid, R.id.btnPlaceBid).isEnabled()
                && view(bid, R.id.progressBar).getVisibility() == View.GONE);
        // Back to terminated, so the next request is accepted.
        service.setAccessStatus(USER_ID, "1", "T");
        view(bid, R.id.btnPlaceBid).performClick();
        pressYes();
        assertEquals(MainActivity.class.getName(), nextStarted(bid).getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Request sent successfully."));
        // After the request the service holds R for this user and company 1.
        assertEquals("R", service.accessStatus(USER_ID, "1"));
    }

    /** Opens a My Bids tile, checks its list's first row and the bid screen that row opens. */
    private Activity openTile(int tile, Class<?> fragment, int listId, int rows, String makeType,
                              Class<? extends Activity> screen) throws Exception {
        openMyBids();
        AbsListView tiles = view(main, R.id.my_bids_tiles_list);
        // Tiles 0, 1 and 2 are Won, Lost and Active, in the order the first test checks.
        tiles.performItemClick(tiles.getChildAt(tile), tile, tile);
        Fragment shown = shown();
        assertTrue(fragment.isInstance(shown));
        // The lookup is scoped to the shown fragment, because the Lost and Active lists reuse the
        // id slvg_list of the home list.
        AbsListView list = shown.getView().findViewById(listId);
        assertEquals(rows, list.getAdapter().getCount());
        assertEquals(makeType, text(list, 0, R.id.txt_row_make_type));
        Intent next = click(list, 0);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    @Test
    public void wonTileListsWonBids() throws Exception {
        Activity won = openTile(0, WonBidsFragment.class, R.id.won_list, 1, "Toyota Hilux", BidWonBidsActivity.class);
        // Make and type are joined by " | " on the won-bid screen.
        assertEquals("Toyota | Hilux", text(won, R.id.txt_make_type));
        assertEquals("8,500,000.00 TZS", text(won, R.id.tv_current_bid));
    }

    @Test
    public void lostTileListsLostBids() throws Exception {
        Activity lost = openTile(1, LostBidsFragment.class, R.id.slvg_list, 1, "Mazda Demio", BidLostBidsActivity.class);
        assertEquals("Mazda | Demio", text(lost, R.id.txt_make_type));
        assertEquals("2,300,000.00 TZS", text(lost, R.id.tv_current_bid));
    }

    @Test
    public void activeTileListsActiveBids() throws Exception {
        Activity active = openTile(2, ActiveBidsFragment.class, R.id.slvg_list, 2, "Toyota Land Cruiser Prado",
                BidMyBidsActivity.class);
        assertEquals("5,200,000.00 TZS", text(active, R.id.tv_current_bid));
        // The status extra from the row reaches the opened bid screen unchanged.
        assertEquals("O", active.getIntent().getStringExtra("iausSts"));
    }
}
