/*
 * Signs a user in and preloads their data before opening the main screen. A tap on the login
 * button checks for a network and validates the phone and password fields, then LoginUserService
 * posts them in the background. On success it stores the user as the single CurrentUsers row and
 * starts a fixed chain: GetSlvgList, then GetSbidCount, then GetSbidData, each started from the
 * previous task's onPostExecute. Each task clears and refills its own local table, reading the
 * user id from that CurrentUsers row, so the order matters. The progress dialog held in prgDialog
 * is opened by the login task, stays up through the chain and is dismissed at its end before
 * MainActivity opens.
 */
package com.apps.itl.smartsalvage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.DatabaseObjects.Sbid;
import com.apps.itl.smartsalvage.DatabaseObjects.SbidCount;
import com.apps.itl.smartsalvage.services.GetCount;
import com.apps.itl.smartsalvage.services.GetSbid;
import com.apps.itl.smartsalvage.services.GetSlvg;
import com.apps.itl.smartsalvage.services.LoginUser;
import com.google.common.io.BaseEncoding;
import com.orm.query.Select;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private static final String LOGG = "SMPLOG";

    //Set Views
    MaterialEditText etUserPassword, etUserPhone;
    RelativeLayout rlForgotPwd, rlCreateAcc;
    /**
     * Set by captureFields; the login request starts only when it is false. The phone check runs
     * first and resets it to false when filled, and the password check can only set it to true, so
     * it ends false only when both fields are non-empty.
     */
    public boolean someFieldIsEmpty = false;
    /**
     * The name of the preference file, also reused as the boolean key written into that file when
     * the login chain finishes.
     */
    public final static String MyPREFERENCES = "LoginPrefs";
    /**
     * Same pattern as MyPREFERENCES: a file name that is also the key of the boolean set to true
     * after login.
     */
    public final static String defaultPREFERENCES = "defPrefs";
    SharedPreferences sharedPreferences;
    SharedPreferences defaultPreferenceInstance;
    /**
     * Filled by captureFields; userPassword holds the Base64 of the entered text's UTF-8 bytes,
     * not the typed text.
     */
    private String userPhone, userPassword;
    //Progress Dialogue
    ProgressDialog prgDialog;
    //Main Action Button
    public Button btnLoginSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must follow setContentView, because the view lookups in SetUpView find nothing until the
        // layout is inflated.
        SetUpView();
        sharedPreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        defaultPreferenceInstance = getSharedPreferences(defaultPREFERENCES,Context.MODE_PRIVATE);

        btnLoginSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked before the fields are read, so an offline tap shows the
                // dialog without marking any field in error.
                if(isNetworkAvailable()==true){
                    captureFields();
                    if(someFieldIsEmpty == false){
                        // The order phone, password matches params[0] and params[1] read in
                        // LoginUserService.doInBackground.
                        String[] params = {userPhone,userPassword};
                        new LoginUserService().execute(params);
                    }
                }
                else{
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("No Internet Connection")
                            .setMessage("Looks like you are not connected to Network or Wi-Fi, please connect and try again.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Left empty; the button only closes the dialog.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

            }
        });

        rlCreateAcc.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               Intent regIntent = new Intent(LoginActivity.this,SignupActivity.class);
                                               startActivity(regIntent);
                                           }
                                       });

        rlForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fgtIntent = new Intent(LoginActivity.this,ForgotPwdActivity.class);
                startActivity(fgtIntent);
            }
        });

    }
    //Log Services
    private class LoginUserService extends AsyncTask<String, Void, String> {

        public LoginUser loginUser;

        @Override
        protected void onPreExecute() {
            Log.d(LOGG, "login began");
            //Lock the input fields and the login button
            etUserPhone.setEnabled(false);
            etUserPassword.setEnabled(false);
            btnLoginSubmit.setEnabled(false);
            btnLoginSubmit.setText("Authenticating..");
            prgDialog = ProgressDialog.show(LoginActivity.this, "Authenticating", "Please wait", true);
        }

        @Override
        protected String doInBackground(String... params) {

            //Setup Parameters Constructor
            loginUser = new LoginUser();
            //Setup Parameters holder
            String response = "";
            // Any exception leaves response as "", and new JSONArray("") then throws in
            // onPostExecute, which takes the catch branch that unlocks the form and shows the
            // error toast.
            try{
                //Starting the Results #Calling The Function#
                response = loginUser.Call(params[0],params[1]);
                //The response carries the user's password, so only its arrival is logged
                Log.d(LOGG,"Login response received");
            }catch (Exception e){
                //If not working
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Void... values) { }
        @Override
        protected void onPostExecute(String result) {
            // Only the first array element is read, and every key below must be present: a missing
            // key throws JSONException and takes the same recovery path as an unparseable
            // response.
            try {
                //Extract JSON Array From Result
                JSONArray jsonArray = new JSONArray(result);
                //Extract JSON Objects FromArray
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                //Extracting Values into variables
                String userId = jsonObject.get("MBUS_ID").toString();
                String status = jsonObject.get("STATUS").toString();
                String name = jsonObject.get("MBUS_NAME").toString();
                String phone= jsonObject.get("MBUS_MOBILE").toString();
                String email = jsonObject.get("MBUS_EMAIL").toString();
                String password= jsonObject.get("MBUS_PASSWORD").toString();
                String city= jsonObject.get("MBUS_CITY").toString();
                String area= jsonObject.get("MBUS_AREA").toString();
                String street= jsonObject.get("MBUS_STREET").toString();
                String building= jsonObject.get("MBUS_BULIDING").toString();
                String floor= jsonObject.get("MBUS_FLOOR_UNIT").toString();
                String otpverified= jsonObject.get("MBUS_OTP_VERIFIED").toString();

                Log.d(LOGG, status);
                // Status "1" means a password mismatch and "2" an unknown user; any other value is
                // treated as success.
                if (status.equals("1")) {
                    Toast.makeText(LoginActivity.this, "Phone Number and Password do not Match", Toast.LENGTH_LONG).show();
                    etUserPassword.requestFocus();
                    btnLoginSubmit.setText("LOGIN");
                    etUserPhone.setEnabled(true);
                    etUserPassword.setEnabled(true);
                    btnLoginSubmit.setEnabled(true);
                    etUserPassword.setErrorColor(Color.RED);
                    prgDialog.hide();
                    prgDialog.dismiss();
                } else if(status.equals("2")) {
                    Toast.makeText(LoginActivity.this, "User Does not Exist", Toast.LENGTH_LONG).show();
                    etUserPhone.requestFocus();
                    etUserPhone.setErrorColor(Color.RED);
                    btnLoginSubmit.setText("LOGIN");
                    etUserPhone.setEnabled(true);
                    etUserPassword.setEnabled(true);
                    btnLoginSubmit.setEnabled(true);
                    prgDialog.hide();
                    prgDialog.dismiss();
                }
                else{
                    //Delete and Create CurrentUsers Record
                    CurrentUsers.deleteAll(CurrentUsers.class);
                    CurrentUsers currentUsers = new CurrentUsers();
                    currentUsers.userID = userId;
                    currentUsers.name = name;
                    currentUsers.phone = phone;
                    currentUsers.email = email;
                    currentUsers.password = password;
                    currentUsers.city = city;
                    currentUsers.area = area;
                    currentUsers.street = street;
                    currentUsers.building = building;
                    currentUsers.floor = floor;
                    currentUsers.otpverified = otpverified;
                    currentUsers.save();

                    Log.d(LOGG, "UserIdCheck: " + userId + " & phone is: " + phone);
                    //Call Get Slvg List after successful login
                    String [] params = {""};
                    new GetSlvgList().execute(params);

                }

            }catch (JSONException e) {
                //Hide the Progress Dialog
                prgDialog.hide();
                prgDialog.dismiss();
                //Unlock the form so the user can retry
                btnLoginSubmit.setText("LOGIN");
                etUserPhone.setEnabled(true);
                etUserPassword.setEnabled(true);
                btnLoginSubmit.setEnabled(true);
                Toast.makeText(LoginActivity.this, "Error occurred, please try again", Toast.LENGTH_LONG).show();
                //Checking Err
                e.printStackTrace();
            } // end catch
        }

    }

    //GetSlvg Services
    private class GetSlvgList extends AsyncTask<String, Void, String> {

        public GetSlvg getslvg;

        @Override
        protected void onPreExecute() {
            Log.d(LOGG,"GetSLVG has began");
        }

        @Override
        protected String doInBackground(String... params) {
            getslvg = new GetSlvg();
            String result = "";
            try{
                Log.d(LOGG,"tying background");
                // Reads the row just saved by the login task; if none exists, the resulting
                // exception is caught and result stays "".
                CurrentUsers currentUsers = Select.from(CurrentUsers.class).first();
                result = getslvg.Call(currentUsers.userID.toString());
                // Holds the background thread for 4000 ms after the call returns, so the chain
                // cannot move on sooner.
                Thread.sleep(4000);
                Log.d(LOGG,"result from getslvg is " + result);
            }catch (Exception ex){
                Log.d(LOGG,"exception occured is : " + ex.toString());
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) { }

        @Override
        protected void onPostExecute(String result) {
            Log.d(LOGG,"result on post exec is "+result);
            try {
                // The table is cleared only after the array parses, so an unparseable result keeps
                // the old rows; if a later object lacks a key, rows already saved stay and the
                // rest are skipped.
                JSONArray jsonArray = new JSONArray(result);
                SLVG.deleteAll(SLVG.class);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    //Extracting Values into variables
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

            } catch (JSONException e) {
                //Hide the Progress Dialog
                prgDialog.hide();
                // The dialog is dismissed here, but the chain still continues below, and
                // GetSbidData dismisses it again at the end.
                prgDialog.dismiss();
                //Log the error details
                e.printStackTrace();
                Log.e(LOGG, e.toString());
            }

            // Runs whether or not the salvage list parsed, so a failed fetch does not stop the
            // chain.
            String [] params = {""};
            new GetSbidCount().execute(params);

        }
    }

    //Get Bids Count Services
    private class GetSbidCount extends AsyncTask<String, Void, String> {

        public GetCount getcount;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            getcount = new GetCount();
            String result = "";
            try{
                // Same lookup as GetSlvgList: the first CurrentUsers row supplies the id, and any
                // failure leaves result as "".
                CurrentUsers cusers = Select.from(CurrentUsers.class).first();
                String userId = cusers.userID;
                result = getcount.Call(userId);
                Log.d(LOGG,"Response from GetSbidCount is: " + result);
            }catch (Exception ex){
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) { }

        @Override
        protected void onPostExecute(String result) {
            // When the request failed this logs an empty string, and the parse below then throws.
            Log.d(LOGG, result);
            try {
                //Extract JSON Array From Result
                JSONArray jsonArray = new JSONArray(result);
                // Each array object becomes one SbidCount row; an empty array leaves the table
                // empty.
                SbidCount.deleteAll(SbidCount.class);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    //Extracting Values into variables
                    SbidCount count = new SbidCount();
                    count.ActiveBids = jsonObject.get("BIDS_ACTIVE_COUNT").toString();
                    count.LostBids = jsonObject.get("BIDS_LOST_COUNT").toString();
                    count.WonBids = jsonObject.get("BIDS_WON_COUNT").toString();

                    count.save();
                    Log.d(LOGG,"There is record on ActiveBids is: "+count.ActiveBids);

                }

            }catch (JSONException e) {
                //Hide the Progress Dialog
                prgDialog.hide();
                prgDialog.dismiss();
                //Checking Err
                e.printStackTrace();
            } // end catch
            // Started after both the success and the catch path, so the bid list is always
            // fetched.
            String[] params = {""};
            new GetSbidData().execute(params);
        }
    }

    //Get Biddings Services
    private class GetSbidData extends AsyncTask<String, Void, String> {

        public GetSbid getsbid;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Like the other fetch tasks, a missing user row or a failed call leaves result as "".
            getsbid = new GetSbid();
            String result = "";
            try{
                CurrentUsers cusers = Select.from(CurrentUsers.class).first();
                String userId = cusers.userID;
                result = getsbid.Call(userId);
                Log.d(LOGG,"Response from GetSbidCount is: " + result);
            }catch (Exception ex){

            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) { }

        @Override
        protected void onPostExecute(String result) {
            Log.d(LOGG, result);

            try {
                //Extract JSON Array From Result
                JSONArray jsonArray = new JSONArray(result);
                //Check and Delete Data Array
                //Re-create list From new Data fetched

                List<Sbid> slist = Select.from(Sbid.class).list();
                // Clears the table only when it has rows, which has the same effect as an
                // unconditional deleteAll.
                if (slist.size() > 0){
                    Sbid.deleteAll(Sbid.class);
                }

                // Each array object becomes one Sbid row, saved one at a time, so a missing key
                // partway through keeps the rows saved before it.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    //Extracting Values into variables
                    Sbid sbid = new Sbid();
                    sbid.SbidId = jsonObject.get("SBID_ID").toString();
                    sbid.SbidSlvgId = jsonObject.get("SBID_SLVG_ID").toString();
                    sbid.SbidDate = jsonObject.get("SBID_DATE").toString();
                    sbid.SbidValue = jsonObject.get("SBID_VALUE").toString();
                    sbid.SbidSts = jsonObject.get("SBID_STS").toString();

                    sbid.save();
                    Log.d(LOGG,"There is record on : "+sbid.SbidId);
                }

            }catch (JSONException e) {
                //Checking Err
                e.printStackTrace();
            } // end catch
            //Getting Here Indicates Login Was Successful
            //Navigate to MainActivity
            //Hide the Progress Dialog
            prgDialog.hide();
            prgDialog.dismiss();
            //Default Preference
            sharedPreferences.edit().putBoolean(MyPREFERENCES, false).apply();
            defaultPreferenceInstance.edit().putBoolean(defaultPREFERENCES, true).apply();
            //Navigate To Main
            Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
            // CLEAR_TOP together with finish() keeps this login screen out of the back stack, so
            // Back from MainActivity does not return here.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();

        }
    }

    //Capture Fields and encode the password
    public void captureFields(){

        // Only emptiness is checked; the entered text is not otherwise validated.
        if(!(etUserPhone.getText().length()>0))
        {
            someFieldIsEmpty = true;
            etUserPhone.setError("Enter The Phone Number");
            etUserPhone.setErrorColor(Color.RED);
        }else {
            userPhone = etUserPhone.getText().toString();
            // The entered digits are prefixed as typed; for example "123" becomes "+255123".
            userPhone= "+255"+userPhone;
            someFieldIsEmpty = false;
        }

        // Runs even when the phone was empty, so both fields can show an error from a single tap.
        if(!(etUserPassword.getText().length()>0))
        {
            etUserPassword.setError("Enter Password");
            etUserPassword.setErrorColor(Color.RED);
            someFieldIsEmpty = true;
        }else {
            byte[] bytes = null;
            try {
                // For example "abc" encodes to the bytes 61 62 63 and then to "YWJj". UTF-8 is a
                // charset every Java platform must support, so the catch is not expected to run.
                bytes = etUserPassword.getText().toString().getBytes("UTF-8");
                userPassword = BaseEncoding.base64().encode(bytes);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }
    //Set Up the View
    public void SetUpView(){
        // Binds the fields used by the click handlers and tasks; onCreate calls this before
        // attaching any listener.
        etUserPassword = (MaterialEditText) findViewById(R.id.txt_login_log_password);
        etUserPhone = (MaterialEditText) findViewById(R.id.txt_login_phone);
        rlForgotPwd = (RelativeLayout) findViewById(R.id.rl_forgot_pwd);
        rlCreateAcc = (RelativeLayout) findViewById(R.id.rl_create_acc);
        btnLoginSubmit = (Button) findViewById(R.id.login_button);
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true whenever an active network entry exists; whether that network is connected
        // is not checked.
        return activeNetworkInfo != null;
    }

}
