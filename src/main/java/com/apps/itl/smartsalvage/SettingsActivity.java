/*
 * Settings screen that shows the stored user's name and phone and links to the profile, password,
 * about and update-check screens. setupView reads the first CurrentUsers row and binds the header
 * views before any listener is set. The update check runs the checkLatestVersion task: a progress
 * dialog shows while the version is fetched in the background, then the fetched number is compared
 * with the installed version code and the user either gets an update prompt or an up-to-date
 * notice.
 */
package com.apps.itl.smartsalvage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.services.GetAppVer;
import com.orm.query.Select;

public class SettingsActivity extends BaseActivity {
    TextView profileName, phoneNb;
    ImageButton imgProfile;
    ProgressDialog progressDialog;
    SharedPreferences defaultPreferenceInstance;
    public static final String defaultPREFERENCES ="defPrefs";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupView();
        defaultPreferenceInstance = getApplicationContext().getSharedPreferences(defaultPREFERENCES,
                Context.MODE_PRIVATE);

        getSupportActionBar().setTitle(Html.fromHtml("<small>" + "Settings" + "</small>"));
        // Stores false under the "defPrefs" key, the same write that ProfileActivity makes on
        // create and after an update.
        defaultPreferenceInstance.edit().putBoolean(defaultPREFERENCES, false).apply();

        RelativeLayout rlProfile = (RelativeLayout) findViewById(R.id.rlProfile);
        // Both the profile row and the edit image button open ProfileActivity; that screen
        // finishes by starting this activity again.
        rlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout rlChngPwd = (RelativeLayout) findViewById(R.id.rlChngPwd);
        rlChngPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ChngPwdActivity.class);
                startActivity(intent);
            }
        });

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
        rlAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout rlCheckUpdates = (RelativeLayout) findViewById(R.id.rlCheckUpdates);
        rlCheckUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean networkAvailable;
                networkAvailable = isNetworkAvailable();
                // The version check runs only when a network is available; otherwise an alert is
                // shown and no task starts.
                if(!networkAvailable)
                {
                    String title = "No Internet Connection";
                    String msg = "Looks like you are not connected to Network or Wi-Fi, please connect and try again.";
                    showAlert(title, msg);
                } else {
                    checkLatestVersion mTask = new checkLatestVersion();
                    mTask.execute();
                }
            }
        });
    }

    /**
     * Looks up the stored user before the views are bound, and sets imgProfile here because
     * onCreate attaches its listener next.
     */
    public void setupView(){
        CurrentUsers user = Select.from(CurrentUsers.class).first();
        String myProfileName = user.name;
        String myPhoneNb = user.phone;
        profileName = (TextView)findViewById(R.id.profilename);
        phoneNb = (TextView)findViewById(R.id.phoneNb);
        profileName.setText(myProfileName);
        phoneNb.setText(myPhoneNb);
        imgProfile = (ImageButton)findViewById(R.id.edit_profile);
    }

    /**
     * Fetches the latest published version code and compares it with the installed one.
     */
    private class checkLatestVersion extends AsyncTask<String, Void, String> {
        PackageInfo pInfo;

        @Override
        protected void onPreExecute() {
            // The dialog is kept in an activity field so that onPostExecute can dismiss it.
            progressDialog =  ProgressDialog.show(SettingsActivity.this, "Validating", "Please wait!", true);
        }
        public GetAppVer appVersion;
        @Override
        protected String doInBackground(String... arg) {
            appVersion = new GetAppVer();
            String result = "";
            try {
                // Package info is read before the remote call, so if getPackageInfo throws, the
                // result stays empty and onPostExecute returns at the parse step before it reads
                // pInfo.
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                result = appVersion.Call();
            } catch (Exception e) {
                Log.d("SMPLOG", "exception occured is : " + e);
            }
            return result;
        }
        protected void onProgressUpdate(Void... progress) {}
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            // A failed call gives no version number: the check is reported as failed.
            int latestVersion;
            try {
                // An empty result throws NumberFormatException, so any failed fetch ends here with
                // the error alert.
                latestVersion = Integer.parseInt(result.toString());
            } catch (NumberFormatException e) {
                showAlert("Check for updates", "Error occurred while checking for updates, please try again.");
                return;
            }
            final int verCode = pInfo.versionCode;
            // A strictly greater number is needed for the prompt. For example, a server value of
            // 12 against an installed code of 11 shows the dialog, while 11 against 11 falls
            // through to the up-to-date message.
            if (latestVersion > verCode){
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("New update available")
                        .setMessage("A newer version of this app is available. Would you like to update now?")
                        .setCancelable(false)
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Hands a fixed listing address to whatever app handles
                                // ACTION_VIEW; this activity stays open underneath.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.apps.itl.smartsalvage")));
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            } else {
                // Reached when the fetched version is equal to or lower than the installed one.
                showAlertWithLauncherIcon("No updates found", "You already have latest version installed on this phone.");
            }
        }
    }
}
