/*
 * Tests the settings screen for a signed-in user. settings() signs in and opens the screen, and
 * opened() clicks a row and returns the class of the activity it launched. checkForUpdates()
 * clicks the update row and waits for the result dialog. The update check has three outcomes: with
 * the service's default configuration it offers a newer version that opens the Play Store page;
 * with SL_APP_VER set to "1" it finds no updates; and with the service stopped it shows only the
 * generic title. The about row opens AboutUsActivity with its title and text.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

public class SettingsActivityTest extends AppTestBase {

    private SettingsActivity settings() throws Exception {
        signIn();
        return start(SettingsActivity.class);
    }

    private String opened(SettingsActivity settings, int row) throws Exception {
        view(settings, row).performClick();
        return nextStarted(settings).getComponent().getClassName();
    }

    /** Taps "check for updates" and returns the dialog shown once the version check ends. */
    private AlertDialog checkForUpdates(SettingsActivity settings) throws Exception {
        view(settings, R.id.rlCheckUpdates).performClick();
        // getLatestAlertDialog() returns only the most recent dialog, so the wait ends when the
        // result dialog replaces the spinner.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // the check's own progress dialog is an AlertDialog too
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void settingsShowUserOpenScreensAndOfferNewerVersion() throws Exception {
        SettingsActivity settings = settings();
        assertEquals("Amina Hassan", ((TextView) view(settings, R.id.profilename)).getText().toString());
        assertEquals("+255712345678", ((TextView) view(settings, R.id.phoneNb)).getText().toString());
        assertEquals(ProfileActivity.class.getName(), opened(settings, R.id.rlProfile));
        // The edit icon and the profile row both lead to the profile screen.
        assertEquals(ProfileActivity.class.getName(), opened(settings, R.id.edit_profile));
        assertEquals(ChngPwdActivity.class.getName(), opened(settings, R.id.rlChngPwd));

        AlertDialog dialog = checkForUpdates(settings);
        assertEquals("New update available", shadowOf(dialog).getTitle().toString());
        // With the default SL_APP_VER the check reports an update, and accepting it sends an
        // ACTION_VIEW intent to the app's store page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.apps.itl.smartsalvage",
                store.getDataString());
    }

    @Test
    public void sameVersionFindsNoUpdates() throws Exception {
        // The stand-in has no setter for its configuration: its seed value is changed in place.
        ReflectionHelpers.<Map<String, String>>getField(service, "config").put("SL_APP_VER", "1");
        // The value is changed before signing in, so the version check reads "1". Getting "No
        // updates found" means the installed version compares equal to it.
        SettingsActivity settings = settings();
        AlertDialog dialog = checkForUpdates(settings);
        assertEquals("No updates found", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissing the "no updates" dialog opens nothing.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void failedVersionCheckSaysSo() throws Exception {
        SettingsActivity settings = settings();
        // The service is stopped after the screen has loaded, so only the version request fails.
        service.stop();
        AlertDialog dialog = checkForUpdates(settings);
        // A failed check keeps the generic title and offers no store link.
        assertEquals("Check for updates", shadowOf(dialog).getTitle().toString());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void aboutRowOpensAbout() throws Exception {
        SettingsActivity settings = settings();
        view(settings, R.id.rlAbout).performClick();
        Intent next = nextStarted(settings);
        assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());
        AboutUsActivity about = start(AboutUsActivity.class, next);
        assertEquals("About SSC", about.getSupportActionBar().getTitle().toString());
        String text = ((TextView) view(about, R.id.tv_about_us)).getText().toString();
        assertEquals(true, text.startsWith("Sample Soft Corp (SSC) is a private limited IT company"));
    }
}
