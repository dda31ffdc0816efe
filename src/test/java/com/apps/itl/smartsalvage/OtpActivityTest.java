/*
 * Tests the OTP verification screen. otpScreen() seeds an unverified CurrentUsers row and opens
 * the screen directly, while the first test reaches the screen through a real sign-up.
 * shownAlert() gives only a visible result dialog. The flow tests an empty submit, a resend and a
 * correct code, then checks the service record, the local user tables, the salvage rows and the
 * LoginPrefs flag. Another test checks that a wrong code leaves everything unverified. The last
 * one broadcasts a hand-built SMS PDU and expects the code to be copied into the field.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.DatabaseObjects.Users;
import com.orm.query.Select;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OtpActivityTest extends AppTestBase {

    /** The OTP screen for the seed user, reached with the CurrentUsers row sign-up stores. */
    private OtpActivity otpScreen() {
        CurrentUsers user = new CurrentUsers();
        user.userID = USER_ID;
        user.phone = "+255" + PHONE;
        // "0" is the unverified state; wrongCodeIsRefused checks that it is still "0" after a bad
        // code.
        user.otpverified = "0";
        user.save();
        return start(OtpActivity.class);
    }

    private static AlertDialog shownAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so without this filter a spinner would count as the
        // result. Returning null for a spinner, for no dialog or for a dismissed dialog keeps the
        // waitUntil callers polling until the real dialog is up.
        return dialog instanceof ProgressDialog || dialog == null || !dialog.isShowing() ? null : dialog;
    }

    @Test
    public void newUserVerifiesSentOtpAndOpensMain() throws Exception {
        SignupActivity signup = start(SignupActivity.class);
        ((MaterialEditText) view(signup, R.id.txt_login_name)).setText("Zawadi Kimaro");
        ((MaterialEditText) view(signup, R.id.txt_login_phone)).setText("755000222");
        ((MaterialEditText) view(signup, R.id.txt_login_password)).setText("Secret#2024");
        ((MaterialEditText) view(signup, R.id.txt_login_password_verify)).setText("Secret#2024");
        view(signup, R.id.btnRegisterSubmit).performClick();
        waitUntil(() -> shownAlert() != null);
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OTP screen is started from the intent that sign-up fired, so it gets whatever that
        // intent carries.
        OtpActivity screen = start(OtpActivity.class, nextStarted(signup));

        MaterialEditText otp = view(screen, R.id.txtOtp);
        view(screen, R.id.btnSubmitOtp).performClick();
        // An empty submit is stopped at the field with an error.
        assertEquals("This field cannot be empty", otp.getError().toString());
        view(screen, R.id.btnResendOtp).performClick();
        // Runs the queued main-thread work so the confirmation dialog is showing before
        // shownAlert() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Resend OTP?", shadowOf(shownAlert()).getTitle().toString());
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles again so the toast from the resend request is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New OTP request sent successfully.", ShadowToast.getTextOfLatestToast());

        // The code comes from the service's record for the new number, so the test holds whether
        // the first code or the resent one is current.
        otp.setText(service.userByMobile("+255755000222").otp);
        view(screen, R.id.btnSubmitOtp).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("OTP verification done Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(service.userByMobile("+255755000222").verified);
        String id = service.userByMobile("+255755000222").id;
        assertEquals(id, Select.from(CurrentUsers.class).first().userID);
        assertEquals("1", Select.from(CurrentUsers.class).first().otpverified);
        assertEquals("1", Select.from(Users.class).first().otpverified);
        assertEquals(6, SLVG.count(SLVG.class)); // the open salvages, no bids yet
        // The read defaults to true, so the assertion passes only if false was actually stored
        // under the key.
        assertFalse(app().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE)
                .getBoolean("LoginPrefs", true));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        OtpActivity screen = otpScreen();
        ((MaterialEditText) view(screen, R.id.txtOtp)).setText("1111");
        final Button verify = view(screen, R.id.btnSubmitOtp);
        verify.performClick();
        // Polls until the button is enabled again. The VERIFY label, the lack of a started
        // activity and the unchanged "0" then show that the screen stayed put.
        waitUntil(() -> verify.isEnabled());
        assertEquals("Incorrect code, please enter the code that you received on your registered mobile",
                ShadowToast.getTextOfLatestToast());
        assertEquals("VERIFY", verify.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("0", Select.from(CurrentUsers.class).first().otpverified);
    }

    @Test
    public void incomingSmsFillsTheCode() {
        OtpActivity screen = otpScreen();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsDeliverPdu("+255754000000", "Your OTP is 1234")})
                .putExtra("format", "3gpp");
        app().sendBroadcast(sms);
        // Lets the registered receiver handle the broadcast before the field and snackbar are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234", ((MaterialEditText) view(screen, R.id.txtOtp)).getText().toString());
        assertEquals("OTP received, press the VERIFY button.", snackbarText(screen));
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, international sender, 7-bit text of basic Latin letters). */
    private static byte[] smsDeliverPdu(String sender, String text) {
        // Drops the '+' and pads an odd digit count with F. For example, "+25575" gives "25575F",
        // while the 12 digits of "+255754000000" need no pad.
        String digits = sender.substring(1) + (sender.length() % 2 == 0 ? "F" : "");
        // The size is 4 header bytes, one byte per two digits, 10 bytes (protocol id, coding
        // scheme, 7 timestamp bytes, length), and the packed text rounded up. For the test SMS: 4
        // + 6 + 10 + (16*7+7)/8 = 4 + 6 + 10 + 14 = 34.
        byte[] pdu = new byte[4 + digits.length() / 2 + 10 + (text.length() * 7 + 7) / 8];
        int i = 0;
        pdu[i++] = 0x00; // no SMSC
        pdu[i++] = 0x04; // SMS-DELIVER
        // The address length counts digits, not bytes, and excludes the F pad: 12 for the test
        // sender.
        pdu[i++] = (byte) (sender.length() - 1);
        pdu[i++] = (byte) 0x91; // international number
        for (int d = 0; d < digits.length(); d += 2) {
            // Each byte holds two digits with the low nibble first: digits "25" are parsed from
            // "52" and give 0x52.
            pdu[i++] = (byte) Integer.parseInt("" + digits.charAt(d + 1) + digits.charAt(d), 16);
        }
        // The new array is all zeros, so skipping these two bytes leaves both at 0.
        i += 2; // protocol identifier and data coding scheme: 0, GSM 7-bit
        byte[] stamp = {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        System.arraycopy(stamp, 0, pdu, i, 7);
        i += 7;
        // The user data length counts characters (septets), not bytes: 16 for "Your OTP is 1234".
        pdu[i++] = (byte) text.length();
        for (int c = 0; c < text.length(); c++) { // pack the septets
            // Septet c starts at bit c*7. Shifting it by bit%8 puts it at its place inside byte
            // bit/8. For example, c=1 is shifted by 7, so its low bit becomes the top bit of byte
            // 0. Each char is used as its septet, which matches the GSM default alphabet for
            // letters, digits and space.
            int bit = c * 7, value = text.charAt(c) << (bit % 8);
            pdu[i + bit / 8] |= (byte) value;
            // A shift of 0 or 1 keeps all 7 bits inside one byte. Larger shifts spill the high
            // bits, which the byte cast above dropped, into the next byte. For example, c=2 (bit
            // 14, shift 6) puts 5 bits into byte 2.
            if (bit % 8 > 1) {
                pdu[i + bit / 8 + 1] |= (byte) (value >> 8);
            }
        }
        return pdu;
    }
}
