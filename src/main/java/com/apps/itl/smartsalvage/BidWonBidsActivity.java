/*
 * Shows the stored details of one salvage listing under the action bar title "Won Bids Details",
 * using the same flow as the lost-bids screen. onCreate binds the views in setupview, then
 * limitBidAccess loads the SLVG row matching the intent's slvgid into slvg_values and fills the
 * text fields and the six-image gallery. clickEvents then wires up several actions: a swipe
 * gesture that flips the gallery, a title card that collapses the details, a map search for the
 * location and dial actions for both phone numbers. The loaded row and the dtlsVisible flag are
 * the state these methods share.
 */
package com.apps.itl.smartsalvage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BidWonBidsActivity extends BaseActivity {

    TextView tvInsComp,tvSlvgVal,tvLowestBid,tvHighBid,tvMakeType,
            txtLocation,txtContactPerson,txtMobile,txtPreferredTime,
            txtMobileIns,txtContactPersonIns,txtCollapse;

    ImageView imgView1,imgView2,imgView3,imgView4,imgView5,imgView6,imgLeft,imgRight;

    /**
     * Tracks whether linLayDetails is shown; it starts false to match setupview hiding the panel
     * and showing "+", and each title-card tap flips all three together.
     */
    Boolean dtlsVisible = false;

    CardView cvTitle,cvGallery;
    LinearLayout linLayDetails;
    RelativeLayout rlLocation,rlMobile,rlMobileIns,rlImgFlip;
    ProgressBar progressBar;


    String strPlaceBid,salvageId,iausSts;

    /**
     * The row loaded in limitBidAccess; displayRecords and displayImages read it directly, so it
     * must be non-null before they run.
     */
    public SLVG slvg_values;
    /**
     * Holds the six gallery images and fades between them on each flip; only the swipe listener in
     * clickEvents advances it.
     */
    private ViewFlipper TruitonFlipper;
    private float initialX;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below and in setupview, otherwise
        // those lookups find nothing.
        setContentView(R.layout.activity_bid_wonbids);

        TruitonFlipper = (ViewFlipper) findViewById(R.id.flipper1);
        TruitonFlipper.setInAnimation(this, android.R.anim.fade_in);
        TruitonFlipper.setOutAnimation(this, android.R.anim.fade_out);

        // Order matters: setupview binds the views that limitBidAccess fills and that clickEvents
        // attaches listeners to.
        setupview();
        limitBidAccess();
        clickEvents();
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // Html.fromHtml turns the small tag into a reduced-size span, so the title renders smaller
        // than the default.
        actionBar.setTitle(Html.fromHtml("<small>Won Bids Details</small>"));
    }

    /**
     * Reads the slvgid and iausSts extras, fetches the SLVG row whose slvg_id column equals
     * slvgid, then renders its text and images. The intent must carry extras and a matching row
     * must exist, because both display methods dereference slvg_values; iausSts is only logged
     * here.
     */
    public void limitBidAccess(){

        Bundle bundle = getIntent().getExtras();
        salvageId = bundle.getString("slvgid");
        iausSts = bundle.getString("iausSts");
        Log.d("SMPLOG", "Salvage Id & IausSts is : " + salvageId + "&&" + iausSts);

        // Sugar ORM query; first() gives the first matching row, or null when no row matches.
        slvg_values = Select.from(SLVG.class).where(Condition.prop("slvg_id").eq(salvageId)).first();
        Log.d("SMPLOG", "slvg_values: " + slvg_values);

        displayRecords();

        displayImages();
    }

    public void clickEvents(){

        // Horizontal swipe on the gallery flips between images
        rlImgFlip.setOnTouchListener(new View.OnTouchListener() {
            // These are fields of the listener object, so the down position survives from
            // ACTION_DOWN until the matching ACTION_UP.
            int downX;int upX;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN: {
                        downX = (int) event.getX();
                        Log.i("event.getX()", " downX " + downX);
                        // Returning true on ACTION_DOWN claims the gesture, which is what makes
                        // the later ACTION_UP reach this listener.
                        return true;

                    }
                    case MotionEvent.ACTION_UP: {
                        upX = (int) event.getX();
                        Log.i("event.getX()"," upX " + upX);
                        // Only horizontal travel of more than 100 pixels flips. Down at 40 and up
                        // at 180 gives 140, so the next image shows; down at 220 and up at 150
                        // gives 70, so nothing changes.
                        if (upX - downX > 100)
                        {
                            TruitonFlipper.showNext();
                        } else if (downX - upX > 100) {
                            TruitonFlipper.showPrevious();
                        }
                        return true;
                    }
                }
                // Other actions, such as ACTION_MOVE, are left unconsumed.
                return false;
            }
        });

        cvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the visibility change together, so "-" always marks an open panel
                // and "+" a closed one.
                if (!dtlsVisible)
                {
                    linLayDetails.setVisibility(View.VISIBLE);
                    dtlsVisible = true;
                    txtCollapse.setText("-");
                }
                else if (dtlsVisible)
                {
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
                // Uri.encode escapes the location text for the query, so "Main St" becomes
                // "Main%20St"; with coordinates 0,0 the q parameter alone drives the map search.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q="+Uri.encode(strlocation));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limiting the intent to the maps app package means no other app can handle it; if
                // that app is absent, startActivity throws ActivityNotFoundException.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);

            }
        });

        rlMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + txtMobile.getText()));
                startActivity(intent);
            }
        });

        rlMobileIns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + txtMobileIns.getText()));
                startActivity(intent);
            }
        });
    }


    /**
     * Fills the six gallery slots from Atch1 to Atch6. An empty string shows the placeholder
     * drawable and anything else is decoded as Base64 image data. Each attachment must be non-null
     * because equals is called on it; a value that fails to decode gives a null bitmap, which
     * leaves the slot blank.
     */
    public void displayImages() {

        if (slvg_values.Atch1.equals("")){
            imgView1.setImageResource(R.drawable.no_img_available);
        }
        else{
            imgView1.setImageBitmap(ConvertToImage(slvg_values.Atch1));
        }
        if (slvg_values.Atch2.equals("")){
            imgView2.setImageResource(R.drawable.no_img_available);
        }
        else{
            imgView2.setImageBitmap(ConvertToImage(slvg_values.Atch2));
        }
        if (slvg_values.Atch3.equals("")){
            imgView3.setImageResource(R.drawable.no_img_available);
        }
        else{
            imgView3.setImageBitmap(ConvertToImage(slvg_values.Atch3));
        }
        if (slvg_values.Atch4.equals("")){
            imgView4.setImageResource(R.drawable.no_img_available);
        }
        else{
            imgView4.setImageBitmap(ConvertToImage(slvg_values.Atch4));
        }
        if (slvg_values.Atch5.equals("")){
            imgView5.setImageResource(R.drawable.no_img_available);
        }
        else{
            imgView5.setImageBitmap(ConvertToImage(slvg_values.Atch5));
        }
        if (slvg_values.Atch6.equals("")){
            imgView6.setImageResource(R.drawable.no_img_available);
        }
        else{
            imgView6.setImageBitmap(ConvertToImage(slvg_values.Atch6));
        }

    }

    /**
     * Copies the record into the text views by string concatenation, which prints "null" for any
     * missing part. The salvage value view and the lowest bid view both show SlvgValue with its
     * currency.
     */
    public void displayRecords(){
        tvInsComp.setText(slvg_values.InsuranceCompName);
        tvSlvgVal.setText(slvg_values.SlvgValue+" "+slvg_values.SlvgCcy);
        tvLowestBid.setText(slvg_values.SlvgValue+" "+slvg_values.SlvgCcy);
        tvMakeType.setText(slvg_values.SlvgVehMake+" | "+ slvg_values.SlvgVehType);
        txtLocation.setText(slvg_values.SlvgLocation);
        txtContactPerson.setText(slvg_values.SlvgUserName);
        txtMobile.setText(slvg_values.SlvgMblNb);
        txtPreferredTime.setText(slvg_values.SlvgPreferredTime);
        txtContactPersonIns.setText(slvg_values.SlvgContactIns);
        txtMobileIns.setText(slvg_values.SlvgMobileIns);

        // A null value or the exact text "0.00" means there is no high bid, so the salvage value
        // is shown instead. With SlvgValue "800" and SlvgCcy "EUR" that gives "800 EUR"; a value
        // such as "0.0" does not match and is shown as "0.0 EUR".
        if (slvg_values.SbidHighValue==null||slvg_values.SbidHighValue.equals("0.00"))
        {
            Log.d("SMPLOG","Entered else(){}: SBID high value is : "+slvg_values.SbidHighValue);
            tvHighBid.setText(slvg_values.SlvgValue+" "+slvg_values.SlvgCcy);
        }
        else
        {
            Log.d("SMPLOG","Entered if(){}: SBID high value is : "+slvg_values.SbidHighValue);
            tvHighBid.setText(slvg_values.SbidHighValue+" "+slvg_values.SlvgCcy);
        }
    }

    /**
     * Binds every view field by id and sets the collapsed starting state: the progress bar and
     * details panel are hidden and the collapse icon reads "+".
     */
    public void setupview(){

        tvInsComp = (TextView) findViewById(R.id.txtInsCompName);
        tvSlvgVal = (TextView) findViewById(R.id.tv_salvage_value);
        tvLowestBid = (TextView) findViewById(R.id.tv_lowest_bid);
        tvHighBid = (TextView) findViewById(R.id.tv_current_bid);
        tvMakeType = (TextView) findViewById(R.id.txt_make_type);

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

        txtLocation = (TextView) findViewById(R.id.txt_location);
        txtContactPerson = (TextView) findViewById(R.id.txt_contact_person);
        txtMobile = (TextView) findViewById(R.id.txt_mobile);
        txtPreferredTime = (TextView) findViewById(R.id.txt_prefferred_time);
        txtMobileIns = (TextView) findViewById(R.id.txt_mobile_ins);
        txtContactPersonIns = (TextView) findViewById(R.id.txt_contact_person_ins);

        cvTitle = (CardView) findViewById(R.id.card_title);

        linLayDetails = (LinearLayout) findViewById(R.id.lin_lay_details);
        // The panel starts hidden to match dtlsVisible being false; if the two disagree, the first
        // tap does nothing visible.
        linLayDetails.setVisibility(View.GONE);
        txtCollapse = (TextView) findViewById(R.id.txt_collapse_icon);
        txtCollapse.setText("+");

        rlLocation = (RelativeLayout) findViewById(R.id.rel_lay_location);
        rlMobile = (RelativeLayout) findViewById(R.id.rel_lay_mobile);
        rlMobileIns = (RelativeLayout) findViewById(R.id.rel_lay_mobile_ins);

    }

    /**
     * Decodes a Base64 string into a bitmap. Any exception, including one from a null argument or
     * malformed Base64, yields null, and BitmapFactory also returns null when the bytes are not an
     * image it can decode.
     */
    public Bitmap ConvertToImage(String image) {
        Bitmap bitmap;
        try {
            // getBytes uses the platform default charset, which is enough here because Base64 text
            // is plain ASCII.
            InputStream stream = new ByteArrayInputStream(Base64.decode(image.getBytes(),
                    Base64.DEFAULT));
            bitmap = BitmapFactory.decodeStream(stream);
            Log.v("SMPLOG", "Image Converted");
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }
}
