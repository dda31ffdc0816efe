/*
 * Robolectric tests of BidActivity against the SOAP service that AppTestBase starts for each test.
 * Most tests sign the seed bidder in through the splash screen, open the screen with a salvage id
 * and an access status extra, then type amounts, press the bid button and accept the confirmation.
 * The checks cover the texts shown, the snackbar or single toast that follows, the activity
 * started next, and the bids and access states the service recorded. Judging by the cases, "O"
 * allows bidding, "R" is pending, "X" and "T" offer a new request and "" offers a first one.
 */
package com.apps.itl.smartsalvage;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.services.SendBid;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;

public class BidActivityTest extends AppTestBase {

    @Test
    public void approvedBidderPlacesBidAndReturnsToMain() throws Exception {
        // Salvage 1001 is opened as approved. The checks cover its insurer name, the current high
        // bid formatted with grouping, two decimals and currency, and the hidden access
        // description.
        BidActivity screen = open("1001", "O");
        assertEquals("Kilima General Insurance", text(screen, R.id.txtInsCompName));
        assertEquals("5,200,000.00 TZS", text(screen, R.id.tv_current_bid));
        assertEquals(View.GONE, view(screen, R.id.tv_desc).getVisibility());
        AlertDialog confirm = bid(screen, "5300000");
        // Typing 5300000 is regrouped to 5,300,000 in the field before the confirmation appears.
        assertEquals("5,300,000", text(screen, R.id.txt_place_bid));
        assertEquals("Are you sure you want to place a bid for this vehicle?", shadowOf(confirm).getMessage());
        confirm.getButton(BUTTON_POSITIVE).performClick();
        assertBackToMain(screen, "Bid Placed Successfully");
        // Afterwards the service and the local SLVG row both hold the new high bid.
        assertEquals("5,300,000.00", service.highBid("1001"));
        assertEquals("5,300,000.00", Select.from(SLVG.class).where(Condition.prop("slvg_id").eq("1001"))
                .first().SbidHighValue);
    }

    @Test
    public void newBidderRequestsAccessWithAdd() throws Exception {
        // With no access status, the amount field is hidden and the description is shown instead.
        BidActivity screen = open("1006", "");
        assertEquals(View.GONE, view(screen, R.id.txt_place_bid).getVisibility());
        assertEquals(View.VISIBLE, view(screen, R.id.tv_desc).getVisibility());
        assertEquals("3,800,000.00 TZS", text(screen, R.id.tv_current_bid));
        requestAccess(screen, "Request For Bidding");
        // Accepting sends the request, which leaves the user's status for company "5" at "R".
        assertEquals("R", service.accessStatus(USER_ID, "5"));
    }

    @Test
    public void rejectedOrTerminatedBidderRequestsAgainWithMod() throws Exception {
        // Each case holds a salvage id, a starting status, a company id and the word the snackbar
        // uses.
        String[][] cases = {{"1005", "X", "4", "Rejected"}, {"1004", "T", "3", "Terminated"}};
        signIn();
        for (String[] c : cases) {
            ShadowToast.reset(); // each request shows its own one toast
            BidActivity screen = start(BidActivity.class, intent(c[0], c[1]));
            waitForSnackbar(screen, "Sorry, the Insurance company has " + c[3] + " your request.");
            requestAccess(screen, "Request Again");
            assertEquals("R", service.accessStatus(USER_ID, c[2]));
        }
    }

