/*
 * Lets the signed-in user change their password. Focus listeners check each field as the user
 * leaves it, and the submit button runs the same checks again before any request is sent. Both the
 * typed current password and the new password are turned into UTF-8 bytes and then Base64. The
 * current one is compared with the locally stored CurrentUsers row. The new one is saved in
 * `password` by captureFieldValues, and only after that does the ChangePassword task start. That
 * task calls ChangePwd off the UI thread and, on success, rewrites the local user row with the new
 * encoded password and opens MainActivity.
 */
package com.apps.itl.smartsalvage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.services.ChangePwd;
import com.google.common.io.BaseEncoding;
import com.orm.query.Select;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.UnsupportedEncodingException;

public class ChngPwdActivity extends BaseActivity{
    /**
     * Serves both as the name of the preference file and as a boolean key inside it; onCreate and
     * a successful change both write false under it.
     */
    public static final String defaultPREFERENCES = "defPrefs";
    Toolbar toolbar;
    SharedPreferences defaultPreferenceInstance;
    ProgressBar uploadProgress;
    Button btnSubmit;

    /**
     * Base64 of the new password, set by captureFieldValues just before the task starts and read
     * by both doInBackground and onPostExecute.
     */
    private String password;
    public ImageView password1Check;
    public ImageView password2Check;
    private MaterialEditText etCurrentPassword, etPassword1, etPassword2;
    /**
     * Result of the most recent validateFields run: true when at least one of the three fields was
     * empty.
     */
    public boolean anyFieldIsNull = false;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chngpwd);

        setUpView();

        defaultPreferenceInstance = getApplicationContext().getSharedPreferences(defaultPREFERENCES, Context.MODE_PRIVATE);

        // Checking when focus leaves the field gives early feedback: a wrong current password
        // disables submit and clears the new-password fields.
        etCurrentPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    checkCurrentPassword();
                }
            }
        });

        // Enforces the 8-character minimum and keeps the confirm field disabled until the first
        // new password meets it, e.g. "abc12345" (8) enables it and "abc1234" (7) does not.
        etPassword1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    String password = etPassword1.getText().toString();
                    if(password.length() >= 8)
                    {
                        etPassword2.setEnabled(true);
                    }
                    else
                    {
                        etPassword1.setError("Password should be atleast 8 characters long");
                        etPassword1.setErrorColor(Color.RED);
                        etPassword2.setEnabled(false);
                    }
                }
            }
        });

        etPassword2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String password = etPassword2.getText().toString();
                    // An empty confirm field gets its own "verify" error rather than a mismatch
                    // error; the check marks appear only when both entries are identical.
                    if(password.length() > 0) {
                        if (password.equals(etPassword1.getText().toString())) {
                            password1Check.setVisibility(View.VISIBLE);
                            password2Check.setVisibility(View.VISIBLE);
                        } else {
                            password1Check.setVisibility(View.GONE);
                            password2Check.setVisibility(View.GONE);
                            etPassword2.setError("Password do not match");
                            etPassword2.setErrorColor(Color.RED);
                        }
                    }
                    else
                    {
                        etPassword2.setError("Verify the password");
                        etPassword2.setErrorColor(Color.RED);
                    }
                }
            }
        });

        // Resets the shared flag to false every time this screen opens.
        defaultPreferenceInstance.edit().putBoolean(defaultPREFERENCES,false).apply();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = "Change Password";
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + title + "</small>"));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Without a network, nothing is validated and only the alert is shown.
                if(isNetworkAvailable()){
                    // Order matters here: if the current password is wrong, checkCurrentPassword
                    // clears the new-password field, so validateFields then flags it as empty and
                    // no request is sent.
                    checkCurrentPassword();
                    validateFields();

                    String pwd1 = etPassword1.getText().toString();
                    String pwd2 = etPassword2.getText().toString();

                    if(!anyFieldIsNull)
                    {
                        // Repeats the length rule because the focus listener only runs when focus
                        // leaves the field, which may never happen before the tap.
                        if(pwd1.length() < 8)
                        {
                            etPassword1.setError("Password should be atleast 8 characters long");
                            etPassword1.setErrorColor(Color.RED);
                        }
                        else if(pwd1.equals(pwd2))
                        {
                            Log.d("BeforeExecute", "True");
                            // Must run before execute, since the background task reads `password`.
                            captureFieldValues();
                            new ChangePassword().execute("");
                        }
                        else
                        {
                            etPassword2.setError("Password mismatch");
                            etPassword2.setErrorColor(Color.RED);
                        }
                    }

                }
                else
                {
                    new AlertDialog.Builder(ChngPwdActivity.this)
                            .setTitle("No Internet Connection")
                            .setMessage("Looks like you are not connected to Network or Wi-Fi, please connect and try again.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }})
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
    }

    /**
     * Encodes the typed text as UTF-8 bytes then Base64 (e.g. "abc" becomes "YWJj") and compares
     * it with the stored user.password, which must therefore hold the same encoding. A match
     * enables submit; a mismatch or empty input disables it, hides the check marks and clears both
     * new-password fields.
     */
    public void checkCurrentPassword()
    {
        // Reads the first CurrentUsers row; after a successful change this activity leaves just
        // one row.
        CurrentUsers user = Select.from(CurrentUsers.class).first();
        try {
            String password = BaseEncoding.base64().encode(etCurrentPassword.getText().toString().getBytes("UTF-8"));
            Log.d("CheckPwd", "Checking current password");
            // The encoded string is empty only when the typed text is empty, so this branch
            // separates "wrong" from "missing".
            if(password.length() > 0)
            {
                if (password.equals(user.password.toString()))
                {
                    btnSubmit.setEnabled(true);
                }
                else
                {
                    btnSubmit.setEnabled(false);
                    password1Check.setVisibility(View.GONE);
                    password2Check.setVisibility(View.GONE);
                    etPassword1.setText("");
                    etPassword2.setText("");
                    etCurrentPassword.setError("Current Password is incorrect");
                    etCurrentPassword.setErrorColor(Color.RED);
                }

            }
            else
            {
                btnSubmit.setEnabled(false);
                password1Check.setVisibility(View.GONE);
                password2Check.setVisibility(View.GONE);
                etPassword1.setText("");
                etPassword2.setText("");
                etCurrentPassword.setError("Current Password cannot be empty");
                etCurrentPassword.setErrorColor(Color.RED);
            }
        }
        catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    /**
     * Tests the new, current and confirm fields in that order, and only the first empty one gets
     * an error. The flag is reset to false only when all three have text, so the previous value
     * never survives a call.
     */
    public void validateFields()
    {
        if(isFieldNull(etPassword1))
        {
            anyFieldIsNull = true;
            etPassword1.setError("Password Cannot be Empty");
            etPassword1.setErrorColor(Color.RED);
        }
        else if(isFieldNull(etCurrentPassword))
        {
            anyFieldIsNull = true;
            etCurrentPassword.setError("Current Password Cannot be Empty");
            etCurrentPassword.setErrorColor(Color.RED);
        }
        else if(isFieldNull(etPassword2))
        {
            anyFieldIsNull = true;
            etPassword2.setError("Password Cannot be Empty");
            etPassword2.setErrorColor(Color.RED);
        }
        else
        {
            anyFieldIsNull = false;
        }
    }

    /**
     * Encodes the confirm field; by the time this runs the click handler has already checked that
     * it equals the first new-password field.
     */
    public void captureFieldValues()
    {
        try
        {
            password = BaseEncoding.base64().encode(etPassword2.getText().toString().getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the field's text has length 0; whitespace counts as content.
     */
    public boolean isFieldNull(MaterialEditText view)
    {
        boolean status = false;
        if(view.getText().length() > 0)
        {
            status = false;
        }
        else
        {
            status = true;
        }
        return status;
    }

    /**
     * Must run before any listener is attached in onCreate, because it assigns every field those
     * listeners and checks use; both check marks start hidden.
     */
    public void setUpView()
    {
        password1Check = (ImageView) findViewById(R.id.passowd1_check);
        password1Check.setVisibility(View.GONE);
        password2Check = (ImageView) findViewById(R.id.password2_check);
        password2Check.setVisibility(View.GONE);
        etCurrentPassword = (MaterialEditText) findViewById(R.id.txtCurrentPwd);
        etPassword1 = (MaterialEditText) findViewById(R.id.txt_new_password);
        etPassword2 = (MaterialEditText) findViewById(R.id.txt_login_password_verify);
        btnSubmit = (Button) findViewById(R.id.btnChngPwd);
    }

    /**
     * Runs the change request: onPreExecute and onPostExecute run on the UI thread around the
     * network call in doInBackground, and all inputs stay disabled in between.
     */
    private class ChangePassword extends AsyncTask<String, Void, String> {
        public ChangePwd chngpwd;

        @Override
        protected void onPreExecute() {
            btnSubmit.setEnabled(false);
            etCurrentPassword.setEnabled(false);
            etPassword1.setEnabled(false);
            etPassword2.setEnabled(false);

            Log.d("onPreExec","update began");
        }

        @Override
        protected String doInBackground(String... params) {
            chngpwd = new ChangePwd();
            String ID = "";

            Log.d("SMPLOG", "doInBackground : True");

            try {
                ID = chngpwd.Call(password);

                Log.d("SMPLOG", "Response from change password is : " + ID);
            }catch (Exception ex){
                Log.d("SMPLOG", "Some exception has occurred: " + ex);
                // Any exception becomes a result starting with "9999" followed by the exception
                // text, so onPostExecute can recognise the failure.
                ID = "9999" + ex;
            }

            return ID;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("SMPLOG","result in postExecute is: " + result);

            // A result containing "9999" anywhere is treated as failure; the inputs are re-enabled
            // so the user can retry.
            if (result.contains("9999")){
                btnSubmit.setEnabled(true);
                etCurrentPassword.setEnabled(true);
                etPassword1.setEnabled(true);
                etPassword2.setEnabled(true);
                Toast.makeText(ChngPwdActivity.this, "Houston, Error occurred while changing password.", Toast.LENGTH_SHORT).show();
            }
            else{
                // Copies every field of the existing row, deletes all rows, then saves one new row
                // that differs only by the new encoded password.
                final CurrentUsers user = Select.from(CurrentUsers.class).first();

                String name = user.name.toString();
                String phone = user.phone.toString();
                String email = user.email.toString();
                String newpassword = password;
                String city = user.city.toString();
                String area = user.area.toString();
                String street = user.street.toString();
                String building = user.building.toString();
                String floor = user.floor.toString();
                String userID = user.userID.toString();

                CurrentUsers.deleteAll(CurrentUsers.class);

                CurrentUsers newUser = new CurrentUsers();
                newUser.name = name;
                newUser.phone = phone;
                newUser.email = email;
                newUser.password = newpassword;
                newUser.city = city;
                newUser.area = area;
                newUser.street = street;
                newUser.building = building;
                newUser.floor = floor;
                newUser.userID = userID;
                newUser.save();

                Toast.makeText(ChngPwdActivity.this, "Password changed Successfully", Toast.LENGTH_SHORT).show();
                btnSubmit.setEnabled(true);
                etCurrentPassword.setEnabled(true);
                etPassword1.setEnabled(true);
                etPassword2.setEnabled(true);

                defaultPreferenceInstance.edit().putBoolean(defaultPREFERENCES,false).apply();

                // On success the app returns to MainActivity and this activity is finished, so
                // Back does not come back to the form.
                Intent mainActivity = new Intent(ChngPwdActivity.this, MainActivity.class);
                startActivity(mainActivity);
                finish();
            }
        }
    }
}
