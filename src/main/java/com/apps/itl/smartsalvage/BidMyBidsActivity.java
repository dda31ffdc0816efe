/*
 * Shows one locally stored salvage vehicle record and lets the user either bid on it or ask the
 * insurer for bidding access, depending on the approval status passed in the launching intent.
 * onCreate looks up the views, then limitBidAccess loads the SLVG row, fills text and images and
 * shapes the bid controls to the status, then clickEvents attaches the listeners. The bid button
 * leads either to ReqBidAccess or, through placeBidClicked, to PlaceBid. When either task gets a
 * reply containing 0000 it starts GetSlvgList, which replaces every stored SLVG row from the
 * server and returns to MainActivity. The fields salvageId, iausSts, slvg_values and strPlaceBid
 * are shared by the listeners and the three tasks.
 */
package com.apps.itl.smartsalvage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.DatabaseObjects.Sbid;
import com.apps.itl.smartsalvage.adapters.MyBidsDetailsListView;
import com.apps.itl.smartsalvage.services.GetSlvg;
import com.apps.itl.smartsalvage.services.RequestBidAccess;
import com.apps.itl.smartsalvage.services.SendBid;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * isNetworkAvailable, showAlert and showToast are called unqualified and are not declared here, so
 * they come from BaseActivity or its ancestors.
 */
public class BidMyBidsActivity extends BaseActivity {

    RelativeLayout rlImgFlip,rlLocation,rlMobile,rlMobileIns;
    ImageView imgView1, imgView2, imgView3, imgView4, imgView5, imgView6, imgLeft, imgRight;
    MaterialEditText etPlaceBid;
    Button btnPlaceBid;
    TextView tvInsComp, tvSlvgVal, tvLowestBid, tvHighBid, tvMakeType,txtContactPerson,txtMobile, txtPreferredTime,txtMobileIns, txtContactPersonIns,txtCollapse;
    CardView cvGallery,cvTitle;
    LinearLayout linLayDetails;

    /**
     * Starts false to match setupview, which hides linLayDetails and shows "+"; only the cvTitle
     * click listener flips it.
     */
    Boolean dtlsVisible = false;

    ProgressBar progressBar;
    public MyBidsDetailsListView adapter;
    ListView lvHomeList;
    /**
     * Loaded once in limitBidAccess and then read by both display methods, by placeBidClicked for
     * the bid limits and by the tasks for the company and salvage ids.
     */
    public SLVG slvg_values;

    TextView txtLocation;

    private float initialX;
    /**
     * Configured in onCreate with fade transitions; only the touch listener on rlImgFlip steps it
     * forward or back.
     */
    private ViewFlipper TruitonFlipper;

