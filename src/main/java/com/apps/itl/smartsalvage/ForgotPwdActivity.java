/*
 * Sends a password-reset request for a mobile number. Tapping the button runs validateField, which
 * builds `mobile` by putting "255" in front of the typed digits and sets `validate`. If that
 * passes and a network is available, the ReqPwd task sends `mobile` to ResetPwd off the UI thread.
 * A response containing "0000" shows a success dialog that leads back to LoginActivity; anything
 * else shows an error alert.
 */
package com.apps.itl.smartsalvage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.itl.smartsalvage.services.ResetPwd;

public class ForgotPwdActivity extends BaseActivity{

    public static final String defaultPREFERENCES = "defPrefs";
    SharedPreferences defaultPreferenceInstance;

    Button btnRequest;
    TextView txtMobile;
    ProgressDialog prgDialog;
    ProgressBar uploadProgress;

    String mobile, resetMethod;
    /**
     * Gate read by the click handler; only validateField changes it.
     */
    Boolean validate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        setupView();

        defaultPreferenceInstance = getApplicationContext().getSharedPreferences(defaultPREFERENCES, Context.MODE_PRIVATE);

        getSupportActionBar().setTitle(Html.fromHtml("<small>Reset Password</small>"));

        btnRequest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                validateField();
                if (validate){
                    if(isNetworkAvailable()){
                        finishButtonClicked();
                    }
                    else{
                        String title = "No Internet Connection";
                        String msg = "Looks like you are not connected to Network or Wi-Fi, please connect and try again.";
                        showAlert(title,msg);
                    }
                }
            }
        });
    }

    public void validateField(){
        // Any non-empty text passes; there is no check on the number's length or format.
        if(txtMobile.getText().length() > 0){
            Log.d("SMPLOG", "Mobile number fetched from textbox is: " + mobile);
            // The typed text gets "255" in front, e.g. "712345678" becomes "255712345678", and
            // that full string is what the request sends.
            mobile = "255" + txtMobile.getText().toString();
            validate = true;
        }
        else{
            txtMobile.setError("Please enter registered mobile number");
            validate = false;
        }
    }

    public void finishButtonClicked(){
        new ForgotPwdActivity.ReqPwd().execute();
        Toast.makeText(this, "Sending request, please do not turn off data", Toast.LENGTH_LONG).show();
    }

    public void setupView(){
        btnRequest = (Button) findViewById(R.id.btnReqPwd);
        txtMobile = (TextView) findViewById(R.id.txt_mobile);
    }

    private class ReqPwd extends AsyncTask<String, Void, String> {
        public ResetPwd resetpwd;

        @Override
        protected void onPreExecute() {
            // Shows an indeterminate progress dialog and disables the button, so a second tap
            // cannot start another request while one is running.
            prgDialog = ProgressDialog.show(ForgotPwdActivity.this, "Requesting", "Please wait!", true);
            btnRequest.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            resetpwd = new ResetPwd();
            String response = "";
            try{
                Log.d("SMPLOG", "Mobile number is: " + mobile);
                response = resetpwd.Call(mobile);
            }
            catch(Exception e){
                Log.d("SMPLOG", "exception occured is : " + e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the dialog and re-enables the button before the outcome is checked, so
            // both the success and the error path leave the screen usable.
            prgDialog.hide();
            prgDialog.dismiss();

            btnRequest.setEnabled(true);

            Log.d("SMPLOG", "Result is : " + result);

            // Success is detected only by "0000" appearing somewhere in the response text.
            if(result.contains("0000")){
                new AlertDialog.Builder(ForgotPwdActivity.this)
                        .setTitle("Reset Password")
                        .setMessage("Password has been reset successfully, you shall receive an SMS with your new password shortly.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ForgotPwdActivity.this,LoginActivity.class);
                                // With CLEAR_TOP, if LoginActivity is already in the back stack,
                                // every activity above it is removed rather than a second copy
                                // being stacked.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ForgotPwdActivity.this.startActivity(intent);
                                ForgotPwdActivity.this.finish();
                            }})
                        .show();
            }
            else{
                showAlert("Reset Password", "Error occurred while resetting password, please check the number and try again.");
            }
        }
    }
}
