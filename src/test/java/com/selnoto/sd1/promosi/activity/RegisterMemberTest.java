/*
 * Robolectric tests of member registration: each test types a member code and phone number, clicks
 * register and reads the answering alert dialog, skipping the progress dialog shown during the
 * request. A new card is stored locally with flag "N", and OK on the success dialog sends an OTP
 * and then starts the verification screen with info "register"; an already registered but
 * unverified member goes straight to that screen. Empty fields fail before any request, a refusal
 * from the server stores nothing, and replies that lack fields must still close the progress
 * dialog.
 */
package com.selnoto.sd1.promosi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterMemberTest {

    /**
     * Created fresh in setUp for each test, together with the two inputs it reads.
     */
    private RegisterMember register;
    private EditText code, phone;

    @Before
    public void setUp() {
        TestSupport.API.reset();
        register = TestSupport.start(RegisterMember.class, new Intent());
        code = (EditText) register.findViewById(R.id.input_kodemember);
        phone = (EditText) register.findViewById(R.id.input_nohp);
    }

    @Test
    public void newCardIsStoredAndGetsOtp() {
        AlertDialog registered = submit("1003", "081234560004", "Pendaftaran telah berhasil dilakukan.");
        DBManipulate db = TestSupport.db();
        DBManipulate.Member m = db.getAllMember();
        assertEquals("1003", m.kodemember);
        assertEquals("Dewi Lestari", m.nama);
        // The phone number is what this code stores in the member's password field.
        assertEquals("081234560004", m.password);
        assertNotNull(m.TokenID);
        // The second stored record's flag is "N" right after registration.
        assertEquals("N", db.getAllMember2().flag);
        db.close();

        AlertDialog otpSent = clickOkThenDialog(registered, "Kode OTP telah dikirim");
        // The API records the OTP it sent, so a non-null value shows the send happened for this
        // code.
        assertNotNull(TestSupport.API.lastOtp("1003"));
        otpSent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The verification screen starts only after the OTP dialog is confirmed.
        assertOtpScreenFor("1003", TestSupport.nextStarted(register));
    }

    @Test
    public void registeredUnverifiedMemberGoesToOtp() {
        AlertDialog dialog = submit("1002", "081234560003", "User sudah terdaftar dan belum terverifikasi.");
        assertEquals("1002", TestSupport.db().getAllMember().kodemember);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOtpScreenFor("1002", TestSupport.nextStarted(register));
    }

    @Test
    public void refusedRegistrationShowsErrorsOrServerMessage() {
        register.findViewById(R.id.btn_register).performClick();
        // Idling the main looper lets any posted work from the click finish before the errors are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kode member wajib diisi!", String.valueOf(code.getError()));
        assertEquals("No Handphone wajib diisi!", String.valueOf(phone.getError()));
        // No dialog at all proves that validation stopped the click before a request began.
        assertNull("no request, no progress dialog", ShadowAlertDialog.getLatestAlertDialog());

        submit("1001", "081234560001", "Kode member 1001 sudah terdaftar. Silahkan login.");
        // A refusal from the server leaves the local member count at "0" and starts no screen.
        assertEquals("0", TestSupport.db().getCount().jumlah);
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void repliesLackingFieldsCloseTheProgressDialog() {
        // Each answerNext primes an empty JSON reply for one endpoint; the steps walk through
        // registration, authentication, user info and the SMS send.
        TestSupport.API.answerNext("registermember_new", 200, "{}");
        code.setText("1003");
        phone.setText("081234560004");
        register.findViewById(R.id.btn_register).performClick();
        // Only the progress dialog's closing is awaited here, since this step checks no message.
        assertTrue(TestSupport.waitFor(() -> !register.pDialog.isShowing()));

        TestSupport.API.answerNext("authenticate_new", 200, "{}");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(TestSupport.waitFor(() -> !register.pDialog.isShowing()));

        TestSupport.API.answerNext("getuserinfo_new", 200, "{}");
        // An empty user-info reply yields a failure message and must hide the progress dialog too.
        submit("1003", "081234560004", "Gagal mendapatkan detail member.");
        assertFalse(register.pDialog.isShowing());

        AlertDialog registered = submit("2002", "081234560005", "Pendaftaran telah berhasil dilakukan.");
        TestSupport.API.answerNext("sms_bulk_beta", 200, "{}");
        // The SMS reply is empty, so the OTP step's answer dialog is closed with OK and no
        // verification screen starts.
        registered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != registered
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> !reply.isShowing()));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /** Types code and phone, clicks register and returns the dialog that answers, checking its message. */
    private AlertDialog submit(String kode, String hp, String message) {
        code.setText(kode);
        phone.setText(hp);
        register.findViewById(R.id.btn_register).performClick();
        return dialogSaying(message);
    }

    private AlertDialog clickOkThenDialog(AlertDialog dialog, String message) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialogSaying(message);
    }

    private static AlertDialog dialogSaying(final String part) {
        // Waits for the first non-progress dialog; a null latest dialog means none has appeared
        // yet.
        TestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog);
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into "null", so the assertion fails with that text
        // instead of throwing.
        String shown = String.valueOf(shadowOf(d).getMessage());
        assertTrue(shown, shown.contains(part));
        return d;
    }

    private static void assertOtpScreenFor(String kode, Intent next) {
        assertNotNull(next);
        assertEquals(Verifikasi_Otp.class.getName(), next.getComponent().getClassName());
        assertEquals("register", next.getStringExtra("info"));
        assertEquals(kode, next.getStringExtra("kodemember"));
    }
}
