/*
 * Drives the newer login screen, started from the intent that TestSupport.launch reports. logIn is
 * the shared path: it types both fields, clicks login and polls until either an activity start or
 * a non-progress alert appears, returning the intent or null. A good login stores the member with
 * flag Y and opens HomeActivity, which then writes branch notification ids into
 * Splashscreen.prefs. A wrong password sets dialog and field errors and stores nothing. An
 * unverified account is stored with flag N and sent to Verifikasi_Otp with the register info.
 */
package com.selnoto.sd1.promosi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivitiyNewDesignTest {

    private LoginActivitiyNewDesign login;
    private EditText code, password;

    @Before
    public void setUp() {
        TestSupport.API.reset();
        // myIndex is a static field, and statics survive between tests in one JVM, so it is set
        // back to 0 before every start.
        HomeActivity.myIndex = 0;
        login = TestSupport.start(LoginActivitiyNewDesign.class, TestSupport.launch());
        code = (EditText) login.findViewById(R.id.input_kodemember);
        password = (EditText) login.findViewById(R.id.input_password);
    }

    @Test
    public void goodCodeAndPasswordStoreMemberAndOpenHome() {
        Intent next = logIn("1001", "rahasia1");

        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        DBManipulate db = TestSupport.db();
        assertEquals("1", db.getCount().jumlah);
        DBManipulate.Member m = db.getAllMember();
        assertEquals("1001", m.kodemember);
        assertEquals("rahasia1", m.password);
        assertEquals("Budi Santoso", m.nama);
        assertEquals("01", m.cabang);
        assertEquals("1", m.member_id);
        // Only the token's presence is checked, since its value comes from the server.
        assertNotNull(m.TokenID);
        assertEquals("Y", db.getAllMember2().flag);
        db.close();
        // the home screen opens on the stored member and takes its first answers (the notification ids of its branch)
        TestSupport.start(HomeActivity.class, next);
        // Splashscreen.prefs is read through its static field. The poll ends once the key "1" has
        // been written.
        assertTrue(TestSupport.waitFor(() -> Splashscreen.prefs.contains("1")));
    }

    @Test
    public void refusedLoginShowsFieldErrors() {
        login.findViewById(R.id.btn_login).performClick();
        // The empty-field click goes outside logIn, whose wait would never end without an alert.
        // Idling the main looper runs posted work before the errors are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kode member tidak boleh kosong.", String.valueOf(code.getError()));
        assertEquals("Password tidak boleh kosong.", String.valueOf(password.getError()));
        assertNull("no request, no progress dialog", ShadowAlertDialog.getLatestAlertDialog());

        // A refused login starts no activity, so logIn returns null. The dialog, both field errors
        // and the empty table are checked afterwards.
        assertNull(logIn("1001", "salah1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kode member atau password anda salah", String.valueOf(shadowOf(dialog).getMessage()));
        assertEquals("Kode member anda salah.", String.valueOf(code.getError()));
        assertEquals("Password anda salah.", String.valueOf(password.getError()));
        assertEquals("0", TestSupport.db().getCount().jumlah);
    }

    @Test
    public void unverifiedAccountIsStoredAndSentToOtp() {
        // null here means the wait ended on the alert. The row is already stored before the OK
        // click that leads to OTP.
        assertNull(logIn("1002", "081234560003"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Akun anda belum diverifikasi.", String.valueOf(shadowOf(dialog).getMessage()));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = TestSupport.nextStarted(login);

        assertEquals(Verifikasi_Otp.class.getName(), next.getComponent().getClassName());
        assertEquals("register", next.getStringExtra("info"));
        assertEquals("1002", next.getStringExtra("kodemember"));
        DBManipulate db = TestSupport.db();
        assertEquals("1002", db.getAllMember().kodemember);
        assertNotNull(db.getAllMember().TokenID);
        assertEquals("N", db.getAllMember2().flag);
        db.close();
    }

    /** Types code and password, clicks login and waits for the next screen or a dialog other than the progress one. */
    private Intent logIn(String kode, String pwd) {
        code.setText(kode);
        password.setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        // A one-element array lets the lambda hand the intent out, since captured locals must be
        // effectively final.
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> {
            // Robolectric removes the intent it returns from its queue, so it is kept on every
            // poll. A later call would return null.
            next[0] = shadowOf(login).getNextStartedActivity();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return next[0] != null || d != null && !(d instanceof android.app.ProgressDialog);
        });
        return next[0];
    }
}
