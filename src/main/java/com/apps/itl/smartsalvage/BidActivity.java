/*
 * Shows one salvage vehicle and lets the signed-in user either ask the insurer for bidding access
 * or place a bid, depending on the status code passed in the launching intent. onCreate binds the
 * views, loads the vehicle's SLVG row from the local Sugar ORM table, fills the screen and wires
 * the listeners. It then starts a scheduler that polls the server every 5 seconds for the current
 * highest bid. A bid or access request runs as an AsyncTask behind a progress dialog. On success,
 * GetSlvgList replaces every local SLVG row with fresh server data and returns to MainActivity,
 * finishing this screen. The status string, the SLVG row and the dialog field are shared across
 * the listeners and tasks.
 */
package com.apps.itl.smartsalvage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.services.GetRefresh;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidActivity extends BaseActivity {
//Setup variables
    TextView tvInsComp;
    TextView tvSlvgVal;
    TextView tvLowestBid;
    TextView tvHighBid;
    MaterialEditText etPlaceBid;
    Button btnPlaceBid;
    ImageView imgView1;
    ImageView imgView2;
    ImageView imgView3;
    ImageView imgView4;
    ImageView imgView5;
    ImageView imgView6;
    ImageView imgLeft;
    ImageView imgRight;
    RelativeLayout rlImgFlip;
    TextView txtLocation;
    TextView txtContactPerson;
    TextView txtMobile;
    TextView txtPreferredTime;
    TextView txtMobileIns;
    TextView txtContactPersonIns;
    TextView txtMake;
    TextView txtType;
    /**
     * Digits of the bid as last typed, with commas and dots stripped, set by the text watcher.
     * placeBidClicked compares this value, not the formatted field text.
     */
    String strPlaceBid;
    /**
     * Whether the collapsible details panel is open. It starts false to match setupview hiding the
     * panel and showing "+".
     */
    Boolean dtlsVisible = false;
    CardView cvTitle, cvGallery;
    LinearLayout linLayDetails;
    TextView txtCollapse;
    RelativeLayout rlLocation, rlMobile,rlMobileIns;
    private ViewFlipper TruitonFlipper;
    /**
     * The SLVG row for this vehicle, loaded once in limitBidAccess. Display, image taps, bid
     * checks and every task read it.
     */
    public SLVG slvg_values;
    int count = 1;
    private float initialX;
    /**
     * Access status from the intent: "" when no request has been made, "O" open for bidding, "R"
     * requested, "T" terminated, "X" rejected. It is read at creation and never updated on this
     * screen.
     */
    String iausSts;
    ProgressBar progressBar;
    /**
     * One dialog field shared by PlaceBid and ReqBidAccess. Each task assigns it in onPreExecute
     * and dismisses it in onPostExecute.
     */
    ProgressDialog prgDialog;
    String salvageId;
    /**
     * Single-thread scheduler for the bid refresh. onCreate creates it and onDestroy shuts it
     * down.
     */
    ScheduledExecutorService scheduler;
    /**
     * Setup order matters. Views must exist before limitBidAccess fills them, and slvg_values and
     * iausSts must be set before any listener can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid);
        getSupportActionBar().setTitle(Html.fromHtml("<small>Place Bids</small>"));
        TruitonFlipper = (ViewFlipper)findViewById(R.id.flipper1);
        TruitonFlipper.setInAnimation(this, android.R.anim.fade_in);
        TruitonFlipper.setOutAnimation(this, android.R.anim.fade_out);
        // Every later call uses the view fields, so this must run first.
        setupview();
        limitBidAccess();
        clickEvents();
        imageClickEvents();
        //auto refresh
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first refresh runs after 5 s, then every 5 s, until the screen is destroyed. Each
        // tick is posted to the UI thread because an AsyncTask has to be created and executed on
        // the main thread.
        scheduler.scheduleAtFixedRate
                (new Runnable() {
                    public void run() {runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An AsyncTask instance can be executed only once, so each tick builds
                            // a new GetRefreshData.
                            new GetRefreshData().execute("");
                        }

                    });

                    }
                }, 5, 5, TimeUnit.SECONDS);



    }

    @Override
    protected void onDestroy() {
        // Stops further refresh ticks. Without this, the scheduler thread would keep posting
        // refresh tasks after the activity is gone.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * Reads the salvage id and status from the intent extras, loads the matching SLVG row, fills
     * text and images, then adjusts the bid field, the button and the snackbar for the status. An
     * unrecognised status leaves the layout's defaults, just as "O" does.
     */
    public void limitBidAccess() {
        Bundle extras = getIntent().getExtras();
        salvageId = extras.getString("slvgid");
        iausSts = extras.getString("iausSts");
        Log.d("SMPLOG", "Salvage Id & IausSts is : " + salvageId + "&&" + iausSts);
        // Takes the first local row whose slvg_id matches the passed id. The rest of the screen
        // dereferences this row without a null check.
        slvg_values = Select.from(SLVG.class).where(Condition.prop("slvg_id").eq(salvageId)).first();
        Log.d("SMPLOG", "slvg_values: " + slvg_values);
        // displayRecords reads iausSts, so the status must be assigned above before this call.
        displayRecords();
        displayImages();
        // No request yet: the amount box is hidden and the button becomes a request button. The
        // click handler sends the same set of statuses ("", "T", "X") to the request flow.
        if (iausSts.equals("")) {
            //If normal user -> then allow request for bid action
            etPlaceBid.setVisibility(View.GONE);
            btnPlaceBid.setText("Request For Bidding");
        } else if (iausSts.equals("O")) {
            Log.d("SMPLOG", "Entered in O - Open for bid Status");
            //If Comp approved for bidding -> then allow to place bid action
        } else if (iausSts.equals("R")) {
            Log.d("SMPLOG", "Entered in R - Requested Status");
            //If requested for bid -> then don't allow to place bid action
            btnPlaceBid.setVisibility(View.GONE);
            etPlaceBid.setVisibility(View.GONE);
            Snackbar.make(btnPlaceBid, "The Insurance company has not approved you as their bidder yet. We shall notify you as soon as you are approved", Snackbar.LENGTH_INDEFINITE).show();
        } else if (iausSts.equals("T")) {
            Log.d("SMPLOG", "Entered in T - Terminated Status");
            btnPlaceBid.setText("Request Again");
            //If Requested again by Terminated Users,  Terminate MSG
            etPlaceBid.setVisibility(View.GONE);
            // The action handler is empty. Tapping "Ok" still dismisses the indefinite snackbar,
            // which is the only way to clear it.
            Snackbar snackbar = Snackbar.make(btnPlaceBid, "Sorry, the Insurance company has Terminated your request.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Ok", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        }
                    });
            snackbar.show();
        } else if (iausSts.equals("X")) {
            Log.d("SMPLOG", "Entered in X - Rejected Status");
            btnPlaceBid.setText("Request Again");
            //If Requested again by rejected users,  reject msg
            etPlaceBid.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar.make(btnPlaceBid, "Sorry, the Insurance company has Rejected your request.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Ok", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        }
                    });
            snackbar.show();
        }


    }

    /**
     * Wires the bid button, image swipe, amount formatting, details toggle, and the map and dial
     * shortcuts.
     */
    public void clickEvents() {
        btnPlaceBid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses "", "X" and "T" need a new access request after a confirmation dialog.
                // "O" goes to bid validation. "R" does nothing here, since its button is hidden.
                if (iausSts.equals("") || iausSts.equals("X") || iausSts.equals("T")) {
                    new AlertDialog.Builder(BidActivity.this)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure you want to send bidding request to this Insurance company?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The insurer's company id from the SLVG row becomes params[0]
                                    // of ReqBidAccess.
                                    new ReqBidAccess().execute(slvg_values.SlvgCompId.toString());
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (iausSts.equals("O")) {
                    placeBidClicked();
                }
            }
        });
        // Simple horizontal swipe detector over the image area, storing the DOWN x position until
        // the matching UP.
        rlImgFlip.setOnTouchListener(new View.OnTouchListener() {
            int downX,upX;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                // Returning true for DOWN keeps this view as the target, so it also receives the
                // UP that ends the swipe.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    Log.i("event.getX()", " downX " + downX);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = (int) event.getX();
                    Log.i("event.getX()", " upX " + upX);
                    // The threshold is 100 px. For example, down at 300 and up at 450 gives 150
                    // and shows the next image. Down at 450 and up at 300 shows the previous one.
                    // A move of 80 either way does nothing.
                    if (upX - downX > 100) {
                        TruitonFlipper.showNext();
                    } else if (downX - upX > 100) {
                        TruitonFlipper.showPrevious();
                    }
                } else {
                    // Any other action, such as MOVE, is reported as not handled.
                    result = false;
                }
                return result;
            }
        });
        // Live thousands formatting of the amount field. It keeps the raw digits in strPlaceBid
        // for validation.
        etPlaceBid.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // current holds the last text this watcher wrote. When setText echoes it back, the
                // check skips the work.
                if (!charSequence.toString().equals(current)) {
                    // The listener is detached while rewriting the text. Otherwise setText below
                    // would re-enter onTextChanged recursively.
                    etPlaceBid.removeTextChangedListener(this);
                    // Both commas and dots are stripped, so input counts in whole units. For
                    // example, "12,3456" becomes "123456" and is shown as "123,456", and "1.5"
                    // becomes "15".
                    String cleanString = charSequence.toString().replaceAll("[,.]", "");
                    double parsed = 0;
                    try {
                        parsed = Double.parseDouble(cleanString);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setGroupingSeparator(',');
                    symbols.setDecimalSeparator('.');
                    String pattern = "#,###";
                    DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
                    // The pattern "#,###" with ',' grouping and no fraction digits turns 1234567
                    // into "1,234,567".
                    String formatted = decimalFormat.format(parsed).toString();
                    current = formatted;
                    etPlaceBid.setText(formatted);
                    // Moves the cursor to the end, since replacing the text would otherwise reset
                    // its position.
                    etPlaceBid.setSelection(formatted.length());
                    // Stored from the incoming text with separators removed, giving the same
                    // digits as cleanString. In the cleared case this is "", which convertToDouble
                    // reads as 0.
                    strPlaceBid = charSequence.toString().replaceAll("[,.]", "");
                    Log.d("SMPLOG", "strPlaceBid value is: " + strPlaceBid);
                    // Re-attached only after the rewrite, so the next user keystroke is handled
                    // again.
                    etPlaceBid.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Toggles the details panel and swaps the "+"/"-" marker, keeping dtlsVisible in step with
        // the panel's visibility.
        cvTitle.setOnClickListener(new View.OnClickListener() {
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
        // Opens the location text as a geo search query, URI-encoded so spaces and commas survive.
        rlLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strlocation = txtLocation.getText().toString();
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(strlocation));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricts the intent to the maps app package named here instead of offering a
                // chooser.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });
        rlMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in. It does not place the
                // call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + txtMobile.getText()));
                startActivity(callIntent);
            }
        });
        rlMobileIns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + txtMobileIns.getText()));
                startActivity(callIntent);
            }
        });
    }

    /**
     * Each thumbnail opens the full-screen viewer with its own attachment string from the SLVG
     * row. Slot n maps to Atchn.
     */
    public void imageClickEvents() {
        imgView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFullScreenIntent(slvg_values.Atch1);

            }
        });
        imgView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFullScreenIntent(slvg_values.Atch2);

            }
        });
        imgView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFullScreenIntent(slvg_values.Atch3);

            }
        });
        imgView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFullScreenIntent(slvg_values.Atch4);

            }
        });
        imgView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFullScreenIntent(slvg_values.Atch5);

            }
        });
        imgView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFullScreenIntent(slvg_values.Atch6);

            }
        });
    }
    /**
     * Passes the Base64 attachment string unchanged as the "strImage" extra. Decoding is left to
     * FullScreenImageView.
     */
    public void openFullScreenIntent(String strImage){
        Intent i = new Intent(BidActivity.this, FullScreenImageView.class);
        i.putExtra("strImage", strImage);
        startActivity(i);
    }

    /**
     * Checks the network and a non-empty field, then requires the bid to exceed both the salvage
     * value and the current high bid before asking for confirmation and starting PlaceBid.
     */
    public void placeBidClicked() {
        if (isNetworkAvailable()) {
            if (etPlaceBid.getText().length() > 0) {
                // Grouping commas are removed before parsing, because convertToDouble's parse
                // stops at the first character it cannot use.
                Double sval = convertToDouble(slvg_values.SlvgValue.replaceAll(",", ""));
                Double currentBid = convertToDouble(strPlaceBid);
                // A missing high bid counts as 0, so only the salvage value then limits the bid.
                Double prevBid = convertToDouble(slvg_values.SbidHighValue == null ? "0" : slvg_values.SbidHighValue.replaceAll(",", ""));
                Log.d("SMPLOG", "CurrentBid & PrevBid are: " + currentBid + " & " + prevBid);
                // Both limits are strict. With salvage "50,000" and high bid "52,000.00", a bid of
                // 52000 is refused and 52001 is accepted. With no high bid, 50000 is refused.
                if (currentBid <= prevBid || currentBid <= sval) {
                    Snackbar.make(btnPlaceBid, "Your Bid should be higher than Salvage Amount & Current Bid", Snackbar.LENGTH_LONG).show();
                } else {
                    new AlertDialog.Builder(BidActivity.this)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure you want to place a bid for this vehicle?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The server receives the formatted field text, commas
                                    // included, such as "52,001", not strPlaceBid.
                                    new PlaceBid().execute(etPlaceBid.getText().toString());

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

                }


            } else {
                // Reached when the field is empty. After the watcher has run, a cleared field
                // shows "0" and passes this check.
                etPlaceBid.setError("Enter bid amount");
                etPlaceBid.setErrorColor(Color.RED);
            }
        } else {
            String title = "No Internet Connection";
            String msg = "Looks like you are not connected to Network or Wi-Fi, please connect and try again.";
            showAlert(title, msg);
        }
    }

    /**
     * Empty attachment strings get the placeholder drawable. Others are decoded from Base64 into
     * bitmaps on the UI thread.
     */
    public void displayImages() {
        if (slvg_values.Atch1.equals("")) {
            imgView1.setImageResource(R.drawable.no_img_available);
        } else {
            imgView1.setImageBitmap(ConvertToImage(slvg_values.Atch1));
        }
        if (slvg_values.Atch2.equals("")) {
            imgView2.setImageResource(R.drawable.no_img_available);
        } else {
            imgView2.setImageBitmap(ConvertToImage(slvg_values.Atch2));
        }
        if (slvg_values.Atch3.equals("")) {
            imgView3.setImageResource(R.drawable.no_img_available);
        } else {
            imgView3.setImageBitmap(ConvertToImage(slvg_values.Atch3));
        }
        if (slvg_values.Atch4.equals("")) {
            imgView4.setImageResource(R.drawable.no_img_available);
        } else {
            imgView4.setImageBitmap(ConvertToImage(slvg_values.Atch4));
        }
        if (slvg_values.Atch5.equals("")) {
            imgView5.setImageResource(R.drawable.no_img_available);
        } else {
            imgView5.setImageBitmap(ConvertToImage(slvg_values.Atch5));
        }
        if (slvg_values.Atch6.equals("")) {
            imgView6.setImageResource(R.drawable.no_img_available);
        } else {
            imgView6.setImageBitmap(ConvertToImage(slvg_values.Atch6));
        }


    }

    /**
     * Copies the SLVG fields into the text views, joining amounts with the currency code, and
     * shows the intro text only to users with no request yet.
     */
    public void displayRecords() {

            tvInsComp.setText(slvg_values.InsuranceCompName);
            tvSlvgVal.setText(slvg_values.SlvgValue + " " + slvg_values.SlvgCcy);
            // The lowest bid shown is always the salvage value itself.
            tvLowestBid.setText(slvg_values.SlvgValue + " " + slvg_values.SlvgCcy);
            txtMake.setText(slvg_values.SlvgVehMake);
            txtType.setText(slvg_values.SlvgVehType);
            txtLocation.setText(slvg_values.SlvgLocation);
            txtContactPerson.setText(slvg_values.SlvgUserName);
            txtMobile.setText(slvg_values.SlvgMblNb);
            txtPreferredTime.setText(slvg_values.SlvgPreferredTime);
            txtContactPersonIns.setText(slvg_values.SlvgContactIns);
            txtMobileIns.setText(slvg_values.SlvgMobileIns);
            // When no bid exists (null or "0.00"), the current bid falls back to the salvage
            // value, such as "50,000 USD". Otherwise it shows the stored high bid.
            if (slvg_values.SbidHighValue == null || slvg_values.SbidHighValue.equals("0.00")) {
                Log.d("SMPLOG", "Entered else(){}: SBID high value is : " + slvg_values.SbidHighValue);
                tvHighBid.setText(slvg_values.SlvgValue + " " + slvg_values.SlvgCcy);
            } else {
                Log.d("SMPLOG", "Entered if(){}: SBID high value is : " + slvg_values.SbidHighValue);
                tvHighBid.setText(slvg_values.SbidHighValue + " " + slvg_values.SlvgCcy);
            }
            TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
            TextView tvDescNote = (TextView) findViewById(R.id.tv_desc_note);
            // Relies on iausSts already being set by limitBidAccess.
            if (iausSts.equals("")) {
                tvDesc.setVisibility(View.VISIBLE);
                tvDescNote.setVisibility(View.VISIBLE);
            } else {
                tvDesc.setVisibility(View.GONE);
                tvDescNote.setVisibility(View.GONE);
            }

    }

    /**
     * Looks up every view once and stores it in the fields. It also sets the starting state:
     * progress bar hidden and details collapsed with a "+" marker.
     */
    public void setupview() {
        tvInsComp = (TextView) findViewById(R.id.txtInsCompName);
        tvSlvgVal = (TextView) findViewById(R.id.tv_salvage_value);
        tvLowestBid = (TextView) findViewById(R.id.tv_lowest_bid);
        tvHighBid = (TextView) findViewById(R.id.tv_current_bid);
        etPlaceBid = (MaterialEditText) findViewById(R.id.txt_place_bid);
        btnPlaceBid = (Button) findViewById(R.id.btnPlaceBid);
        imgView1 = (ImageView) findViewById(R.id.imageView1);
        imgView2 = (ImageView) findViewById(R.id.imageView2);
        imgView3 = (ImageView) findViewById(R.id.imageView3);
        imgView4 = (ImageView) findViewById(R.id.imageView4);
        imgView5 = (ImageView) findViewById(R.id.imageView5);
        imgView6 = (ImageView) findViewById(R.id.imageView6);
        imgLeft= (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        rlImgFlip= (RelativeLayout) findViewById(R.id.rl_img_flip);
        progressBar=(ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        txtLocation = (TextView) findViewById(R.id.txt_location);
        txtContactPerson= (TextView) findViewById(R.id.txt_contact_person);
        txtMobile = (TextView) findViewById(R.id.txt_mobile);
        txtPreferredTime = (TextView) findViewById(R.id.txt_prefferred_time);
        txtMobileIns= (TextView) findViewById(R.id.txt_mobile_ins);
        txtContactPersonIns= (TextView) findViewById(R.id.txt_contact_person_ins);


        cvTitle= (CardView) findViewById(R.id.card_title);
        linLayDetails= (LinearLayout) findViewById(R.id.lin_lay_details);
        linLayDetails.setVisibility(View.GONE);
        txtCollapse= (TextView) findViewById(R.id.txt_collapse_icon);
        txtCollapse.setText("+");
        rlLocation= (RelativeLayout) findViewById(R.id.rel_lay_location);
        rlMobile= (RelativeLayout) findViewById(R.id.rel_lay_mobile);
        rlMobileIns= (RelativeLayout) findViewById(R.id.rel_lay_mobile_ins);
        txtMake= (TextView) findViewById(R.id.txt_veh_make);
        txtType= (TextView) findViewById(R.id.txt_veh_type);

    }

    /**
     * Parses a number string with a "0.00" DecimalFormat. Any failure, including null or
     * unparseable text, returns 0.0 instead of throwing.
     */
    public static Double convertToDouble(String val) {
        Log.d("SMPLOG", "Value passed in convertToDouble is: " + val);
        Double amount;
        try {
            DecimalFormat dF = new DecimalFormat("0.00");
            // parse reads the longest valid prefix. "1500.50" gives 1500.5, "12abc" gives 12, and
            // "" or "abc" throw ParseException and fall to 0.00.
            Number num = dF.parse(val);
            amount = num.doubleValue();
            Log.d("SMPLOG", "Value converted in convertToDouble is: " + amount);
        } catch (Exception e) {
            Log.d("SMPLOG", "Error occurred in convertToDouble");
            amount = 0.00;
        }
        return amount;
    }

    /**
     * Decodes a Base64 string into a Bitmap. It returns null when decoding throws, and
     * BitmapFactory also yields null for bytes that are not an image.
     */
    public Bitmap ConvertToImage(String image) {

        Bitmap OutImage = null;

        try {
            InputStream imageStream = new ByteArrayInputStream(Base64.decode(image.getBytes(), Base64.DEFAULT));
            OutImage = BitmapFactory.decodeStream(imageStream);
            Log.v("SMPLOG","Image Converted");
        } catch (Exception e) {
        }
        return OutImage;
    }

    /**
     * Sends the bid off the UI thread with a blocking progress dialog, then reacts to the code in
     * the response text.
     */
    private class PlaceBid extends AsyncTask<String, Void, String> {

        public SendBid sendbid;

        @Override
        protected void onPreExecute() {
            // Assigns the shared dialog field. onPostExecute dismisses whatever this field holds
            // at that time.
            prgDialog = ProgressDialog.show(BidActivity.this, "Placing Bid", "Please wait!", true);

        }

        @Override
        protected String doInBackground(String... params) {
            sendbid = new SendBid();
            String response = "";


            try {
                // The signed-in user is taken as the first CurrentUsers row.
                CurrentUsers cuser = Select.from(CurrentUsers.class).first();
                String userid = cuser.userID.toString();
                // Arguments in order: bid amount text, insurer company id, salvage id, user id.
                response = sendbid.Call(params[0], slvg_values.SlvgCompId, slvg_values.SlvgId, userid);
                Log.d("SMPLOG", "Response : " + response);
            } catch (Exception e) {

            }

            // If anything above threw, response stays "", which matches no code and gives the
            // generic error snackbar.
            return response;

        }

        @Override
        protected void onProgressUpdate(Void... values) {


        }

        protected void onPostExecute(String result) {
            Log.d("SMPLOG", result);
            // Response codes are found with contains: "0000" success, "9991" bidding closed,
            // "9992" bid not above current. Anything else is treated as an error.
            if (result.contains("0000")) {
                btnPlaceBid.setText("Initialising data..");
                //call server, get salvage values & go to main activity
                new GetSlvgList().execute("");

            } else if (result.contains("9991")) {
                // Clears the amount field. The watcher then rewrites it as "0".
                etPlaceBid.setText("");
                Snackbar.make(btnPlaceBid, "Bidding for this vehicle closed.", Snackbar.LENGTH_LONG).show();
            } else if (result.contains("9992")) {
                Snackbar.make(btnPlaceBid, "Please place higher amount than Current Bid", Snackbar.LENGTH_LONG).show();

            } else {
                Snackbar.make(btnPlaceBid, "Error occurred while placing bid, please try again.", Snackbar.LENGTH_LONG).show();


            }

            // The dialog is dismissed on every branch. GetSlvgList runs without it.
            prgDialog.hide();
            prgDialog.dismiss();


        }
    }

    /**
     * Sends the bidding access request for the current user to the insurer whose id is params[0],
     * then refreshes the local list on success.
     */
    private class ReqBidAccess extends AsyncTask<String, Void, String> {

        public RequestBidAccess rqbidaccess;

        @Override
        protected void onPreExecute() {
            prgDialog = ProgressDialog.show(BidActivity.this, "Requesting", "Please wait!", true);

        }

        @Override
        protected String doInBackground(String... params) {
            rqbidaccess = new RequestBidAccess();
            String response = "";


            try {
                CurrentUsers currentUsers = Select.from(CurrentUsers.class).first();
                String UserId = currentUsers.userID;
                String mode;
                // Only "", "X" and "T" start this task. So "ADD" means a first request, and "MOD"
                // is a repeat after a rejection or termination.
                if (!iausSts.equals("X") && !iausSts.equals("T")) {
                    mode = "ADD";
                } else {
                    mode = "MOD";
                }

                response = rqbidaccess.Call(params[0], UserId, mode);
                // Holds the task, and so the progress dialog, for three more seconds after the
                // call returns.
                Thread.sleep(3000);
                Log.d("SMPLOG", "Response : " + response);
            } catch (Exception e) {

            }

            return response;

        }

        @Override
        protected void onProgressUpdate(Void... values) {


        }

        protected void onPostExecute(String result) {
            Log.d("SMPLOG", result);
//if user request for bid -> perform bid request service

            if (result.contains("0000")) {
                new GetSlvgList().execute("");

            } else {

                Snackbar.make(btnPlaceBid, "Error occurred while placing bid, please try again.", Snackbar.LENGTH_LONG).show();

            }

            prgDialog.hide();
            prgDialog.dismiss();


        }
    }

    /**
     * Polling task started by the scheduler every 5 seconds. It fetches the current high bid for
     * this vehicle and shows it.
     */
    private class GetRefreshData extends AsyncTask<String, Void, String> {

        public GetRefresh getref;

        @Override
        protected void onPreExecute() {
            Log.d("SMPLOG", "GetRefreshData has began");

        }

        @Override
        protected String doInBackground(String... params) {
            getref = new GetRefresh();
            String result = "";
            try {
                // Uses the salvage id of the row loaded at creation. The row is not re-read
                // between ticks.
                result = getref.Call(slvg_values.SlvgId.toString());
                Log.d("SMPLOG", "result from GetRefreshData is " + result);
            } catch (Exception ex) {
                Log.d("SMPLOG","exception occured is : "+ex.toString());
            }

            return result;

        }

        @Override
        protected void onProgressUpdate(Void... values) {


        }

        protected void onPostExecute(String result) {
            Log.d("SMPLOG", "result on post exec is " + result);
            // The raw result is shown with the currency appended. If the call failed, result is ""
            // and only the currency code remains.
            tvHighBid.setText(result.toString()+" "+slvg_values.SlvgCcy);


        }
    }

    /**
     * Downloads the full salvage list for the current user, replaces the local SLVG table with it,
     * shows a success toast and returns to MainActivity.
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
                CurrentUsers currentUsers = Select.from(CurrentUsers.class).first();
                // The list is requested for the user in the first CurrentUsers row. A failure
                // leaves result as "", which fails JSON parsing below.
                result = getslvg.Call(currentUsers.userID.toString());
                Log.d("SMPLOG", "result from getslvg is " + result);
            } catch (Exception ex) {
                Log.d("SMPLOG","exception occured is : "+ex.toString());
            }

            return result;

        }

        @Override
        protected void onProgressUpdate(Void... values) {


        }

        protected void onPostExecute(String result) {
            Log.d("SMPLOG", "result on post exec is " + result);

            try {
                JSONArray jsonArray = new JSONArray(result);
                // Local SLVG rows are deleted only after the response parses. If the JSON does not
                // parse, the stored rows stay.
                SLVG.deleteAll(SLVG.class);

                // Each array element becomes a new SLVG row. get throws JSONException for a
                // missing key, which exits the loop into the catch. Rows saved before that remain,
                // and the navigation below is skipped.
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SLVG slvg = new SLVG();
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
                // Clears any busy state on the bid controls before leaving this screen.
                progressBar.setVisibility(View.GONE);
                etPlaceBid.setEnabled(true);
                btnPlaceBid.setEnabled(true);

                // The toast depends on the status captured at creation: request statuses report a
                // request sent, and any other status reports a placed bid.
                if (iausSts.equals("") || iausSts.equals("X") || iausSts.equals("T")) {
                    showToast("Request sent successfully. We shall notify you as soon as Insurance company approves you.");
                    btnPlaceBid.setText("Request");
                } else {
                    showToast("Bid Placed Successfully");
                    btnPlaceBid.setText("Bid");
                }
                Intent intent = new Intent(BidActivity.this, MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity instance in the
                // task, so back does not return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing here also triggers onDestroy, which stops the refresh scheduler.
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("SMPLOG", e.toString());
            }
        }
    }


}
