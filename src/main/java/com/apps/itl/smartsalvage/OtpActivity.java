/*
 * Verifies the one-time code typed or received for the current user and then loads the user's data
 * before opening the main screen. Pressing submit starts a chain of three background tasks.
 * VerifyOtp sends the code; on a success status it rewrites the Users and CurrentUsers tables with
 * otpverified "1" and starts GetSlvgList, which replaces the SLVG table from the server and starts
 * GetSbidCount, which replaces SbidCount, sets the preference flags and opens MainActivity. The
 * progress dialog and submit button are shared by the whole chain. A static instance and the
 * static SMSBody1 let outside code push a received code into the field through setOtp.
 */
package com.apps.itl.smartsalvage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.DatabaseObjects.SbidCount;
import com.apps.itl.smartsalvage.DatabaseObjects.Users;
import com.apps.itl.smartsalvage.services.GetCount;
import com.apps.itl.smartsalvage.services.GetSlvg;
import com.apps.itl.smartsalvage.services.RegisterUser;
import com.orm.query.Select;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends BaseActivity
{

    /**
     * Points to the live activity: set in onCreate and cleared in onDestroy only when it still
     * refers to this instance, so getInstance returns null once no screen holds it.
     */
    private static OtpActivity ins;
    /**
     * Each of these three names is used both as a preference file name and as the key of the one
     * boolean this class writes into that file.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String defaultPREFERENCES = "defPrefs";
    public static final String LoginPREFERENCES = "LoginPrefs";

    SharedPreferences sharedPreferences;
    SharedPreferences defaultPreferenceInstance;
    SharedPreferences sharedLoginPreferences;

    /**
     * Created in VerifyOtp.onPreExecute and closed either in a VerifyOtp error branch or at the
     * end of GetSbidCount, so on success it stays up across all three tasks.
     */
    ProgressDialog prgDialog;

    Toolbar toolbar;
    ActionBar actionBar;

    /**
     * Captured from the field at submit time; VerifyOtp reads this field, not its execute
     * argument, and stores it into both user tables on success.
     */
    public String Otp;
    public Button btnResendOtp;
    public Button btnSubmitOtp;

    ProgressBar uploadProgress;

    private MaterialEditText etOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ins = this;
        setContentView(R.layout.activity_otp);
        // Must run before the listeners below are attached, because it assigns btnSubmitOtp,
        // btnResendOtp and etOtp; without it those calls would hit null views.
        setUpView();

        defaultPreferenceInstance = getApplicationContext().getSharedPreferences(defaultPREFERENCES, Context.MODE_PRIVATE);
        sharedPreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sharedLoginPreferences = getApplicationContext().getSharedPreferences(LoginPREFERENCES, Context.MODE_PRIVATE);

        btnSubmitOtp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isNetworkAvailable())
                {
                    // Any non-empty text is accepted and sent; no length or digit check is made
                    // here.
                    if (etOtp.getText().toString().length() > 0)
                    {
                        Otp = etOtp.getText().toString();
                        // The empty-string argument is ignored by doInBackground; the code travels
                        // through the Otp field.
                        new VerifyOtp().execute("");
                    }
                    else
                    {
                        etOtp.setError("This field cannot be empty");
                        etOtp.setErrorColor(Color.RED);
                    }
                }
                else
                {
                    String title = "No Internet Connection";
                    String msg = "Looks like you are not connected to Network or Wi-Fi, please connect and try again.";
                    showAlert(title,msg);
                }
            }

        });
        btnResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so the confirmation dialog is only offered while
                // connected.
                if (isNetworkAvailable())
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(OtpActivity.this);
                    // Not cancelable, so the user must pick Yes or No; Yes shows a toast and No
                    // closes the dialog.
                    alert.setTitle("Resend OTP?")
                    .setMessage("Are you sure you want to request a new OTP?").setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            showToast("New OTP request sent successfully.");
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    alert.create().show();
                }
                else
                {
                    String title = "No Internet Connection";
                    String msg = "Looks like you are not connected to Network or Wi-Fi, please connect and try again.";
                    showAlert(title,msg);
                }
            }
        });
        // Sets the defPrefs flag to false on every creation; only the end of GetSbidCount sets it
        // back to true, so it stays false if the chain never finishes.
        defaultPreferenceInstance.edit().putBoolean(defaultPREFERENCES, false).apply();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = "Mobile Number Verification";
        // The small tag lets the long title fit in the action bar.
        this.getSupportActionBar().setTitle(Html.fromHtml("<small>" + title + "</small>"));
    }
    @Override
    protected void onDestroy() {
        // If a newer instance has already replaced ins, this keeps its reference instead of
        // clearing it.
        if (ins == this) {
            ins = null;
        }
        super.onDestroy();
    }

    public static OtpActivity getInstance(){
        return ins;
    }
    /**
     * Set by code outside this class before setOtp is called; setOtp leaves the field untouched
     * when it is null or empty.
     */
    static String SMSBody1;

    /**
     * Touches views, so it must be called on the UI thread. The snackbar stays until dismissed,
     * and its OK action has an empty handler.
     */
    public void setOtp(){
        Log.d("SMPLOG","SMSBody1 is : " + SMSBody1);
        if(SMSBody1 != null && !SMSBody1.isEmpty()){
            Log.d("SMPLOG", "Entered condition to set Otp text");
            etOtp.setText(SMSBody1);
            Snackbar.make(btnSubmitOtp, "OTP received, press the VERIFY button.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }
    public void setUpView(){

        btnSubmitOtp = (Button) findViewById(R.id.btnSubmitOtp);
        btnResendOtp = (Button) findViewById(R.id.btnResendOtp);
        etOtp = (MaterialEditText) findViewById(R.id.txtOtp);
    }

    /**
     * First step of the chain; it decides whether the later two tasks run at all.
     */
    private class VerifyOtp extends AsyncTask<String,Void,String>{

        public RegisterUser registerUser;
        @Override
        protected void onPreExecute()
        {
            prgDialog = ProgressDialog.show(OtpActivity.this, "Verifying", "Please wait!", true);
            // Disabling submit keeps a second chain from starting while this one is running.
            btnSubmitOtp.setEnabled(false);
            btnSubmitOtp.setText("VERIFYING..");
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" if the lookup or the call throws, since the exception is swallowed;
            // onPostExecute then maps it to status 9999.
            String ID = "";
            registerUser = new RegisterUser();
            try{
                // With an empty CurrentUsers table user is null, the next line throws inside the
                // try, and ID remains "".
                CurrentUsers user = Select.from(CurrentUsers.class).first();
                String UserId = user.userID;
                // Only the user ID, the mode string "OTP" and the code carry values; the other
                // arguments are empty strings.
                ID = registerUser.Call(UserId,"","","","","","","","","","OTP",Otp);
                Log.d("CheckIdVal", ""+ID);
            }catch (Exception exc){}
            return  ID;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {

        }

        @Override
        protected void onPostExecute(String result)
        {
            // A missing or too short response is treated as a generic error
            String status = (result != null && result.length() >= 4) ? result.substring(0,4) : "9999";
            // Only the first four characters are compared: "9991..." gives the incorrect-code
            // toast, "" gives the 9999 error, and anything else, such as "0000", takes the success
            // branch.
            if(status.equals("9999")){
                Toast.makeText(OtpActivity.this, "Error occurred, please try again", Toast.LENGTH_SHORT).show();
                // Both failure branches restore the button and close the dialog so the user can
                // try again.
                btnSubmitOtp.setEnabled(true);
                btnSubmitOtp.setText("VERIFY");
                prgDialog.hide();
                prgDialog.dismiss();
            }
            else if(status.equals("9991")){
                Toast.makeText(OtpActivity.this, "Incorrect code, please enter the code that you received on your registered mobile", Toast.LENGTH_SHORT).show();
                btnSubmitOtp.setEnabled(true);
                btnSubmitOtp.setText("VERIFY");
                prgDialog.hide();
                prgDialog.dismiss();
            }
            else {

                // Fields are copied into locals first because CurrentUsers is wiped a few lines
                // below.
                CurrentUsers users = Select.from(CurrentUsers.class).first();
                String UserId = users.userID;
                String email = users.email;
                String name = users.name;
                String city = users.city;
                String mobile = users.phone;
                String area = users.area;
                String street = users.street;
                String building = users.building;
                String floor = users.floor;
                String password = users.password;
                // Emptying the table first leaves exactly one Users row, the verified user.
                Users.deleteAll(Users.class);
                Users user = new Users();
                user.userID = UserId;
                user.email = email;
                user.name = name;
                user.phone = mobile;
                user.city = city;
                user.area = area;
                user.street = street;
                user.building = building;
                user.floor = floor;
                user.otp = Otp;
                user.otpverified = "1";
                user.password = password;
                user.save();
                // CurrentUsers is rebuilt rather than updated, again leaving a single row, which
                // the next two tasks read with first().
                CurrentUsers.deleteAll(CurrentUsers.class);
                CurrentUsers currentUser = new CurrentUsers();
                currentUser.userID = UserId;
                currentUser.name = name;
                currentUser.phone = mobile;
                currentUser.email = email;
                currentUser.city = city;
                currentUser.street = street;
                currentUser.area = area;
                currentUser.building = building;
                currentUser.floor = floor;
                currentUser.otp = Otp;
                currentUser.otpverified = "1";
                currentUser.password = password;
                currentUser.save();
                // The dialog stays open and the button disabled; GetSlvgList continues the chain.
                new GetSlvgList().execute("");
            }

        }
    }

    private class GetSlvgList extends AsyncTask<String,Void,String>{

        public GetSlvg getslvg;

        @Override
        protected void onPreExecute()
        {
            Log.d("SMPLOG","GetSLVG has began");
            // The submit button's text doubles as the progress label for each step.
            btnSubmitOtp.setText("Initializing data..");
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            getslvg = new GetSlvg();
            try {
                Log.d("SMPLOG","tying background");
                CurrentUsers currentUsers = Select.from(CurrentUsers.class).first();
                result = getslvg.Call(currentUsers.userID.toString());
                // The four-second pause runs after the call and before returning, delaying the
                // whole chain by that much.
                Thread.sleep(4000);
                Log.d("SMPLOG","result from getslvg is "+ result);
            } catch(Exception ex) {
                Log.d("SMPLOG","exception occured is : "+ ex.toString());
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {

        }

        @Override
        protected void onPostExecute(String result)
        {
            Log.d("SMPLOG","result on post exec is " + result);
            JSONArray jsonArray = null;
            try {
                // A parse failure throws before deleteAll, so the previously stored SLVG rows are
                // kept.
                jsonArray = new JSONArray(result);
                SLVG.deleteAll(SLVG.class);
                // Rows are saved one at a time; if an element lacks a key, get throws, the loop
                // stops and only the rows saved so far remain.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SLVG slvg = new SLVG();
                    // toString turns a JSON null into the text "null", so stored fields are never
                    // null for present keys.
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

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("SMPLOG",e.toString());
            }
            // Started whether or not parsing succeeded, so a failed list load does not stop the
            // chain.
            new GetSbidCount().execute("");
        }
    }
    private class GetSbidCount extends AsyncTask<String,Void,String>{

        public GetCount getcount;

        @Override
        protected void onPreExecute()
        {
            // Same button-label progress pattern as the earlier steps.
            btnSubmitOtp.setText("Almost done..");
        }

        @Override
        protected String doInBackground(String... params) {
            getcount = new GetCount();
            String response = "";
            try {
                CurrentUsers cusers= Select.from(CurrentUsers.class).first();
                // On any exception, including an empty CurrentUsers table, the response stays "".
                response = getcount.Call(cusers.userID);
                Log.d("SMPLOG","Response from GetSbidCount is: " + response);
            }
            catch(Exception ex){

            }

            return response;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {

        }

        @Override
        protected void onPostExecute(String result)
        {
            Log.d("SMPLOG",result);
            JSONArray jsonArray = null;
            try {
                // As with SLVG, a parse failure skips deleteAll and keeps the old counts.
                jsonArray = new JSONArray(result);
                SbidCount.deleteAll(SbidCount.class);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SbidCount count = new SbidCount();
                    // One SbidCount row is saved per array element, each with its active, lost and
                    // won totals as strings.
                    count.ActiveBids = jsonObject.get("BIDS_ACTIVE_COUNT").toString();
                    count.LostBids = jsonObject.get("BIDS_LOST_COUNT").toString();
                    count.WonBids = jsonObject.get("BIDS_WON_COUNT").toString();
                    count.save();
                    Log.d("SMPLOG","There is record on ActiveBids is: "+ count.ActiveBids);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Closes the dialog opened in VerifyOtp, ending the chain's busy state.
            prgDialog.hide();
            prgDialog.dismiss();
            Toast.makeText(OtpActivity.this, "OTP verification done Successfully", Toast.LENGTH_SHORT).show();
            // Written only here, after all three steps: LoginPrefs is set to false and defPrefs to
            // true.
            sharedLoginPreferences.edit().putBoolean(LoginPREFERENCES, false).apply();
            defaultPreferenceInstance.edit().putBoolean(defaultPREFERENCES,true).apply();
            Intent mainActivity = new Intent(OtpActivity.this,MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity in the task, and finish
            // takes this screen off the back stack.
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
            finish();
        }
    }

}
