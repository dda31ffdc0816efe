/*
 * Tests the registration form. enter() focuses each field before typing, so checks that run when a
 * field loses focus fire as a user's would, and error() gives a field's error text or null. A full
 * sign-up must register the user on the service with the generated OTP, the encoded password and a
 * queued SMS, store one local user and open the OTP screen. A number that is already registered is
 * refused both on leaving the field and on submit. Empty, short and mismatched inputs show their
 * errors, and no dialog or SMS is produced.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.DatabaseObjects.Users;
import com.apps.itl.smartsalvage.services.GenerateOTP;
import com.orm.query.Select;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import soapservice.SoapServiceStub;

public class SignupActivityTest extends AppTestBase {

    /** Focuses the field and types into it, as a user moving from field to field does. */
    private static MaterialEditText enter(SignupActivity screen, int id, String text) {
        MaterialEditText field = view(screen, id);
        // If focus did not move, the previous field's leave check would not run and later
        // assertions could pass for the wrong reason.
        assertTrue(field.requestFocus());
        field.setText(text);
        return field;
    }

    private static String error(SignupActivity screen, int id) {
        CharSequence error = ((MaterialEditText) view(screen, id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void signUpRegistersWithOtpThenOpensOtpScreen() throws Exception {
        SignupActivity screen = start(SignupActivity.class);
        enter(screen, R.id.txt_login_name, "Zawadi Kimaro");
        enter(screen, R.id.txt_login_phone, "755000111");
        enter(screen, R.id.txt_login_password, "Secret#2024");
        enter(screen, R.id.txt_login_password_verify, "Secret#2024");
        enter(screen, R.id.txt_login_city, "Moshi"); // leaving the second password checks the match
        // password2_check is shown only after the two passwords have been compared and match.
        assertEquals(View.VISIBLE, view(screen, R.id.password2_check).getVisibility());
        view(screen, R.id.btnRegisterSubmit).performClick();
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registered Successfully", shadowOf(dialog).getTitle().toString());
        assertNull(error(screen, R.id.txt_login_phone)); // the number was checked and is free
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(OtpActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        SoapServiceStub.User user = service.userByMobile("+255755000111");
        assertEquals("Zawadi Kimaro", user.name);
        assertEquals("Moshi", user.city);
        assertFalse(user.verified);
        // The service holds the code that the app's GenerateOTP produced.
        assertEquals(GenerateOTP.Otp, user.otp);
        // The service stores the password encoded, never the typed text.
        assertEquals(SoapServiceStub.encodePassword("Secret#2024"), user.password);
        // Outbox entries have the form "number: text".
        assertTrue(service.smsOutbox().contains("+255755000111: Your OTP is " + GenerateOTP.Otp));
        CurrentUsers current = Select.from(CurrentUsers.class).first();
        assertEquals(user.id, current.userID);
        assertEquals("0", current.otpverified);
        // Registration adds exactly one local Users row.
        assertEquals(1, Users.count(Users.class));
        assertEquals(user.id, Select.from(Users.class).first().userID);
    }

    @Test
    public void existingPhoneIsRejected() throws Exception {
        final SignupActivity screen = start(SignupActivity.class);
        enter(screen, R.id.txt_login_phone, PHONE);
        enter(screen, R.id.txt_login_name, "Asha Mwita");
        // The phone check finishes after the focus change, so the test polls for its error.
        waitUntil(() -> error(screen, R.id.txt_login_phone) != null);
        assertEquals("Phone number already exists", error(screen, R.id.txt_login_phone));
        enter(screen, R.id.txt_login_password, "Secret#2024");
        enter(screen, R.id.txt_login_password_verify, "Secret#2024");
        view(screen, R.id.btnRegisterSubmit).performClick();
        // The submit check uses lowercase text, unlike the leave check, so this assertion shows
        // which path set the error.
        assertEquals("phone number already exists", error(screen, R.id.txt_login_phone));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No dialog and no SMS, so registration was never sent.
        assertTrue(service.smsOutbox().isEmpty());
    }

    @Test
    public void emptyOrBadFieldsShowErrors() throws Exception {
        SignupActivity screen = start(SignupActivity.class);
        View submit = view(screen, R.id.btnRegisterSubmit);
        submit.performClick();
        assertEquals("Name Cannot be Empty", error(screen, R.id.txt_login_name));
        enter(screen, R.id.txt_login_name, "Zawadi Kimaro");
        submit.performClick();
        assertEquals("Mobile cannot be empty", error(screen, R.id.txt_login_phone));
        ((MaterialEditText) view(screen, R.id.txt_login_phone)).setText("755000111");
        enter(screen, R.id.txt_login_password, "abc");
        // Moving focus away from the password runs its length check.
        enter(screen, R.id.txt_login_name, "Zawadi Kimaro");
        assertEquals("Password should be atleast 6 characters long", error(screen, R.id.txt_login_password));
        // A password that is too short keeps the verify field disabled.
        assertFalse(view(screen, R.id.txt_login_password_verify).isEnabled());
        submit.performClick();
        assertEquals("Password Cannot be Empty", error(screen, R.id.txt_login_password));
        enter(screen, R.id.txt_login_password, "Secret#2024");
        enter(screen, R.id.txt_login_name, "Zawadi Kimaro");
        enter(screen, R.id.txt_login_password_verify, "Secret#2025");
        enter(screen, R.id.txt_login_name, "Zawadi Kimaro");
        // The mismatch is reported when focus leaves the verify field.
        assertEquals("Password do not match", error(screen, R.id.txt_login_password_verify));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(service.smsOutbox().isEmpty());
    }
}
