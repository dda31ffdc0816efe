/*
 * Tests the forgot-password screen. request fills the mobile number and presses the request
 * button, and the tests then follow what happens. An empty number only sets a field error. A known
 * number shows a toast and a progress dialog, then a Reset Password dialog whose positive button
 * opens login. By then the service has sent an SMS with a new password, and the stored password
 * matches its encoded form. An unknown number leaves the password unchanged and sends no SMS.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import soapservice.SoapServiceStub;

public class ForgotPwdActivityTest extends AppTestBase {

    /**
     * Returns as soon as the click is made, without waiting for any background request to finish.
     */
    private ForgotPwdActivity request(String phone) {
        ForgotPwdActivity screen = start(ForgotPwdActivity.class);
        ((TextView) view(screen, R.id.txt_mobile)).setText(phone);
        view(screen, R.id.btnReqPwd).performClick();
        return screen;
    }

    @Test
    public void resetSendsNewPasswordThenOpensLogin() throws Exception {
        ForgotPwdActivity screen = request("");
        assertEquals("Please enter registered mobile number",
                ((TextView) view(screen, R.id.txt_mobile)).getError().toString());
        // No dialog at all means the empty number was rejected before any request was sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((TextView) view(screen, R.id.txt_mobile)).setText(PHONE);
        view(screen, R.id.btnReqPwd).performClick();
        assertEquals("Sending request, please do not turn off data", ShadowToast.getTextOfLatestToast());
        // The progress dialog is the latest dialog while the request runs, so waiting until it is
        // replaced gives the result dialog.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset Password", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        String sms = service.smsOutbox().get(0);
        assertTrue(sms.startsWith("+255" + PHONE + ": Your new password is "));
        // The new password is the SMS's last word, for example "… is Ab12" gives "Ab12".
        String newPassword = sms.substring(sms.lastIndexOf(' ') + 1);
        assertEquals(SoapServiceStub.encodePassword(newPassword), service.userById(USER_ID).password);
        assertFalse(newPassword.equals(PASSWORD));
    }

    @Test
    public void unknownNumberGetsNoReset() throws Exception {
        ForgotPwdActivity screen = request("799999999");
        final Button button = view(screen, R.id.btnReqPwd);
        // The button is locked while the request runs and unlocked when it ends, so waiting on it
        // waits for the failure.
        assertFalse(button.isEnabled());
        waitUntil(() -> button.isEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error occurred while resetting password, please check the number and try again.",
                shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(service.smsOutbox().isEmpty());
        assertEquals(SoapServiceStub.encodePassword(PASSWORD), service.userById(USER_ID).password);
    }
}
