/*
 * Drives the ResetPassword screen through the same server calls that come before it in the app. An
 * OTP is requested from sms_bulk_beta and confirmed at check_otp, then the screen is started with
 * the otp, info and kodemember extras. Each test saves passwords through the screen and checks the
 * dialog it shows, the activity it opens next, the local member row, and whether authenticate_new
 * accepts the new or the old password. The fake server is reset before each test, so OTPs and
 * passwords set in one test do not reach the next.
 */
package com.selnoto.sd1.promosi.activity;

import static com.selnoto.sd1.promosi.TestSupport.API;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Before
    public void seed() {
        // Later assertions depend on the server's starting accounts: after a failed save, member
        // 1001 must still log in with rahasia1 and not with the new password.
        API.reset();
    }

    @Test
    public void resetSetsPasswordTheServerAcceptsClearsMemberAndGoesToLogin() throws Exception {
        DBManipulate db = TestSupport.db(); // the row ForgotPassword leaves
        // This is the eight-argument insert with "N" in the place where a verified login stores
        // "Y", and only the code 1001 filled in.
        db.insertMember(null, "N", null, "1001", null, null, null, null);
        db.close();
        ResetPassword screen = startAfterVerifiedOtp("1001", "reset_password");

        // Both entries match and have six characters, so the length and confirmation checks pass
        // and the save is sent to the server.
        AlertDialog done = save(screen, "baru123", "baru123");
        assertEquals("Password anda berhasil diubah. Silahkan lakukan login!", shadowOf(done).getMessage().toString());
        // Only tapping OK moves on, so the next started activity is read after the click.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = TestSupport.nextStarted(screen);
        assertEquals(LoginActivitiyNewDesign.class.getName(), next.getComponent().getClassName());
        db = TestSupport.db();
        // A count of "0" shows that the reset path deletes the stored member row, so the user must
        // log in again.
        assertEquals("0", db.getCount().jumlah);
        db.close();
        // The new password now yields a token and the old rahasia1 is refused, which proves the
        // change happened on the server and not only on screen.
        assertNotEquals("false", token("1001", "baru123"));
        assertEquals("false", token("1001", "rahasia1"));
    }

    @Test
    public void registerVerifiesStoredMemberAndGoesHome() throws Exception {
        // the row RegisterMember leaves for the unverified member 1002 (password = its phone)
        DBManipulate db = TestSupport.db();
        // This seven-argument insert stores a token the server issued for the phone number used as
        // the password.
        db.insertMember("Andi Pratama", "andi@example.com", "1002", "081234560003", "01",
                token("1002", "081234560003"), "1");
        db.close();
        ResetPassword screen = startAfterVerifiedOtp("1002", "register");

        AlertDialog done = save(screen, "andi1234", "andi1234");
        assertEquals("Password anda berhasil disimpan dan akun anda terverifikasi.",
                shadowOf(done).getMessage().toString());
        db = TestSupport.db();
        // The register path marks the stored member with FLAG_VERIFIED. The flag is checked before
        // OK is tapped, so it is already set when the dialog appears.
        assertEquals(DBManipulate.FLAG_VERIFIED, db.getAllMember2().flag);
        db.close();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = TestSupport.nextStarted(screen);
        // Unlike the reset path, registration ends at HomeActivity rather than the login screen.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals("false", token("1002", "andi1234"));
    }

    @Test
    public void shortOrMismatchedPasswordsShowErrorsAndSendNothing() throws Exception {
        ResetPassword screen = startAfterVerifiedOtp("1001", "reset_password");
        EditText password = screen.findViewById(R.id.input_password);
        EditText repassword = screen.findViewById(R.id.input_repassword);

        // Five characters is one short of the minimum, so both fields get the length error.
        password.setText("abc12");
        repassword.setText("abc12");
        screen.findViewById(R.id.btn_simpan_password).performClick();
        assertEquals("Minimum karakter 6 digit!", String.valueOf(password.getError()));
        assertEquals("Minimum karakter 6 digit!", String.valueOf(repassword.getError()));
        // No dialog was created at all, which means the length check stops before the progress
        // dialog and before any request.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no "Menyimpan password" progress

        // Both entries now have six characters but differ in the last digit, so only the mismatch
        // check can fail.
        repassword.setText("abc124");
        password.setText("abc123");
        screen.findViewById(R.id.btn_simpan_password).performClick();
        assertEquals("Password dan konfirmasi tidak sama!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The mismatch alert is the only dialog shown during the test, so no progress dialog
        // followed it and nothing was sent.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void refusedSaveSaysSoAndStays() throws Exception {
        ResetPassword screen = startAfterVerifiedOtp("1001", "reset_password");
        // the member asked for another OTP meanwhile, which replaces this one
        request("POST", "/sms_bulk_beta", "{\"kodemember\":\"1001\",\"tipe_proses\":\"reset_password\"}");

        // The screen still carries the first OTP, which the second request replaced, so the server
        // refuses the save.
        AlertDialog refused = save(screen, "baru123", "baru123");
        assertEquals("Password gagal disimpan!", String.valueOf(shadowOf(refused).getMessage()));
        // Nothing is started after the refusal, so the user stays on the screen and can try again.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("false", token("1001", "baru123"));
    }

    /**
     * Asks sms_bulk_beta for an OTP as the app does, passes it to check_otp as Verifikasi_Otp
     * does, and starts this screen with the extras Verifikasi_Otp gives it.
     */
    private static ResetPassword startAfterVerifiedOtp(String kodemember, String info) throws Exception {
        // The tipe_proses sent here is the same info value the screen receives, so the OTP is
        // issued for the process the screen will run.
        request("POST", "/sms_bulk_beta", "{\"kodemember\":\"" + kodemember + "\",\"tipe_proses\":\"" + info + "\"}");
        // The code is read from the fake server instead of from an SMS.
        String otp = API.lastOtp(kodemember);
        // A failed check makes the test fail here, at setup, rather than later at the save.
        assertEquals("true", request("GET", "/check_otp?kode_otp=" + otp, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPassword.class)
                .putExtra("otp", otp).putExtra("info", info).putExtra("kodemember", kodemember);
        return TestSupport.start(ResetPassword.class, intent);
    }

    /** Types both passwords, saves and waits for the server's answer dialog. */
    private static AlertDialog save(ResetPassword screen, String password, String repassword) {
        ((EditText) screen.findViewById(R.id.input_password)).setText(password);
        ((EditText) screen.findViewById(R.id.input_repassword)).setText(repassword);
        // The click starts a save that first shows a ProgressDialog. Because ProgressDialog is
        // itself an AlertDialog, the wait skips it and stops only at the dialog with the server's
        // answer.
        screen.findViewById(R.id.btn_simpan_password).performClick();
        TestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The token authenticate_new answers for the code and password ("false" when refused). */
    private static String token(String kodemember, String password) throws Exception {
        // A refused login still returns JSON, with "false" in the token field, so callers compare
        // against that string.
        return new JSONObject(request("GET", "/authenticate_new?kodemember=" + kodemember + "&password=" + password, null))
                .getString("token");
    }

    /**
     * Sends a request to the fake API and returns the whole response body as text. A body is
     * written only when one is given.
     */
    private static String request(String method, String path, String jsonBody) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (jsonBody != null) {
            // setDoOutput must be called before getOutputStream, and it is what allows a request
            // body to be written.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The \A delimiter matches only the start of input, so the Scanner returns the whole
        // stream as one token; an empty body returns "". For an HTTP error status, getInputStream
        // throws an IOException, so a failed request fails the test.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
