/*
 * Tests the OTP entry screen as ForgotPassword leaves it for member 1001. An OTP is requested from
 * the fake server, a code-only member row is stored, and the screen is started with info
 * "reset_password". The tests read the issued code straight from the server, type it or a replaced
 * one, and check which activity follows or which answer dialog appears. The resend button is also
 * covered, including a reply that lacks the usual fields.
 */
package com.selnoto.sd1.promosi.activity;

import static com.selnoto.sd1.promosi.TestSupport.API;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Verifikasi_OtpTest {

    @Before
    public void seed() {
        // Clears OTPs issued by earlier tests, so lastOtp returns only codes from this test.
        API.reset();
    }

    @Test
    public void issuedOtpOpensResetPasswordWithOtpInfoAndMember() throws Exception {
        Verifikasi_Otp screen = startAfterForgotPassword("1001");
        String otp = API.lastOtp("1001");
        assertNotNull(otp);

        ((EditText) screen.findViewById(R.id.input_otp1)).setText(otp);
        // The whole code goes into input_otp1.
        screen.findViewById(R.id.btn_verifikasi_otp).performClick();
        Intent next = TestSupport.nextStarted(screen);
        assertNotNull(next);
        assertEquals(ResetPassword.class.getName(), next.getComponent().getClassName());
        assertEquals(otp, next.getStringExtra("otp"));
        assertEquals("reset_password", next.getStringExtra("info"));
        assertEquals("1001", next.getStringExtra("kodemember"));
        // The OTP screen finishes itself after opening ResetPassword, so going back does not
        // return to it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resendIssuesNewOtpAndTheReplacedOneIsRefused() throws Exception {
        Verifikasi_Otp screen = startAfterForgotPassword("1001");
        String first = API.lastOtp("1001");

        screen.findViewById(R.id.btn_resend_otp).performClick();
        AlertDialog sent = answer();
        assertTrue(shadowOf(sent).getMessage().toString().contains("Kode OTP telah dikirim"));
        // Resending replaces the member's OTP on the server with a different code.
        assertNotEquals(first, API.lastOtp("1001"));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((EditText) screen.findViewById(R.id.input_otp1)).setText(first);
        // The first code, now replaced, is refused with the expired-or-wrong message, and nothing
        // opens.
        screen.findViewById(R.id.btn_verifikasi_otp).performClick();
        assertEquals("OTP yang anda masukkan salah atau sudah kadaluarsa!",
                shadowOf(answer()).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void resendReplyLackingFieldsClosesOnOk() throws Exception {
        Verifikasi_Otp screen = startAfterForgotPassword("1001");
        // Only the next sms_bulk_beta reply becomes a 200 with an empty JSON object, so it has
        // none of the fields a normal reply carries.
        API.answerNext("sms_bulk_beta", 200, "{}");

        screen.findViewById(R.id.btn_resend_otp).performClick();
        AlertDialog reply = answer();
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping OK closes the reply dialog, and the screen neither crashes nor moves on.
        assertTrue(TestSupport.waitFor(() -> !reply.isShowing()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * The state ForgotPassword leaves for a registered member: an OTP requested from sms_bulk_beta
     * as it requests it (JSON body), the member's code-only row stored, and its extras.
     */
    private static Verifikasi_Otp startAfterForgotPassword(String kodemember) throws Exception {
        // Sends a JSON body the way ForgotPassword sends it.
        HttpURLConnection c = (HttpURLConnection) new URL(API.baseUrl() + "/sms_bulk_beta").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"kodemember\":\"" + kodemember + "\",\"tipe_proses\":\"reset_password\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; a status other than 200 fails the setup
        // here.
        assertEquals(200, c.getResponseCode());
        c.disconnect();

        DBManipulate db = TestSupport.db();
        // Stores a row with only the member code and "N", which is what ForgotPassword leaves
        // behind.
        db.insertMember(null, "N", null, kodemember, null, null, null, null);
        db.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Verifikasi_Otp.class)
                .putExtra("info", "reset_password").putExtra("kodemember", kodemember);
        return TestSupport.start(Verifikasi_Otp.class, intent);
    }

    /** The dialog that shows the server's answer (not the progress dialog). */
    private static AlertDialog answer() {
        // Skips the ProgressDialog shown during a request, which is itself an AlertDialog, and
        // waits for the answer dialog.
        TestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
