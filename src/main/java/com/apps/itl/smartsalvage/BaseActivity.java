/*
 * Shared base for the app's screens: a network check, OK-only alert dialogs built by one private
 * helper, short toasts, and handling of the action bar's home item by going back. Subclasses such
 * as MainActivity add their own menu items and fall through to this handling.
 */
package com.apps.itl.smartsalvage;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Parent of the screens with an action bar: network check, alerts, toasts and the up arrow.
 */
public class BaseActivity extends AppCompatActivity {

    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True when the system reports any active network; null means there is none.
        return activeNetworkInfo != null;
    }

    public void showAlert(String title, String msg) {
        alert(title, msg).show();
    }

    public void showAlertWithLauncherIcon(String title, String msg) {
        alert(title, msg).setIcon(R.mipmap.ic_launcher).show();
    }

    /**
     * Both public alerts start from this builder, so their only button is OK and it just dismisses
     * the dialog.
     */
    private AlertDialog.Builder alert(String title, String msg) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton("OK", null);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow of the screens that show one goes back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
