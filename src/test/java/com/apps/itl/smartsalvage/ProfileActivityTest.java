/*
 * Signs in, opens the profile and runs the update menu action twice. First, with the city blank,
 * it expects a field error, a toast and an unchanged service record. Second, with city and area
 * filled, it expects SettingsActivity next, updated service and local rows, and an untouched
 * email. Finally it reopens the profile from the settings row to check that the form shows the
 * saved city.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.orm.query.Select;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import soapservice.SoapServiceStub;

public class ProfileActivityTest extends AppTestBase {

    @Test
    public void profileUpdateChecksFieldsSavesAndReturnsToSettings() throws Exception {
        signIn();
        ProfileActivity profile = start(ProfileActivity.class);
        MaterialEditText city = view(profile, R.id.txt_profile_city);
        MaterialEditText area = view(profile, R.id.txt_profile_area);
        assertEquals("Dar es Salaam", city.getText().toString());
        city.setText("");
        shadowOf(profile).clickMenuItem(R.id.action_update_profile);
        assertEquals("City Cannot be Empty", city.getError().toString());
        assertEquals("Fields above cannot be empty", ShadowToast.getTextOfLatestToast());
        // The service still has the seed city, so the failed check stopped before anything was
        // sent.
        assertEquals("Dar es Salaam", service.userById(USER_ID).city);

        city.setText("Arusha");
        area.setText("Sakina");
        shadowOf(profile).clickMenuItem(R.id.action_update_profile);
        Intent next = nextStarted(profile);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Details updated successfully", ShadowToast.getTextOfLatestToast());
        SoapServiceStub.User user = service.userById(USER_ID);
        assertEquals("Arusha", user.city);
        assertEquals("Sakina", user.area);
        // A field the user did not edit keeps its seed value on the service.
        assertEquals("amina@example.com", user.email);
        assertEquals("Arusha", Select.from(CurrentUsers.class).first().city);

        SettingsActivity settings = start(SettingsActivity.class, next);
        view(settings, R.id.rlProfile).performClick();
        // Reopening through settings checks that the form is filled from the saved data, not from
        // the previous screen.
        ProfileActivity again = start(ProfileActivity.class, nextStarted(settings));
        assertEquals("Arusha", ((MaterialEditText) view(again, R.id.txt_profile_city)).getText().toString());
    }
}