    @Test
    public void requestedStatusHidesBidControls() throws Exception {
        BidActivity screen = open("1003", "R");
        assertEquals(View.GONE, view(screen, R.id.btnPlaceBid).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.txt_place_bid).getVisibility());
        waitForSnackbar(screen, "The Insurance company has not approved you as their bidder yet."
                + " We shall notify you as soon as you are approved");
    }

    @Test
    public void bidMustBeAboveSalvageValueAndHighBid() throws Exception {
        // Approves the user for company "5" so salvage 1006 shows the bid controls.
        service.setAccessStatus(USER_ID, "5", "O");
        signIn();
        BidActivity screen = start(BidActivity.class, intent("1006", "O"));
        // An empty field is stopped with a field error before any dialog.
        view(screen, R.id.btnPlaceBid).performClick();
        assertEquals("Enter bid amount", ((MaterialEditText) view(screen, R.id.txt_place_bid)).getError().toString());
        // 3800000 equals the salvage value, so no confirmation is shown.
        assertNull(bid(screen, "3800000"));
        waitForSnackbar(screen, "Your Bid should be higher than Salvage Amount & Current Bid");
        screen = start(BidActivity.class, intent("1001", "O"));
        // 5200000 equals the current high bid and is also refused on the screen.
        assertNull(bid(screen, "5200000"));
        waitForSnackbar(screen, "Your Bid should be higher than Salvage Amount & Current Bid");
        // Neither refusal reached the service: 1006 has no bids and 1001 keeps its two seeded
        // ones.
        assertTrue(service.bids("1006").isEmpty());
        assertEquals(2, service.bids("1001").size());
    }

    @Test
    public void bidAfterBiddingClosedIsRefused() throws Exception {
        BidActivity screen = open("1001", "O");
        // The service's clock is moved past the bid end date after the screen has opened, so only
        // the service can refuse.
        service.setClock(Clock.fixed(Instant.parse("2100-06-01T00:00:00Z"), ZoneId.systemDefault()));
        bid(screen, "5300000").getButton(BUTTON_POSITIVE).performClick();
        waitForSnackbar(screen, "Bidding for this vehicle closed.");
        assertEquals(2, service.bids("1001").size());
    }

    @Test
    public void bidBelowAnotherBiddersNewHighBidIsRefused() throws Exception {
        BidActivity screen = open("1001", "O");
        // User 102 outbids through the service directly, and "0000" is the success reply. The
        // screen still shows 5,200,000, so 5,250,000 passes the screen's check and the service
        // refuses it.
        assertEquals("0000", new SendBid().Call("5,300,000", "1", "1001", "102"));
        bid(screen, "5250000").getButton(BUTTON_POSITIVE).performClick();
        waitForSnackbar(screen, "Please place higher amount than Current Bid");
        // The button label returns to "Bid" after the refusal.
        assertEquals("Bid", text(screen, R.id.btnPlaceBid));
        assertEquals("5,300,000.00", service.highBid("1001"));
        // These are the two seeded bids plus the other bidder's one.
        assertEquals(3, service.bids("1001").size());
    }

    @Test
    public void bidRefusedForAnotherReasonShowsError() throws Exception {
        BidActivity screen = open("1001", "O");
        // Terminating the user's access for company "1" after opening makes the service refuse for
        // a reason other than amount or time, which brings up the generic error.
        service.setAccessStatus(USER_ID, "1", "T");
        bid(screen, "5300000").getButton(BUTTON_POSITIVE).performClick();
        waitForSnackbar(screen, "Error occurred while placing bid, please try again.");
        assertEquals(2, service.bids("1001").size());
    }

    @Test
    public void highBidIsRefreshedFromTheServiceUntilTheScreenCloses() throws Exception {
        signIn();
        // A controller is kept so the screen can be taken through pause, stop and destroy.
        ActivityController<BidActivity> controller = Robolectric.buildActivity(BidActivity.class, intent("1001", "O")).setup();
        final BidActivity screen = controller.get();
        assertEquals("0000", new SendBid().Call("5,400,000", "1", "1001", "102"));
        // The screen polls the service and shows the other bidder's 5,400,000 without any user
        // action.
        waitUntil(() -> text(screen, R.id.tv_current_bid).equals("5,400,000.00 TZS"));
        controller.pause().stop().destroy();
        waitFor(1000); // a refresh already under way ends
        String shown = text(screen, R.id.tv_current_bid);
        assertEquals("0000", new SendBid().Call("5,500,000", "1", "1001", "102"));
        waitFor(6000); // longer than the 5 s refresh period
        // The text stays the same after the newer bid, which shows polling stopped with the
        // screen.
        assertEquals(shown, text(screen, R.id.tv_current_bid));
    }


    @Test
    public void photosWithPlaceholderSwipeAndOpenFullScreen() throws Exception {
        BidActivity screen = open("1001", "O");
        ImageView first = view(screen, R.id.imageView1), second = view(screen, R.id.imageView2);
        assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());
        // The first attachment decodes to a bitmap; the second view shows the no_img_available
        // placeholder.
        assertEquals(R.drawable.no_img_available, shadowOf(second.getDrawable()).getCreatedFromResId());
        // a swipe to the right, started beside the photo, shows the next one
        View gallery = view(screen, R.id.rl_img_flip);
        // Down at x 5 and up at x 200 on the same row make a 195-pixel rightward swipe that flips
        // to child 1.
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 10, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));
        assertEquals(1, ((ViewFlipper) view(screen, R.id.flipper1)).getDisplayedChild());
        // Clicking the first photo's view opens FullScreenImageView with the attachment text
        // itself as "strImage".
        first.performClick();
        Intent full = nextStarted(screen);
        assertEquals(FullScreenImageView.class.getName(), full.getComponent().getClassName());
        assertEquals(screen.slvg_values.Atch1, full.getStringExtra("strImage"));
        assertTrue(full.getStringExtra("strImage").startsWith("iVBOR"));
    }

    @Test
    public void detailsToggleAndMapAndDialIntents() throws Exception {
        BidActivity screen = open("1001", "O");
        View details = view(screen, R.id.lin_lay_details);
        // Each click on the card title toggles the details between shown and gone, and the icon
        // text follows.
        view(screen, R.id.card_title).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("-", text(screen, R.id.txt_collapse_icon));
        view(screen, R.id.card_title).performClick();
        assertEquals(View.GONE, details.getVisibility());
        assertEquals("+", text(screen, R.id.txt_collapse_icon));
        view(screen, R.id.rel_lay_location).performClick();
        Intent map = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The location text is URL-encoded into a geo query, and the intent is bound to one maps
        // package.
        assertEquals("geo:0,0?q=Ubungo%2C%20Dar%20es%20Salaam", map.getData().toString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        view(screen, R.id.rel_lay_mobile).performClick();
        // The salvage's contact number opens a tel: intent; the insurer's number uses ACTION_DIAL.
        assertEquals("tel:+255715200001", nextStarted(screen).getData().toString());
        view(screen, R.id.rel_lay_mobile_ins).performClick();
        Intent dial = nextStarted(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+255754100001", dial.getData().toString());
    }

    /**
     * Signs in through the splash screen first, so CurrentUsers and the stored salvages exist
     * before BidActivity starts.
     */
    private BidActivity open(String slvgId, String status) throws Exception {
        signIn();
        return start(BidActivity.class, intent(slvgId, status));
    }

    /**
     * These are the two extras BidActivity reads, the same ones SalvageListFragment sends.
     */
    private static Intent intent(String slvgId, String status) {
        return new Intent(app(), BidActivity.class).putExtra("slvgid", slvgId).putExtra("iausSts", status);
    }

    /** Types the amount, presses the bid button and returns the confirmation shown, if any. */
    private static AlertDialog bid(BidActivity screen, String digits) {
        ((TextView) view(screen, R.id.txt_place_bid)).setText(digits);
        view(screen, R.id.btnPlaceBid).performClick();
        // Null here means no dialog has been shown yet in the test.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Checks the button label for the status, accepts the request confirmation and expects the
     * return to main with the request toast.
     */
    private void requestAccess(BidActivity screen, String button) throws Exception {
        assertEquals(button, text(screen, R.id.btnPlaceBid));
        view(screen, R.id.btnPlaceBid).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to send bidding request to this Insurance company?",
                shadowOf(confirm).getMessage());
        confirm.getButton(BUTTON_POSITIVE).performClick();
        assertBackToMain(screen, "Request sent successfully. We shall notify you as soon as Insurance company approves you.");
    }

    /**
     * Exactly one activity, MainActivity, is started, exactly one toast is shown, and the bid
     * screen finishes.
     */
    private void assertBackToMain(BidActivity screen, String toast) throws Exception {
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(screen.isFinishing());
    }

    /**
     * Polls, because the snackbar appears only after the service call returns on a background
     * task.
     */
    private void waitForSnackbar(BidActivity screen, String message) throws Exception {
        waitUntil(() -> message.equals(snackbarText(screen)));
    }

    private static String text(BidActivity screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }
}
