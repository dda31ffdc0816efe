/*
 * Tests the login screen. login fills the phone and password and presses the button.
 * failedLoginToast waits for a refused attempt to finish and returns its toast. A good login opens
 * the main screen, closes login, stores the user locally, loads the salvages and bids, and saves
 * false under the LoginPrefs flag. Empty fields only set errors, and the two links open sign-up
 * and forgot-password.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.DatabaseObjects.Sbid;
import com.orm.query.Select;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    /**
     * Returns right after the click; callers that need the outcome must wait for it themselves.
     */
    private LoginActivity login(String phone, String password) throws Exception {
        final LoginActivity screen = start(LoginActivity.class);
        ((MaterialEditText) view(screen, R.id.txt_login_phone)).setText(phone);
        ((MaterialEditText) view(screen, R.id.txt_login_log_password)).setText(password);
        view(screen, R.id.login_button).performClick();
        return screen;
    }

    /** Login ends with the form unlocked again and a toast. */
    private String failedLoginToast(String phone, String password) throws Exception {
        final Button button = view(login(phone, password), R.id.login_button);
        // A locked button right after the click shows the request is in flight.
        assertFalse(button.isEnabled());
        waitUntil(() -> button.isEnabled());
        assertEquals("LOGIN", button.getText().toString());
        // No user row may remain after a refused login.
        assertEquals(0, CurrentUsers.count(CurrentUsers.class));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void linksOpenSignUpAndForgotPassword() {
        LoginActivity screen = start(LoginActivity.class);
        view(screen, R.id.rl_create_acc).performClick();
        assertEquals(SignupActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        view(screen, R.id.rl_forgot_pwd).performClick();
        assertEquals(ForgotPwdActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginStoresUserRefreshesDataAndOpensMain() throws Exception {
        LoginActivity screen = login(PHONE, PASSWORD);
        // The main screen opening is the sign that the login and the data refresh finished.
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        CurrentUsers user = Select.from(CurrentUsers.class).first();
        assertEquals(USER_ID, user.userID);
        assertEquals("+255" + PHONE, user.phone);
        assertEquals(14, SLVG.count(SLVG.class)); // 6 open, and 2 rows for each of 4 bid-on salvages
        assertEquals(4, Sbid.count(Sbid.class));
        // The default of true means this passes only if login stored false under the flag.
        assertFalse(app().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE)
                .getBoolean("LoginPrefs", true));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertEquals("Phone Number and Password do not Match", failedLoginToast(PHONE, "Salvage@124"));
    }

    @Test
    public void unknownPhoneIsRefused() throws Exception {
        assertEquals("User Does not Exist", failedLoginToast("799999999", PASSWORD));
    }

    @Test
    public void emptyFieldsShowErrors() throws Exception {
        LoginActivity screen = login("", "");
        assertEquals("Enter The Phone Number",
                ((MaterialEditText) view(screen, R.id.txt_login_phone)).getError().toString());
        assertEquals("Enter Password",
                ((MaterialEditText) view(screen, R.id.txt_login_log_password)).getError().toString());
        // Empty fields are caught before any request, so the button never locks.
        assertTrue(view(screen, R.id.login_button).isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
