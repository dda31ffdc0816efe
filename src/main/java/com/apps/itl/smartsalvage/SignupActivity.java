/*
 * Collects a sign-up form, checks it on the device, registers the user through a remote service on
 * a background thread and stores the result locally before opening OTP entry. onCreate binds the
 * views, seeds the optional fields with empty strings and adds focus listeners that check email,
 * password length and password match, and that start an isPhoneNumberValid task when the mobile
 * field loses focus. That task writes its outcome to ValidateNb, which validateFields reads along
 * with the form, and validateFields sets anyFieldIsNull for the submit handler. On submit,
 * captureFieldValues copies the form into fields that RegisterUserService sends and, on success,
 * saves as a Users record and the single CurrentUsers record.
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
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.DatabaseObjects.Users;
import com.apps.itl.smartsalvage.services.GenerateOTP;
import com.apps.itl.smartsalvage.services.RegisterUser;
import com.apps.itl.smartsalvage.services.ValidatePhoneNumber;
import com.google.common.io.BaseEncoding;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.UnsupportedEncodingException;

public class SignupActivity extends BaseActivity {
    private MaterialEditText etName;
    private MaterialEditText etEmail;
    private MaterialEditText etMobile;
    private MaterialEditText etCity;
    private MaterialEditText etStreet;
    private MaterialEditText etArea;
    private MaterialEditText etFloor;
    private MaterialEditText etBuilding;
    private String name;
    private String email;
    private String mobile;
    private String city;
    private String street;
    private String area;
    private String floor;
    private String building;
    private MaterialEditText etPassword1;
    private MaterialEditText etPassword2;
    ProgressDialog prgDialog;
    private String password;
    public Button btnSubmit;
    private final String TAG = "SMPLOG";
    /**
     * Holds the outcome of the latest validateFields run. The submit handler reads it straight
     * after that call, so each click recomputes it before anything is sent.
     */
    public boolean anyFieldIsNull = false;
    public static final String defaultPREFERENCES = "defPrefs";
    public static String userRegistered;
    SharedPreferences defaultPreferenceInstance;
    public ImageView password1Check;
    public ImageView password2Check;
    public static String userIdentity;
    /**
     * Set on the background thread from GenerateOTP.Otp just before the registration call, then
     * stored with both local user records.
     */
    String Otp;
    /**
     * Written only by isPhoneNumberValid.onPostExecute and stays null until the first check
     * finishes.
     */
    String ValidateNb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // SetUpView must run before the listeners below, because they dereference the view fields
        // it assigns.
        SetUpView();
        initVariables();
        // The same preferences file is written in the success dialog before moving to OtpActivity.
        defaultPreferenceInstance = getSharedPreferences(defaultPREFERENCES, Context.MODE_PRIVATE);

        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (etMobile.getText().length() > 0) {
                        // The check is sent with the same prefix that captureFieldValues adds, so
                        // the number checked matches the number registered.
                        String phoneNumber = "+255" + etMobile.getText().toString();
                        new isPhoneNumberValid().execute(phoneNumber);
                    }
                }
            }
        });

        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!isValidEmail(etEmail.getText().toString())) {
                        etEmail.setError("Email not valid");
                        etEmail.setErrorColor(Color.RED);
                    }
                }
            }
        });

        etPassword1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String password = etPassword1.getText().toString();
                    // Only a password of six or more characters enables the confirmation field,
                    // and a shorter one disables it again.
                    if (password.length() >= 6) {
                        etPassword2.setEnabled(true);
                    } else {
                        etPassword1.setError("Password should be atleast 6 characters long");
                        etPassword1.setErrorColor(Color.RED);
                        etPassword2.setEnabled(false);
                    }
                }
            }
        });

        etPassword2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String password = etPassword2.getText().toString();
                    if (password.length() > 0) {
                        // A match shows both check icons, and a mismatch hides them, so the icons
                        // always reflect the last comparison.
                        if (password.equals(etPassword1.getText().toString())) {
                            password1Check.setVisibility(View.VISIBLE);
                            password2Check.setVisibility(View.VISIBLE);
                        } else {
                            password1Check.setVisibility(View.GONE);
                            password2Check.setVisibility(View.GONE);
                            etPassword2.setError("Password do not match");
                            etPassword2.setErrorColor(Color.RED);
                        }
                    } else {
                        etPassword2.setError("Verify the password");
                        etPassword2.setErrorColor(Color.RED);
                    }
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked first, so offline users get the dialog and no field errors.
                if (isNetworkAvailable()) {
                    validateFields();
                    if (!anyFieldIsNull) {
                        captureFieldValues();
                        // doInBackground does not read this argument. The task takes its data from
                        // the fields captureFieldValues has just filled.
                        new RegisterUserService().execute("");
                    }
                } else {
                    new AlertDialog.Builder(SignupActivity.this)
                            .setTitle("No Internet Connection")
                            .setMessage("Looks like you are not connected to Network or Wi-Fi, please connect and try again.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            }
        });
        getSupportActionBar().setTitle(Html.fromHtml("<small>Sign Up</small>"));
    }

    /**
     * Optional fields start as empty strings. Blank inputs, which captureFieldValues skips, are
     * then sent and saved as "" rather than null.
     */
    public void initVariables() {
        email = "";
        city = "";
        area = "";
        building = "";
        floor = "";
        street = "";
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows per
     * click. For example, with name and mobile both empty, only the name gets an error and the
     * mobile field is left unmarked.
     */
    public void validateFields() {
        if (isFieldNull(etName)) {
            anyFieldIsNull = true;
            etName.setError("Name Cannot be Empty");
            etName.setErrorColor(Color.RED);
        } else if (isFieldNull(etMobile)) {
            anyFieldIsNull = true;
            etMobile.setError("Mobile cannot be empty");
            etMobile.setErrorColor(Color.RED);
        } else if (isFieldNull(etPassword1) || isFieldNull(etPassword2)) {
            anyFieldIsNull = true;
            etPassword1.setError("Password Cannot be Empty");
            etPassword1.setErrorColor(Color.RED);
        } else if (ValidateNb =="false" ) {
            anyFieldIsNull = true;
            etMobile.setError("phone number already exists");
            etMobile.setErrorColor(Color.RED);
        } else {
            anyFieldIsNull = false;
        }

    }
     public void insertUserInLocalDB() {
        // create this user and insert it in the local database


          Users  newUser = new Users();
        newUser.name = name;
        newUser.phone = mobile;
        newUser.email = email;
        newUser.userID = userIdentity;
        newUser.otp = Otp;
        newUser.otpverified = "0";
        newUser.save();

    }

    /**
     * Null or empty input returns false before the pattern runs.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public void captureFieldValues() {

        name = etName.getText().toString();

        mobile = etMobile.getText().toString();
        mobile = "+255" + mobile;

        try {
            // The confirmation field's text is Base64-encoded from its UTF-8 bytes, so "secret"
            // becomes "c2VjcmV0". If encoding throws, password keeps its previous value.
            password = BaseEncoding.base64().encode(etPassword2.getText().toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Each optional field is overwritten only when non-empty, so a blank input keeps the ""
        // from initVariables or the reset after a successful registration.
        if (etEmail.getText().length() > 0) {
            email = etEmail.getText().toString();
        }
        if (etCity.getText().length() > 0) {
            city = etCity.getText().toString();
        }
        if (etArea.getText().length() > 0) {
            area = etArea.getText().toString();
        }
        if (etStreet.getText().length() > 0) {
            street = etStreet.getText().toString();
        }
        if (etBuilding.getText().length() > 0) {
            building = etBuilding.getText().toString();
        }
        if (etFloor.getText().length() > 0) {
            floor = etFloor.getText().toString();
        }

    }

    /**
     * Only zero length counts as empty, so a field of spaces passes.
     */
    public boolean isFieldNull(MaterialEditText view) {
        boolean status = false;
        if (view.getText().length() > 0) {
            status = false;
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Both check icons start hidden and appear only when the passwords match.
     */
    public void SetUpView() {
        password1Check = (ImageView) findViewById(R.id.passowd1_check);
        password1Check.setVisibility(View.GONE);
        password2Check = (ImageView) findViewById(R.id.password2_check);
        password2Check.setVisibility(View.GONE);
        etName = (MaterialEditText) findViewById(R.id.txt_login_name);
        etEmail = (MaterialEditText) findViewById(R.id.txt_login_email);
        etArea = (MaterialEditText) findViewById(R.id.txt_login_area);
        etBuilding = (MaterialEditText) findViewById(R.id.txt_login_building_name);
        etCity = (MaterialEditText) findViewById(R.id.txt_login_city);
        etMobile = (MaterialEditText) findViewById(R.id.txt_login_phone);
        etStreet = (MaterialEditText) findViewById(R.id.txt_login_street);
        etFloor = (MaterialEditText) findViewById(R.id.txt_login_floor_unit);
        etPassword1 = (MaterialEditText) findViewById(R.id.txt_login_password);
        etPassword2 = (MaterialEditText) findViewById(R.id.txt_login_password_verify);
        btnSubmit = (Button) findViewById(R.id.btnRegisterSubmit);
    }


    /**
     * Asks the remote service whether the number is already registered. A result of "True" marks
     * it taken, and anything else marks it free.
     */
    private class isPhoneNumberValid extends AsyncTask<String, Void, String> {
        public ValidatePhoneNumber validatePhoneNumber;


        @Override
        protected void onPreExecute() {
            Log.d(TAG, "validate began");

        }

        @Override
        protected String doInBackground(String... params) {
            validatePhoneNumber = new ValidatePhoneNumber();
            String result = "";
            // On any exception the result stays "", which onPostExecute treats as a free number.
            try {
                Log.d(TAG, "tying background, phone number is : " + params[0]);
                result = validatePhoneNumber.Call(params[0]);
                Log.d(TAG, "result is " + result);
            } catch (Exception ex) {
                Log.d(TAG, "exception occured is : " + ex.toString());
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "result on post exec is " + result);
            // Only the exact string "True" counts as an existing number, so a failed call sets
            // ValidateNb to "true".
            if (result.equals("True")) {
                Log.d(TAG, "Phone number already exists");
                etMobile.setError("Phone number already exists");
                etMobile.setErrorColor(Color.RED);
                ValidateNb = "false";
            } else {
                Log.d(TAG, "user verified and does not exist ");
                ValidateNb = "true";

            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Sends the captured form to the registration service. On success it stores the user locally
     * and leads to OTP entry; otherwise it shows an error toast.
     */
    private class RegisterUserService extends AsyncTask<String, Void, String> {
        public RegisterUser registerUser;


        @Override
        protected void onPreExecute() {
            btnSubmit.setText("Registering..");
            Log.d(TAG, "RegisterUserService update began");
            // The dialog cannot be cancelled and stays up until onPostExecute closes it on either
            // path.
            prgDialog = ProgressDialog.show(SignupActivity.this, "Submitting", "Please wait", true);
        }

        @Override
        protected String doInBackground(String... params) {
            registerUser = new RegisterUser();
            String ID = "";
            try {
                String strDeviceType = "ANDROID";
                Otp = GenerateOTP.Otp;

                // Failures are only printed, and ID stays "", which onPostExecute handles as an
                // error.
                ID = registerUser.Call(mobile, name, email, city, area, street, building, floor, password, strDeviceType, "ADD", Otp);
                Log.d("CheckIdVal",ID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ID;

        }

        @Override
        protected void onPostExecute(String result) {
            // an empty or short result means the registration call failed
            String userId = result.length() >= 5 ? result.substring(5) : "";
            // The first four characters are the status and the user ID begins after the fifth.
            // "0000X12345" succeeds with userId "12345". "9999X1" and any result shorter than five
            // characters show the error toast. userId is computed up front, but only the success
            // branch uses it.
            if (result.length() < 5 || result.substring(0, 4).equals("9999")) {
                Toast.makeText(SignupActivity.this, "Error occurred, please try again later.", Toast.LENGTH_SHORT).show();

            } else {

                Users  newUser = new Users();
                newUser.userID = userId;
                newUser.email = email;
                newUser.name = name;
                newUser.phone = mobile;
                newUser.city = city;
                newUser.area = area;
                newUser.street = street;
                newUser.building = building;
                newUser.floor = floor;
                newUser.otp = Otp;
                newUser.otpverified = "0";
                newUser.save();

                // All stored CurrentUsers records are cleared first, so the new user is the only
                // one left.
                CurrentUsers.deleteAll(CurrentUsers.class);
                CurrentUsers crtUser = new CurrentUsers();
                crtUser.userID = userId;
                crtUser.name = name;
                crtUser.phone = mobile;
                crtUser.email = email;
                crtUser.city = city;
                crtUser.street = street;
                crtUser.area = area;
                crtUser.building = building;
                crtUser.floor = floor;
                crtUser.otp = Otp;
                crtUser.otpverified = "0";
                // Only the CurrentUsers record stores the encoded password, and the Users record
                // leaves it out.
                crtUser.password = password;
                crtUser.save();
                // The captured values are cleared once both records are saved, so a later
                // submission must capture them again.
                mobile = "";
                name = "";
                email = "";
                city = "";
                area = "";
                street = "";
                building = "";
                floor = "";
                password = "";

                // The label is restored only on success, so after an error the button still reads
                // "Registering..".
                btnSubmit.setText("Submit");
                new AlertDialog.Builder(SignupActivity.this)
                        .setTitle("Registered Successfully")
                        .setMessage("You shall receive an SMS with your OTP shortly. Please bear with us, this process might take few minutes.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is written and the activity finished only when the user
                                // confirms the dialog, so OtpActivity opens after "Ok".
                                defaultPreferenceInstance.edit().putBoolean(defaultPREFERENCES, false).apply();
                                Intent mainActivity = new Intent(SignupActivity.this, OtpActivity.class);
                                startActivity(mainActivity);
                                finish();
                            }
                        }).show();
            }
            // This runs on both branches and closes the progress dialog opened in onPreExecute.
            // The success dialog stays visible.
            prgDialog.hide();
            prgDialog.dismiss();


        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


}
