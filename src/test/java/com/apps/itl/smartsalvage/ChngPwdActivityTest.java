/*
 * Drives the change-password screen through the shared test base. open signs in, starts the screen
 * and looks up its three fields, and each test then fills them through type so that the screen's
 * focus-loss checks run. The tests check the error texts, which controls get enabled, and, after a
 * submit, whether the stored password changed both on the service and in the local CurrentUsers
 * row. open must run before any other step, because it sets the fields they use.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.orm.query.Select;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import soapservice.SoapServiceStub;

public class ChngPwdActivityTest extends AppTestBase {
    /**
     * Set only by open; they stay null until it has run.
     */
    private ChngPwdActivity screen;
    private MaterialEditText current, password1, password2;

    private void open() throws Exception {
        signIn();
        screen = start(ChngPwdActivity.class);
        current = view(screen, R.id.txtCurrentPwd);
        password1 = view(screen, R.id.txt_new_password);
        password2 = view(screen, R.id.txt_login_password_verify);
    }

    /** Types into a field and then moves on to the next one: checks run on focus loss. */
    private void type(MaterialEditText field, String text, MaterialEditText next) {
        field.requestFocus();
        field.setText(text);
        // Moving the focus away is what triggers the check on field, so without this step no error
        // text would be set.
        next.requestFocus();
    }

    @Test
    public void changePasswordChecksFieldsAndChangesIt() throws Exception {
        open();
        type(current, PASSWORD, password1);
        // A correct current password is enough to enable the button.
        assertTrue(view(screen, R.id.btnChngPwd).isEnabled());
        type(password1, "Short#1", current);
        assertEquals("Password should be atleast 8 characters long", String.valueOf(password1.getError()));
        // The confirmation field stays locked while the first new password fails its check.
        assertFalse(password2.isEnabled());
        type(password1, "NewPass#2024", current);
        assertTrue(password2.isEnabled());
        type(password2, "NewPass#2025", current);
        assertEquals("Password do not match", password2.getError().toString());
        // the focus goes back to the current password before the button is pressed
        type(password2, "NewPass#2024", current);
        view(screen, R.id.btnChngPwd).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("Password changed Successfully", ShadowToast.getTextOfLatestToast());
        // The store holds the encoded form, so the encoded value is compared both on the service
        // and in the local user row.
        String encoded = SoapServiceStub.encodePassword("NewPass#2024");
        assertEquals(encoded, service.userById(USER_ID).password);
        assertEquals(encoded, Select.from(CurrentUsers.class).first().password);
    }

    @Test
    public void wrongCurrentPasswordBlocksTheChange() throws Exception {
        open();
        type(current, "Wrong#123", password1);
        assertEquals("Current Password is incorrect", current.getError().toString());
        assertFalse(view(screen, R.id.btnChngPwd).isEnabled());
        assertEquals(SoapServiceStub.encodePassword(PASSWORD), service.userById(USER_ID).password);
    }

    /** The checks run again on submit, for the field that still has the focus. */
    @Test
    public void submitChecksTheFieldStillBeingEdited() throws Exception {
        open();
        type(current, PASSWORD, password1);
        type(password1, "NewPass#2024", password2);
        type(password2, "Short#1", password1);
        // setText without a focus change leaves password1 focused, so only the check on submit can
        // catch the short value.
        password1.setText("Short#1"); // the new password stays too short, and the focus stays here
        view(screen, R.id.btnChngPwd).performClick();
        assertEquals("Password should be atleast 8 characters long", String.valueOf(password1.getError()));

        type(password1, "NewPass#2024", password2);
        type(password2, "NewPass#2024", current);
        current.setText("Wrong#123"); // the current password is changed last
        view(screen, R.id.btnChngPwd).performClick();
        assertEquals("Current Password is incorrect", current.getError().toString());
        // Gives any background change time to finish, so that the null check below proves no
        // screen opened rather than that none opened yet.
        waitFor(1000);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(SoapServiceStub.encodePassword(PASSWORD), service.userById(USER_ID).password);
        assertEquals(SoapServiceStub.encodePassword(PASSWORD), Select.from(CurrentUsers.class).first().password);
    }
}
