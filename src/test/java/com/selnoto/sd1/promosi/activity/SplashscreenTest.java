/*
 * Starts Splashscreen with different stored members and server states and checks where the app
 * goes next. An empty database leads to login, a verified member with a valid token leads to home,
 * an unverified member gets an OTP prompt, and an expired session or a major update each get a
 * dialog. Members are stored the way a login stores them, with a real token from authenticate_new,
 * so the splash screen's server check sees a session the server knows. dialogSaying waits for the
 * expected message and confirms nothing was started yet; clickOk then taps OK and returns the
 * activity that follows.
 */
package com.selnoto.sd1.promosi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

    @Before
    public void setUp() {
        // Clears tokens, expiries and update settings left by earlier tests on the shared fake
        // server.
        TestSupport.API.reset();
    }

    @Test
    public void freshInstallLeadsToLoginScreenWithItsFields() {
        // No member row is stored, which is the state of a fresh install.
        Splashscreen splash = TestSupport.start(Splashscreen.class, new Intent());
        Intent next = TestSupport.nextStarted(splash);
        assertNotNull(next);
        assertEquals(LoginActivitiyNewDesign.class.getName(), next.getComponent().getClassName());

        LoginActivitiyNewDesign login = TestSupport.start(LoginActivitiyNewDesign.class, next);
        EditText code = (EditText) login.findViewById(R.id.input_kodemember);
        EditText password = (EditText) login.findViewById(R.id.input_password);
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // both fields are actually on screen.
        assertTrue(code.isShown() && password.isShown());
    }

    @Test
    public void validSessionOfVerifiedMemberLeadsToHome() throws Exception {
        storeVerified("1001", "rahasia1", "Budi Santoso", "budi@example.com", "01", "1");

        Splashscreen splash = TestSupport.start(Splashscreen.class, new Intent());

        assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void unverifiedMemberIsAskedForOtp() throws Exception {
        DBManipulate db = TestSupport.db();
        // The stored token was issued for the phone number used as the password, as registration
        // leaves it, but the member is not yet verified.
        db.insertMember("Andi Pratama", "andi@example.com", "1002", "081234560003", "01",
                token("1002", "081234560003"), "1");
        db.close();

        Splashscreen splash = TestSupport.start(Splashscreen.class, new Intent());

        AlertDialog dialog = dialogSaying(splash, "belum aktif");
        // The prompt names the member's code.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1002"));
        Intent next = clickOk(splash, dialog);
        assertEquals(Verifikasi_Otp.class.getName(), next.getComponent().getClassName());
        // The info extra set to "register" makes the OTP screen run the registration flow for this
        // code.
        assertEquals("register", next.getStringExtra("info"));
        assertEquals("1002", next.getStringExtra("kodemember"));
    }

    @Test
    public void sessionExpiredOnServerSendsToLogin() throws Exception {
        String token = storeVerified("1001", "rahasia1", "Budi Santoso", "budi@example.com", "01", "1");
        // The token stays in the local row, but the server now treats it as expired, so only the
        // splash screen's server check can notice.
        TestSupport.API.expireToken(token);

        Splashscreen splash = TestSupport.start(Splashscreen.class, new Intent());

        Intent next = clickOk(splash, dialogSaying(splash, "Sesi anda telah habis"));
        assertEquals(LoginActivitiyNewDesign.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mayorUpdateShowsStoreDialog() throws Exception {
        storeVerified("2001", "rahasia2", "Sari Wijaya", "sari@example.com", "02", "2");
        // The server now reports an update of kind "Mayor", and the splash screen stops on a store
        // dialog instead of moving on.
        TestSupport.API.setUpdate("1.0.21", "Mayor");

        Splashscreen splash = TestSupport.start(Splashscreen.class, new Intent());

        Intent next = clickOk(splash, dialogSaying(splash, "Playstore"));
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // OK opens a VIEW intent for the app's Play Store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.selnoto.sd1.promosi", next.getDataString());
    }

    /** Stores the member as a successful login does and returns its token. */
    private static String storeVerified(String kode, String password, String nama, String email, String cabang,
                                        String memberId) throws Exception {
        String token = token(kode, password);
        DBManipulate db = TestSupport.db();
        // deleteMember runs before the insert, so the row read at start-up belongs to this member.
        db.deleteMember();
        // "Y" in the second place marks the member as verified, where the code-only rows elsewhere
        // pass "N".
        db.insertMember(nama, "Y", email, kode, password, cabang, token, memberId);
        db.close();
        return token;
    }

    private static String token(String kode, String password) throws Exception {
        URL url = new URL(TestSupport.API.baseUrl() + "/authenticate_new?kodemember=" + kode + "&password=" + password);
        try (InputStream in = url.openStream()) {
            // next() throws NoSuchElementException if the body is empty, which fails the test.
            String body = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return new JSONObject(body).getString("token");
        }
    }

    private static AlertDialog dialogSaying(Splashscreen splash, final String part) {
        TestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing message into "null" instead of throwing, so dialogs
            // without text are simply skipped.
            return d != null && String.valueOf(shadowOf(d).getMessage()).contains(part);
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog saying " + part, dialog);
        // The wait's result is not checked, so the message is checked again here. It is passed as
        // the assertion text, so a failure shows what the dialog actually said.
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()), String.valueOf(shadowOf(dialog).getMessage()).contains(part));
        // While the dialog is open the splash screen must not have moved on.
        assertTrue(shadowOf(splash).getNextStartedActivity() == null);
        return dialog;
    }

    private static Intent clickOk(Splashscreen splash, AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the next started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = TestSupport.nextStarted(splash);
        assertNotNull(next);
        return next;
    }
}
