/*
 * Tests the older LoginActivity across four flows: login, sign-up with OTP and a new password,
 * password reset with OTP, and error pages forced by API.answerNext. type fills fields. answer
 * waits for the server's alert. dialogWith finds the newest showing dialog that holds a given
 * view, which is how the custom OTP and password dialogs are driven. token asks authenticate_new
 * directly, so a changed password is proven to work on the server, not only stored locally.
 */
package com.selnoto.sd1.promosi.activity;

import static com.selnoto.sd1.promosi.TestSupport.API;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;
import com.selnoto.sd1.promosi.function.UserLocalStoreMM;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity screen;

    @Before
    public void start() {
        // Resetting the server first keeps OTPs and queued failure answers from another test out
        // of this one.
        API.reset();
        // Created and started but not resumed: onResume's checkConnection looks up google.com
        // (its answer is only logged), and no test may reach outside this machine.
        screen = Robolectric.buildActivity(LoginActivity.class, new Intent()).create().start().postCreate(null).get();
    }

    @Test
    public void loginStoresMemberAndOpensHome() {
        type(R.id.txt_email, "1001");
        type(R.id.txt_pwd, "rahasia1");
        screen.findViewById(R.id.btn_login).performClick();

        Intent next = TestSupport.nextStarted(screen);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries code, name and token. The token must equal the stored TokenID, tying
        // the extra to the saved row.
        assertEquals("1001", next.getStringExtra("kodemember"));
        assertEquals("Budi Santoso", next.getStringExtra("name"));
        DBManipulate db = TestSupport.db();
        DBManipulate.Member stored = db.getAllMember();
        db.close();
        assertEquals("1001", stored.kodemember);
        assertEquals("1", stored.member_id);
        assertEquals("01", stored.cabang);
        assertEquals(next.getStringExtra("token"), stored.TokenID);
        assertNotNull(new UserLocalStoreMM(screen).getLoggedInUser());
        // The logged-in user is kept in UserLocalStoreMM's preferences, but that file must not
        // hold a password key.
        assertFalse(screen.getSharedPreferences(UserLocalStoreMM.SP_NAME, Context.MODE_PRIVATE).contains("password"));
    }

    @Test
    public void signUpWithOtpAndNewPasswordStoresMemberAndOpensHome() throws Exception {
        screen.findViewById(R.id.txt_sign_up).performClick();
        type(R.id.txt_sign_kode_member, "1003 "); // a trailing space, as a keyboard may leave it
        type(R.id.txt_sign_no_hp, "081234560004");
        screen.findViewById(R.id.btn_signup).performClick();

        // Sign-up answers with two alerts in a row: registration success, then, after OK, the
        // sent-OTP notice.
        AlertDialog registered = answer();
        assertEquals("Pendaftaran anda telah berhasil.", shadowOf(registered).getMessage().toString());
        registered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog sent = answer();
        assertTrue(shadowOf(sent).getMessage().toString().contains("Kode OTP telah dikirim"));
        // The OTP is looked up under 1003, although "1003 " with a trailing space was typed.
        assertNotNull(API.lastOtp("1003"));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The OTP dialog is a plain Dialog, not an AlertDialog, so it is found by its txt_otp
        // view.
        assertTrue(TestSupport.waitFor(() -> dialogWith(R.id.txt_otp) != null));
        Dialog otpDialog = dialogWith(R.id.txt_otp);
        ((TextView) otpDialog.findViewById(R.id.txt_otp)).setText(API.lastOtp("1003"));
        otpDialog.findViewById(R.id.btn_verifikasi_otp).performClick();
        assertTrue(TestSupport.waitFor(() -> dialogWith(R.id.txt_ubah_password) != null));
        Dialog passwordDialog = dialogWith(R.id.txt_ubah_password);
        ((TextView) passwordDialog.findViewById(R.id.txt_ubah_password)).setText("dewi1234");
        ((TextView) passwordDialog.findViewById(R.id.txt_konfir_ubah_password)).setText("dewi1234");
        API.answerNext("getGiftRegister", 500, "<html>Server Error</html>"); // no gift dialog: straight home
        passwordDialog.findViewById(R.id.btn_simpan_password).performClick();

        Intent next = TestSupport.nextStarted(screen);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // member_id "1" and the new password arrive as extras, and the stored row holds the same
        // password.
        assertEquals("1", next.getStringExtra("member_id"));
        assertEquals("dewi1234", next.getStringExtra("password"));
        DBManipulate db = TestSupport.db();
        assertEquals("1003", db.getAllMember().kodemember);
        assertEquals("dewi1234", db.getAllMember().password);
        db.close();
        // token answers "false" when the server refuses, so any other value shows the server
        // accepts dewi1234 for 1003.
        assertNotEquals("false", token("1003", "dewi1234"));
    }

    @Test
    public void errorPagesShowConnectionMessage() {
        // A queued 500 HTML page for registermember_new makes sign-up show the connection message
        // in a custom dialog. Its OK button closes it before the reset flow starts.
        API.answerNext("registermember_new", 500, "<html>Server Error</html>");
        screen.findViewById(R.id.txt_sign_up).performClick();
        type(R.id.txt_sign_kode_member, "1003");
        type(R.id.txt_sign_no_hp, "081234560004");
        screen.findViewById(R.id.btn_signup).performClick();
        assertTrue(TestSupport.waitFor(() -> dialogWith(R.id.message_login) != null));
        assertEquals("Periksa kembali koneksi internet anda!",
                ((TextView) dialogWith(R.id.message_login).findViewById(R.id.message_login)).getText().toString());
        dialogWith(R.id.message_login).findViewById(R.id.btn_ok_gagal_login).performClick();

        // A failed OTP send during reset ends with an alert, and after OK no OTP dialog follows.
        API.answerNext("sms_bulk_beta", 500, "<html>Server Error</html>");
        screen.findViewById(R.id.txt_forgot).performClick();
        type(R.id.txt_email_reset, "1001");
        screen.findViewById(R.id.btn_reset).performClick();
        AlertDialog failed = answer();
        assertEquals("Periksa kembali koneksi internet anda!", String.valueOf(shadowOf(failed).getMessage()));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(dialogWith(R.id.txt_otp));
    }

    @Test
    public void resetWithOtpSetsNewPasswordTheServerAccepts() throws Exception {
        screen.findViewById(R.id.txt_forgot).performClick();
        type(R.id.txt_email_reset, "1001");
        screen.findViewById(R.id.btn_reset).performClick();
        answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.waitFor(() -> dialogWith(R.id.txt_otp) != null);
        Dialog otpDialog = dialogWith(R.id.txt_otp);
        ((TextView) otpDialog.findViewById(R.id.txt_otp)).setText(API.lastOtp("1001"));
        otpDialog.findViewById(R.id.btn_verifikasi_otp).performClick();

        assertTrue(TestSupport.waitFor(() -> dialogWith(R.id.txt_password_baru) != null));
        Dialog passwordDialog = dialogWith(R.id.txt_password_baru);
        ((TextView) passwordDialog.findViewById(R.id.txt_password_baru)).setText("baru+12&3#");
        ((TextView) passwordDialog.findViewById(R.id.txt_password_ulang)).setText("baru+12&3#");
        passwordDialog.findViewById(R.id.btn_simpan_password).performClick();

        // Success is shown as an alert, so answer can wait for it like any server reply.
        assertEquals("Password anda berhasil diubah", shadowOf(answer()).getMessage().toString());
        assertNotEquals("false", token("1001", "baru+12&3#"));
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The newest shown dialog if it holds the view, else null. */
    private static Dialog dialogWith(int viewId) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The isShowing check keeps an earlier, dismissed dialog that happens to hold the view
        // from being returned.
        return d != null && d.isShowing() && d.findViewById(viewId) != null ? d : null;
    }

    /** The alert that shows the server's answer (not a progress dialog). */
    private static AlertDialog answer() {
        TestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The token authenticate_new answers for the code and password ("false" when refused). */
    private static String token(String kodemember, String password) throws Exception {
        URL url = new URL(API.baseUrl() + "/authenticate_new?kodemember=" + kodemember
                + "&password=" + URLEncoder.encode(password, "UTF-8"));
        // The "\\A" delimiter makes next return the whole body, which is then parsed for its token
        // field.
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next()).getString("token");
        }
    }
}