    /**
     * salvageId and iausSts come from the intent extras; strPlaceBid holds the bid text with
     * commas and dots removed, written by the bid field's TextWatcher.
     */
    String strPlaceBid,salvageId,iausSts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_mybids);
        // The two animations make each flip fade out the old child and fade in the new one.
        TruitonFlipper = (ViewFlipper) findViewById(R.id.flipper1);
        TruitonFlipper.setInAnimation(this, android.R.anim.fade_in);
        TruitonFlipper.setOutAnimation(this, android.R.anim.fade_out);

        // setupview must run first, because limitBidAccess and clickEvents write into and attach
        // to the views it looks up.
        setupview();
        limitBidAccess();
        clickEvents();
        // Html.fromHtml renders the small tag, so the title appears in reduced text.
        getSupportActionBar().setTitle(Html.fromHtml("<small>My Bids Details</small>"));
    }

    /**
     * Reads the "slvgid" and "iausSts" extras, loads the matching record, fills the screen, and
     * then changes the bid field and button according to the status. The statuses logged below are
     * O (open), R (requested), T (terminated), X (rejected) and the empty string; any other value
     * leaves the layout as inflated.
     */
    public void limitBidAccess() {

        Bundle extras = getIntent().getExtras();
        salvageId = extras.getString("slvgid");
        iausSts = extras.getString("iausSts");

        Log.d("SMPLOG","Salvage Id & IausSts is : " + salvageId + "&&" + iausSts);

        // Takes the first SLVG row whose slvg_id column equals the id from the intent.
        slvg_values = Select
                .from(SLVG.class)
                .where(Condition.prop("slvg_id").eq(salvageId))
                .first();

        Log.d("SMPLOG", "slvg_values: " + slvg_values);
        // Both display calls come before the status checks; they depend only on slvg_values, not
        // on iausSts.
        displayRecords();
        displayImages();

                // An empty status means no request has been sent yet, so the amount field is
                // hidden and the button is relabelled to send a request; clickEvents routes the
                // same status to ReqBidAccess.
                if (iausSts.equals("")) {
                    Snackbar.make(btnPlaceBid,"To start bidding, the Insurance Company first needs to approve you as a genuine bidder",Snackbar.LENGTH_LONG).show();
                    etPlaceBid.setVisibility(View.GONE);
                    btnPlaceBid.setText("Request For Bidding");
                } else if (iausSts.equals("O")) {
                    // Open status leaves the amount field and the button as laid out, so the user
                    // can bid.
                    Log.d("SMPLOG", "Entered in O - Open for bid Status");
                } else if (iausSts.equals("R")) {
                    Log.d("SMPLOG", "Entered in R - Requested Status");

                    // With both controls hidden there is nothing on this screen to bid or request
                    // with while the request is pending.
                    btnPlaceBid.setVisibility(View.GONE);
                    etPlaceBid.setVisibility(View.GONE);

                    Snackbar snackbar =  Snackbar.make(btnPlaceBid,"The Insurance company has not approved you as their bidder yet. We shall notify you as soon as you are approved",Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();
                } else if (iausSts.equals("T")) {
                    Log.d("SMPLOG", "Entered in T - Terminated Status");

                    // T and X are handled the same way: the button becomes a re-request, and
                    // ReqBidAccess then uses mode MOD instead of ADD.
                    btnPlaceBid.setText("Request Again");
                    etPlaceBid.setVisibility(View.GONE);

                    // The "Ok" action has an empty handler; tapping it only dismisses the
                    // indefinite snackbar.
                    Snackbar snackbar =  Snackbar.make(btnPlaceBid,"Sorry, the Insurance company has Terminated you.",Snackbar.LENGTH_INDEFINITE)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    snackbar.show();

                } else if (iausSts.equals("X")) {
                    Log.d("SMPLOG", "Entered in X - Rejected Status");

                    btnPlaceBid.setText("Request Again");
                    etPlaceBid.setVisibility(View.GONE);

                    Snackbar snackbar =  Snackbar.make(btnPlaceBid,"Sorry, the Insurance company has rejected you.",Snackbar.LENGTH_INDEFINITE)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    snackbar.show();
                }
            }

    /**
     * Wires the bid button, the image swipe, the bid amount formatter, the details toggle, and the
     * map and dial shortcuts.
     */
    public void clickEvents() {

        btnPlaceBid.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // These are the statuses for which limitBidAccess shows a request button; after
                // confirmation the request goes out with the insurer's company id. R hides the
                // button, and any status other than these four does nothing on click.
                if (iausSts.equals("") || iausSts.equals("X") || iausSts.equals("T")) {
                    new AlertDialog.Builder(BidMyBidsActivity.this)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure to send the request?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The company id becomes params[0] of ReqBidAccess; the ADD or
                                    // MOD mode is chosen there from iausSts.
                                    new ReqBidAccess().execute(slvg_values.SlvgCompId.toString());
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else if (iausSts.equals("O")){
                    placeBidClicked();
                }
            }
        });

        // Swipe left/right on the image area to flip through the photos
        rlImgFlip.setOnTouchListener(new View.OnTouchListener() {
            // Kept as fields of the listener, so the x from ACTION_DOWN is still there when
            // ACTION_UP arrives.
            int downX, upX;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Returning true for ACTION_DOWN is what makes the view deliver the later
                // ACTION_UP of the same gesture to this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    Log.i("event.getX()", " downX " + downX);
                    result = true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = (int) event.getX();
                    Log.i("event.getX()", " upX " + upX);

                    // A horizontal move of more than 100 pixels counts as a swipe: down at 50 and
                    // up at 200 gives 150, so the next image shows; down at 300 and up at 250
                    // gives 50, so nothing changes.
                    if (upX - downX > 100) {
                        TruitonFlipper.showNext();
                    } else if (downX - upX > 100) {
                        TruitonFlipper.showPrevious();
                    }
                    result = true;
                }
                return result;
            }
        });

        // Reformats the amount with comma grouping on every edit and keeps the cursor at the end.
        etPlaceBid.addTextChangedListener(new TextWatcher() {

            // The last formatted text this watcher wrote; text that equals it is not processed
            // again.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals(current)){
                    // Detached during setText so that setting the formatted text does not call
                    // back into onTextChanged.
                    etPlaceBid.removeTextChangedListener(this);

                    // Both grouping commas and dots are removed before parsing, so "1,234" becomes
                    // "1234" and "12.5" becomes "125".
                    String cleanString = s.toString().replaceAll("[,.]", "");

                    // When nothing parses, for example after all digits are deleted, parsed stays
                    // 0 and the field is reset to "0".
                    double parsed = 0.00;
                    try
                    {
                        parsed = Double.parseDouble(cleanString);
                    }
                    catch (NumberFormatException ex)
                    {
                        ex.printStackTrace();
                    }

                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setGroupingSeparator(',');
                    symbols.setDecimalSeparator('.');
                    // Whole numbers with groups of three and no decimals: 1234567 is shown as
                    // "1,234,567".
                    String pattern = "#,###";

                    DecimalFormat formatter = new DecimalFormat(pattern,symbols);
                    String formatted = formatter.format(parsed).toString();

                    current = formatted;
                    etPlaceBid.setText(formatted);
                    etPlaceBid.setSelection(formatted.length());

                    // Stripped the same way as cleanString and read later by placeBidClicked as
                    // the bid to compare.
                    strPlaceBid = s.toString().replaceAll("[,.]", "");
                    Log.d("SMPLOG","strPlaceBid value is: " + strPlaceBid);
                    // Reattached only after the field has its new text and selection.
                    etPlaceBid.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Toggles the details section and keeps dtlsVisible and the +/- sign in step with its
        // visibility.
        cvTitle.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        if (dtlsVisible == false) {
                            linLayDetails.setVisibility(View.VISIBLE);
                            dtlsVisible = true;
                            txtCollapse.setText("-");
                        } else if (dtlsVisible == true) {
                            linLayDetails.setVisibility(View.GONE);
                            dtlsVisible = false;
                            txtCollapse.setText("+");
                        }
                    }
                });

        rlLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String strlocation = txtLocation.getText().toString();
                // A geo URI with 0,0 coordinates and a q parameter asks the map app to search for
                // the location text; Uri.encode escapes spaces and other reserved characters.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(strlocation));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // setPackage limits the intent to that one app instead of offering a chooser.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        rlMobile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + txtMobile.getText()));
                startActivity(intent);
            }
        });

        rlMobileIns.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same as the contact number above, but for the insurer's contact number.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + txtMobileIns.getText()));
                startActivity(intent);
            }
        });
    }

    /**
     * Checks the network, then that the field is not empty, then that the bid beats both limits,
     * and only then asks for confirmation before starting PlaceBid.
     */
    public void placeBidClicked() {
        if (isNetworkAvailable()) {
            if (etPlaceBid.getText().length() > 0 ) {

            // Commas are stripped first because convertToDouble parses with a plain "0.00" pattern
            // and would stop at the first comma.
            Double sval = convertToDouble(slvg_values.SlvgValue.replaceAll(",",""));
            Double currentBid = convertToDouble(strPlaceBid);
            // A null high bid is read as 0, so only the salvage value limits the bid.
            Double prevBid = convertToDouble(slvg_values.SbidHighValue == null ? "0" : slvg_values.SbidHighValue.replaceAll(",",""));

            Log.d("SMPLOG","CurrentBid & PrevBid are: " + currentBid + " & " + prevBid);

            // The bid must be strictly above both values: with a salvage value of 50000 and a high
            // bid of 52000, 52000 is refused and 52001 is accepted. A bid that does not parse
            // becomes 0 and is refused.
            if (!(currentBid<=prevBid) && !(currentBid<=sval) ) {
                new AlertDialog.Builder(this)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to place a bid for this vehicle?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The text is sent as shown in the field, grouping commas
                                // included, for example "52,001", not the stripped strPlaceBid.
                                new PlaceBid().execute(etPlaceBid.getText().toString());
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            } else {
                Snackbar snackbar = Snackbar.make(btnPlaceBid,"Your Bid should be higher than Salvage Amount & Current Bid",Snackbar.LENGTH_LONG);
                snackbar.show();
            }
            } else {
                // Reached when the field is empty; the error is shown on the field itself.
                etPlaceBid.setError("Enter bid amount");
                etPlaceBid.setErrorColor(Color.RED);
            }
        } else {
            String title = "No Internet Connection";
            String msg = "Looks like you are not connected to Network or Wi-Fi, please connect and try again.";
            // Shown instead of any check when isNetworkAvailable reports no connection.
            showAlert(title, msg);
        }
    }

    /**
     * Handles the six attachments the same way: an empty string shows the placeholder drawable,
     * otherwise the text is decoded as a Base64 image. If decoding fails, ConvertToImage returns
     * null and the view is left without an image.
     */
    public void displayImages() {

        if (slvg_values.Atch1.equals("")) {
            imgView1.setImageResource(R.drawable.no_img_available);
        }else{
            imgView1.setImageBitmap(ConvertToImage(slvg_values.Atch1));
        }
        if (slvg_values.Atch2.equals("")) {
            imgView2.setImageResource(R.drawable.no_img_available);
        }else{
            imgView2.setImageBitmap(ConvertToImage(slvg_values.Atch2));
        }
        if (slvg_values.Atch3.equals("")) {
            imgView3.setImageResource(R.drawable.no_img_available);
        }else{
            imgView3.setImageBitmap(ConvertToImage(slvg_values.Atch3));
        }
        if (slvg_values.Atch4.equals("")) {
            imgView4.setImageResource(R.drawable.no_img_available);
        }else{
            imgView4.setImageBitmap(ConvertToImage(slvg_values.Atch4));
        }
        if (slvg_values.Atch5.equals("")) {
            imgView5.setImageResource(R.drawable.no_img_available);
        }else{
            imgView5.setImageBitmap(ConvertToImage(slvg_values.Atch5));
        }
        if (slvg_values.Atch6.equals("")) {
            imgView6.setImageResource(R.drawable.no_img_available);
        }else{
            imgView6.setImageBitmap(ConvertToImage(slvg_values.Atch6));
        }
    }

    /**
     * Copies the record's fields into the views, shows the salvage value as the lowest bid, and
     * falls back to it for the current bid.
     */
    public void displayRecords() {

        tvInsComp.setText(slvg_values.InsuranceCompName);
        tvSlvgVal.setText(slvg_values.SlvgValue + " " + slvg_values.SlvgCcy);
        tvLowestBid.setText(slvg_values.SlvgValue + " " + slvg_values.SlvgCcy);
        tvMakeType.setText(slvg_values.SlvgVehMake + " | " + slvg_values.SlvgVehType);

        txtLocation.setText(slvg_values.SlvgLocation);
        txtContactPerson.setText(slvg_values.SlvgUserName);
        txtMobile.setText(slvg_values.SlvgMblNb);
        txtPreferredTime.setText(slvg_values.SlvgPreferredTime);
        txtContactPersonIns.setText(slvg_values.SlvgContactIns);
        txtMobileIns.setText(slvg_values.SlvgMobileIns);

        // A null or "0.00" high bid means no bid yet, so the salvage value is shown as the current
        // bid.
        if (slvg_values.SbidHighValue == null || slvg_values.SbidHighValue.equals("0.00")) {
            Log.d("SMPLOG","Entered else(){}: SBID high value is : " + slvg_values.SbidHighValue);
            tvHighBid.setText(slvg_values.SlvgValue + " " + slvg_values.SlvgCcy);
        } else{
            Log.d("SMPLOG","Entered if(){}: SBID high value is : " + slvg_values.SbidHighValue);
            tvHighBid.setText(slvg_values.SbidHighValue + " " + slvg_values.SlvgCcy);
        }

        // The stored bids for this salvage only decide whether the list is shown; the adapter is
        // built from salvageId, not from this list.
        List<Sbid> Sbid_List = Select
                .from(Sbid.class)
                .where(Condition.prop("SBID_SLVG_ID").eq(salvageId))
                .list();

        if (Sbid_List.size()>0) {
            lvHomeList.setVisibility(View.VISIBLE);
            adapter = new MyBidsDetailsListView(this, salvageId.toString());

            lvHomeList.setAdapter(adapter);
        } else {
            lvHomeList.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view and sets the start state: progress bar hidden, details collapsed with a
     * "+" sign.
     */
    public void setupview() {
        tvInsComp = (TextView) findViewById(R.id.txtInsCompName);
        tvSlvgVal = (TextView) findViewById(R.id.tv_salvage_value);
        tvLowestBid = (TextView) findViewById(R.id.tv_lowest_bid);
        tvHighBid = (TextView) findViewById(R.id.tv_current_bid);
        tvMakeType = (TextView) findViewById(R.id.txt_make_type);
        etPlaceBid = (MaterialEditText) findViewById(R.id.txt_place_bid);
        btnPlaceBid = (Button) findViewById(R.id.btnPlaceBid);
        imgView1 = (ImageView) findViewById(R.id.imageView1);
        imgView2 = (ImageView) findViewById(R.id.imageView2);
        imgView3 = (ImageView) findViewById(R.id.imageView3);
        imgView4 = (ImageView) findViewById(R.id.imageView4);
        imgView5 = (ImageView) findViewById(R.id.imageView5);
        imgView6 = (ImageView) findViewById(R.id.imageView6);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        rlImgFlip = (RelativeLayout) findViewById(R.id.rl_img_flip);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        lvHomeList = (ListView) findViewById(R.id.mybids_details_list);

        txtLocation = (TextView) findViewById(R.id.txt_location);
        txtContactPerson = (TextView) findViewById(R.id.txt_contact_person);
        txtMobile = (TextView) findViewById(R.id.txt_mobile);
        txtPreferredTime = (TextView) findViewById(R.id.txt_prefferred_time);
        txtMobileIns = (TextView) findViewById(R.id.txt_mobile_ins);
        txtContactPersonIns = (TextView) findViewById(R.id.txt_contact_person_ins);

        cvTitle = (CardView) findViewById(R.id.card_title);
        linLayDetails  = (LinearLayout) findViewById(R.id.lin_lay_details);
        // Collapsed at start, matching dtlsVisible = false and the "+" set just below.
        linLayDetails.setVisibility(View.GONE);
        txtCollapse = (TextView) findViewById(R.id.txt_collapse_icon);
        txtCollapse.setText("+");

        rlLocation = (RelativeLayout) findViewById(R.id.rel_lay_location);
        rlMobile = (RelativeLayout) findViewById(R.id.rel_lay_mobile);
        rlMobileIns = (RelativeLayout) findViewById(R.id.rel_lay_mobile_ins);
    }

    /**
     * Parses with DecimalFormat, which reads the longest leading number: "52000" gives 52000.0 and
     * "12abc" gives 12.0. Any exception, from unparseable text such as "" or from null, is caught
     * and gives 0.00.
     */
    public static Double convertToDouble(String val) {

                Log.d("SMPLOG", "Value passed in convertToDouble is: " + val);
                Double amount;

                try
                {
                    DecimalFormat dF = new DecimalFormat("0.00");
                    Number num = dF.parse(val);

                    amount = num.doubleValue();
                    Log.d("SMPLOG", "Value converted in convertToDouble is: " + amount);
                }
                catch (Exception e)
                {
                    Log.d("SMPLOG","Error occurred in convertToDouble");
                    amount = 0.00;
                }
                return amount;
            }

    /**
     * Base64.DEFAULT accepts encoded text with line breaks. A Base64 error is caught and returns
     * null, and BitmapFactory also returns null for bytes that are not an image.
     */
    public Bitmap ConvertToImage(String image) {
        try{
            InputStream stream = new ByteArrayInputStream(Base64.decode(image.getBytes(), Base64.DEFAULT));
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            Log.v("SMPLOG", "Image Converted");
            return bitmap;
        }catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Sends one bid off the UI thread; params[0] is the amount text from the field.
     */
    private class PlaceBid extends AsyncTask<String, Void, String> {

        public SendBid sendbid;

        @Override
        protected void onPreExecute() {

            Log.d("SMPLOG", "Place bid began");
            progressBar.setVisibility(View.VISIBLE);
            etPlaceBid.setEnabled(false);
            btnPlaceBid.setEnabled(false);
            // Input and button stay disabled until the reply; after a 0000 GetSlvgList re-enables
            // them once the refresh succeeds.
            btnPlaceBid.setText("Bidding..");
        }

        @Override
        protected String doInBackground(String... params)
        {
            sendbid = new SendBid();
            String response = "";

            try {
                // The current user is the first CurrentUsers row.
                CurrentUsers cuser = Select
                        .from(CurrentUsers.class)
                        .first();

                String userid = cuser.userID.toString();
                Log.d("SMPLOG", "Phone number is: " + userid);

                // Sends the amount with the company id, salvage id and user id, and then waits
                // three seconds on the worker thread before the result goes to onPostExecute.
                response = sendbid.Call(params[0], slvg_values.SlvgCompId, slvg_values.SlvgId, userid);
                Thread.sleep(3000);
                Log.d("SMPLOG", "Response : " + response);

            } catch (Exception ex) {
            }
            // If the user lookup or the call throws, response stays empty, and onPostExecute shows
            // the generic error with the controls enabled again.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("SMPLOG", result);

            // These response codes are matched by substring. Any reply but 0000 gives the controls
            // back so that another amount can be bid.
            if (result.contains("0000")) {
                // The controls stay disabled while GetSlvgList runs; that task enables them again
                // if its refresh parses.
                btnPlaceBid.setText("Initializing data..");
                new GetSlvgList().execute("");
                return;
            }
            progressBar.setVisibility(View.GONE);
            etPlaceBid.setEnabled(true);
            btnPlaceBid.setEnabled(true);
            btnPlaceBid.setText("Bid");
            // Checked in order, so a reply containing both codes is treated as closed bidding.
            // Both known codes clear the amount, while the generic error keeps it so the user can
            // retry.
            if (result.contains("9991")) {
                etPlaceBid.setText("");
                Snackbar snackbar = Snackbar.make(btnPlaceBid,"Bidding for this vehicle closed.",Snackbar.LENGTH_LONG);
                snackbar.show();
            } else if (result.contains("9992")) {
                etPlaceBid.setText("");
                Snackbar snackbar = Snackbar.make(btnPlaceBid,"Please place higher amount than Current Bid",Snackbar.LENGTH_LONG);
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar.make(btnPlaceBid,"Error occurred while placing bid, please try again.",Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Fetches the salvage list for the current user, replaces the local SLVG table with it, shows
     * a success message and returns to MainActivity.
     */
    private class GetSlvgList extends AsyncTask<String, Void, String> {

        public GetSlvg getslvg;

        @Override
        protected void onPreExecute() {
            Log.d("SMPLOG", "GetSLVG has began");
        }

        @Override
        protected String doInBackground(String... params) {
            getslvg = new GetSlvg();
            String result = "";
            try {
                CurrentUsers currentUsers = Select
                        .from(CurrentUsers.class)
                        .first();

                // Called with the current user's id, then waits four seconds on the worker thread.
                result = getslvg.Call(currentUsers.userID.toString());
                Thread.sleep(4000);
                Log.d("SMPLOG", "result from getslvg is " + result);


            } catch (Exception ex) {
                // After an exception result stays empty; new JSONArray("") then throws
                // JSONException in onPostExecute, so nothing is deleted.
                Log.d("SMPLOG", "exception occured is : " + ex.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("SMPLOG", "result on post exec is " + result);

            try {
                JSONArray jsonArray = new JSONArray(result);
                // Every stored SLVG row is deleted once the response parses. If the result is not
                // a JSON array, the stored rows stay and this screen stays open.
                SLVG.deleteAll(SLVG.class);
                // Each array element becomes one new row. A missing key makes get throw
                // JSONException, which ends the loop with the rows saved so far and skips the
                // re-enabling and navigation below.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SLVG slvg = new SLVG();
                    slvg.DataType = jsonObject.get("DATA_TYPE").toString();
                    slvg.MaxUserSbidValue = jsonObject.get("MAX_USER_SBID_VALUE").toString();
                    // toString turns a JSON null into the text "null", not a Java null.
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

                    // Each save inserts the row into the local table that limitBidAccess reads.
                    slvg.save();
                }

                // Controls are re-enabled and navigation happens once every record is saved. A
                // response that does not parse leaves the progress bar shown and the buttons
                // disabled.
                progressBar.setVisibility(View.GONE);
                etPlaceBid.setEnabled(true);
                btnPlaceBid.setEnabled(true);

                // The status this screen opened with picks the message: O means a bid was placed,
                // while empty, X or T mean a request was sent.
                if (!iausSts.equals("") && !iausSts.equals("X") && !iausSts.equals("T")) {
                    showToast("Bid Placed Successfully");
                    btnPlaceBid.setText("Bid");
                } else {
                    showToast("Request sent successfully. We shall notify you as soon as Insurance company approves you.");
                    btnPlaceBid.setText("Request");
                }

                Intent intent = new Intent(BidMyBidsActivity.this, MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity, and finish
                // closes this screen too.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("SMPLOG", e.toString());
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Sends or resends the access request to the insurer; params[0] is the company id.
     */
    private class ReqBidAccess extends AsyncTask<String, Void, String> {

        public RequestBidAccess rqbidaccess;
        @Override
        protected void onPreExecute() {
            Log.d("SMPLOG", "Place bid began");
            progressBar.setVisibility(View.VISIBLE);
            btnPlaceBid.setEnabled(false);
            btnPlaceBid.setText("Requesting..");
        }

        @Override
        protected String doInBackground(String... params)
        {
            rqbidaccess = new RequestBidAccess();
            String response = "";

            try {
                CurrentUsers currentUsers = Select
                        .from(CurrentUsers.class)
                        .first();

                // The id of the first CurrentUsers row is passed as the requesting user.
                String UserId = currentUsers.userID;
                Log.d("SMPLOG", "ReqBidAccess, mbusId is: " + UserId);

                String mode;
                // A rejected (X) or terminated (T) user updates an existing request with MOD; an
                // empty status creates one with ADD.
                if (iausSts.equals("X") || iausSts.equals("T")){
                    mode = "MOD";
                } else {
                    mode = "ADD";
                }

                // Sends the company id, the user id and the mode, then waits three seconds on the
                // worker thread.
                response = rqbidaccess.Call(params[0], UserId, mode);
                Thread.sleep(3000);
                Log.d("SMPLOG", "Response : " + response);

            } catch (Exception ex) {
            }
            // An exception leaves the response empty, which onPostExecute treats as an error.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("SMPLOG", result);

            // On success the same GetSlvgList refresh runs; because iausSts is empty, X or T here,
            // it shows the request-sent message.
            if (result.contains("0000")) {
                new GetSlvgList().execute("");
            } else {
                progressBar.setVisibility(View.GONE);
                btnPlaceBid.setEnabled(true);
                // Restores the label limitBidAccess set: "Request For Bidding" for an empty
                // status, "Request Again" for X or T.
                btnPlaceBid.setText(iausSts.equals("") ? "Request For Bidding" : "Request Again");
                Snackbar snackbar =  Snackbar.make(btnPlaceBid,"Error occurred while placing bid, please try again.",Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
