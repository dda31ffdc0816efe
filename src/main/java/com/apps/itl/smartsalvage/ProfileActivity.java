/*
 * Shows the stored user profile, lets the user edit the email and address fields, and sends the
 * edit to the server. onCreate binds the views in SetUpView, fills them from the first
 * CurrentUsers row, and attaches listeners that rerun validateFields on every edit. The update
 * menu item runs UpdatePressed, which checks the network, the validation flag and the email
 * format, then copies the text into fields with captureFieldValues and starts RegisterUserService
 * in the background. On a successful reply the local CurrentUsers row is replaced with the new
 * values and the screen hands over to SettingsActivity.
 */
package com.apps.itl.smartsalvage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.services.RegisterUser;
import com.orm.query.Select;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ProfileActivity extends BaseActivity{
    /**
     * Name and phone are plain TextViews, not edit fields, so these two values are shown but never
     * edited here.
     */
    TextView name, phone;
    MaterialEditText Profileemail, Profilecity, Profilearea, Profilestreet, Profilebuilding, Profilefloor;
    ProgressBar uploadProgress;
    /**
     * Written only by validateFields: true while at least one editable field is empty.
     * UpdatePressed reads it right after calling validateFields, so the value it sees is always
     * fresh.
     */
    public boolean anyFieldIsNull = false;
    /**
     * Filled by captureFieldValues just before the background task starts. RegisterUserService
     * reads them both to send and, on success, to build the new local row.
     */
    private String email, city, area, street, building, floor, mobile;
    RelativeLayout rlPhone, rlName;
    SharedPreferences defaultPreferenceInstance;
    /**
     * The same file name is also used as the key for the boolean written in onCreate and after a
     * successful update.
     */
    public static final String defaultPREFERENCES ="defPrefs";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        SetUpView();
        defaultPreferenceInstance = getApplicationContext().getSharedPreferences(defaultPREFERENCES,
                Context.MODE_PRIVATE);
        // Stores false under the key "defPrefs" inside the preferences file of the same name;
        // SettingsActivity writes the same value on create.
        defaultPreferenceInstance.edit().putBoolean(defaultPREFERENCES, false).apply();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = "Profile Details";
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + title + "</small>"));

        //Get profile
        fillProfileDetails();

        // The email format is checked when the field loses focus and again on update. Here
        // validateFields still runs first, so an empty email gets the "Cannot be Empty" error and
        // then also the "not valid" error.
        Profileemail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // code to execute when EditText loses focus
                    validateFields();
                    if (!isValidEmail(Profileemail.getText().toString())) {
                        Profileemail.setError("Email not valid");
                        Profileemail.setErrorColor(Color.RED);
                    }
                }
            }
        });

        Profilearea.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            // Each keystroke in any address field reruns the whole check, so error marks and
            // anyFieldIsNull follow the current text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateFields();
            }
            public void afterTextChanged(Editable s) {

            }
        });
        Profilecity.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateFields();
            }
            public void afterTextChanged(Editable s) {

            }
        });
        Profilestreet.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateFields();
            }
            public void afterTextChanged(Editable s) {

            }
        });
        Profilebuilding.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateFields();
            }
            public void afterTextChanged(Editable s) {

            }
        });
        Profilefloor.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateFields();
            }
            public void afterTextChanged(Editable s) {

            }
        });

        // The read-only rows only answer a tap with a Snackbar that explains why they can't be
        // edited.
        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(rlPhone, "Phone Number cannot be changed.", Snackbar.LENGTH_LONG).show();
            }
        });

        rlName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(rlName, "Name cannot be changed.", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_update_profile) {
            // The Snackbar is anchored on rlPhone and shown before the network check in
            // UpdatePressed, so it appears even when that check then shows the no-connection
            // alert.
            Snackbar.make(rlPhone, "Updating, please don't turn off data.", Snackbar.LENGTH_LONG).show();
            UpdatePressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Checks the fields in a fixed order (email, city, area, street, building, floor) and marks
     * only the first empty one. For example, if city and floor are both empty, only city gets an
     * error and anyFieldIsNull becomes true. The flag is cleared only when every field has text.
     * Earlier error marks are not removed here.
     */
    void validateFields() {
        if (isFieldNull(Profileemail)) {
            anyFieldIsNull = true;
            Profileemail.setError("Email Cannot be Empty");
            Profileemail.setErrorColor(Color.RED);
        } else if (isFieldNull(Profilecity)) {
            anyFieldIsNull = true;
            Profilecity.setError("City Cannot be Empty");
            Profilecity.setErrorColor(Color.RED);
        } else if (isFieldNull(Profilearea)) {
            anyFieldIsNull = true;
            Profilearea.setError("Area Cannot be Empty");
            Profilearea.setErrorColor(Color.RED);
        } else if (isFieldNull(Profilestreet)) {
            anyFieldIsNull = true;
            Profilestreet.setError("Street Cannot be Empty");
            Profilestreet.setErrorColor(Color.RED);
        } else if (isFieldNull(Profilebuilding)) {
            anyFieldIsNull = true;
            Profilebuilding.setError("Building Cannot be Empty");
            Profilebuilding.setErrorColor(Color.RED);
        } else if (isFieldNull(Profilefloor)) {
            anyFieldIsNull = true;
            Profilefloor.setError("Floor Cannot be Empty");
            Profilefloor.setErrorColor(Color.RED);
        } else {
            anyFieldIsNull = false;
        }
    }

    /**
     * Counts a field as empty only when its text has length zero, so a field holding just spaces
     * passes.
     */
    public boolean isFieldNull(MaterialEditText view) {
        boolean result;
        if ((view.getText().length() > 0)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }
    /**
     * An empty or null value fails before the platform email pattern is tried; otherwise the whole
     * string must match the pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Reads the first CurrentUsers row and copies its values into the views. The setText calls on
     * the edit fields fire their text watchers, so validation already runs during onCreate.
     */
    public void fillProfileDetails(){
        CurrentUsers user = Select.from(CurrentUsers.class).first();
        name.setText(user.name);
        phone.setText(user.phone);
        Profileemail.setText(user.email);
        Profilecity.setText(user.city);
        Profilearea.setText(user.area);
        Profilestreet.setText(user.street);
        Profilebuilding.setText(user.building);
        Profilefloor.setText(user.floor);
    }

    /**
     * Copies text into the fields only when the view is non-empty, so an empty view would leave
     * the previous value in place. UpdatePressed calls this only after validation passes, so in
     * that path every field is overwritten. The mobile number is always copied from the read-only
     * phone view.
     */
    public void captureFieldValues(){
        mobile = phone.getText().toString();

        if (Profileemail.getText().length()>0) {
            email = Profileemail.getText().toString();
        }

        if (Profilecity.getText().length()>0) {
            city = Profilecity.getText().toString();
        }

        if (Profilearea.getText().length()>0) {
            area = Profilearea.getText().toString();
        }

        if (Profilestreet.getText().length()>0) {
            street = Profilestreet.getText().toString();
        }

        if (Profilebuilding.getText().length()>0) {
            building = Profilebuilding.getText().toString();
        }

        if (Profilefloor.getText().length()>0) {
            floor = Profilefloor.getText().toString();
        }

    }

    /**
     * Checks in order: network first, then empty fields, then email format. The format error is
     * shown only when all fields are filled, so it never hides the empty-field error.
     */
    public void UpdatePressed() {
        boolean networkAvailable;
        networkAvailable = isNetworkAvailable();
        if(!networkAvailable)
        {
            String title = "No Internet Connection";
            String msg = "Looks like you are not connected to Network or Wi-Fi, please connect and try again.";
            showAlert(title, msg);
        } else {
            validateFields();
            if(!anyFieldIsNull && !isValidEmail(Profileemail.getText().toString())) {
                Profileemail.setError("Email not valid");
                Profileemail.setErrorColor(Color.RED);
            } else if(!anyFieldIsNull) {
                captureFieldValues();
                // A new task object is made on every press because an AsyncTask instance can be
                // executed only once.
                RegisterUserService mTask = new RegisterUserService();
                mTask.execute("");
            } else {
                showToast("Fields above cannot be empty");
            }
        }
    }
    /**
     * Sends the edited values off the UI thread, then applies the reply on the UI thread in
     * onPostExecute.
     */
    private class RegisterUserService extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
        }
        public RegisterUser registerUser;
        protected String doInBackground(String... arg) {
            registerUser = new RegisterUser();
            String ID ="";
            try {
                CurrentUsers user = Select.from(CurrentUsers.class).first();
                String UserId = user.userID;
                // Passes the stored user ID, the captured email and address fields, and the
                // literal "EDIT"; the other arguments are empty strings.
                ID = registerUser.Call(UserId, "", email, city, area, street, building, floor,"","","EDIT","");
                Log.d("CheckIdVal", ""+ ID);
                return ID;
            } catch (Exception e) {
                Log.d("SMPLOG", "exception occured is : " + e);
            }
            return ID;
        }
        protected void onProgressUpdate(Void... progress) {}
        protected void onPostExecute(String result) {
            // A failed call leaves the result empty or too short to parse
            if (result.length() < 5) {
                showToast("Error occurred");
                return;
            }
            // The reply is read as a four-character code, one skipped character, and the rest. For
            // example, "9999:x" gives code "9999" and rest "x"; a code of "9999" is treated as
            // failure.
            String justUserId = result.substring(5);
            String justResult = result.substring(0,4);
            if(justResult.equals("9999")){
                showToast("Error occurred");
            } else {
                // The name, phone, password and user ID come from the old stored row, because this
                // screen does not edit them.
                CurrentUsers user = Select.from(CurrentUsers.class).first();
                String name = user.name.toString();
                String phone = user.phone.toString();
                String newEmail = user.email.toString();
                String newpassword = user.password.toString();
                String city = user.city.toString();
                String area = user.area.toString();
                String street = user.street.toString();
                String building = user.building.toString();
                String floor = user.floor.toString();
                String UserId = user.userID.toString();

                // Every row is deleted and a single new one is saved, so later calls to first()
                // see only the updated user.
                CurrentUsers.deleteAll(CurrentUsers.class);

                CurrentUsers newUser = new CurrentUsers();
                newUser.name = name;
                newUser.phone = phone;
                // New address values are the ones sent to the server, captured in UpdatePressed.
                newUser.email = email;
                newUser.password = newpassword;
                newUser.city = ProfileActivity.this.city;
                newUser.area = ProfileActivity.this.area;
                newUser.street = ProfileActivity.this.street;
                newUser.building = ProfileActivity.this.building;
                newUser.floor = ProfileActivity.this.floor;
                newUser.userID = UserId;

                newUser.save();

                showToast("Details updated successfully");
                // Writes false under the preferences key again before leaving the screen.
                defaultPreferenceInstance.edit().putBoolean(defaultPREFERENCES, false).apply();
                // A new SettingsActivity is started and this screen is finished, so the settings
                // screen shows the updated name and phone read from the new row.
                Intent mainActivity = new Intent(ProfileActivity.this, SettingsActivity.class);
                startActivity(mainActivity);
                finish();
            }
        }
    }

    /**
     * Must run before fillProfileDetails and before the listeners are attached, since both use
     * these references.
     */
    public void SetUpView(){
        Profilecity = (MaterialEditText)findViewById(R.id.txt_profile_city);
        Profilearea = (MaterialEditText)findViewById(R.id.txt_profile_area);
        Profilestreet = (MaterialEditText)findViewById(R.id.txt_profile_street);
        Profilebuilding = (MaterialEditText)findViewById(R.id.txt_profile_building);
        Profilefloor = (MaterialEditText)findViewById(R.id.txt_profile_unit);

        name = (TextView)findViewById(R.id.name);

        Profileemail = (MaterialEditText)findViewById(R.id.txt_profile_email);

        phone = (TextView)findViewById(R.id.phone);

        rlPhone = (RelativeLayout)findViewById(R.id.rlPhone);
        rlName = (RelativeLayout)findViewById(R.id.rlName);
    }
}
