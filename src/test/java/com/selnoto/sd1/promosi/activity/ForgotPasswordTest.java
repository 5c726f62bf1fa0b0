/*
 * Drives the forgot-password screen under Robolectric against the test server reached through
 * TestSupport's API, whose state is reset before each test. One test seeds a local member row,
 * sends a registered code and checks three things: the OTP answer dialog, the intent to
 * Verifikasi_Otp carrying the reset_password info, and that the local table then holds only that
 * code with flag N. The other test checks that an empty code is refused without any dialog, and
 * that an unregistered code leads to RegisterMember with no OTP recorded. Both tests take the same
 * path through send, which types the code, clicks reset and waits for the server's answer.
 */
package com.selnoto.sd1.promosi.activity;

import static com.selnoto.sd1.promosi.TestSupport.API;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void seed() {
        // Clears what the test server recorded, such as sent OTPs, so lastOtp cannot see a code
        // sent by an earlier test.
        API.reset();
    }

    @Test
    public void registeredMemberGetsOtpAndGoesToVerificationWithOnlyItsRowStored() {
        DBManipulate db = TestSupport.db();
        // The seeded row has code 2001 and flag Y. The later checks find exactly one row, with
        // code 1001 and flag N, which shows the screen replaced this row rather than adding beside
        // it.
        db.insertMember("Sari Wijaya", "Y", "sari@example.com", "2001", "rahasia2", "02", "tok", "2");
        db.close();

        ForgotPassword screen = TestSupport.start(ForgotPassword.class, new Intent());
        AlertDialog answer = send(screen, "1001");
        assertTrue(shadowOf(answer).getMessage().toString().contains("Kode OTP telah dikirim"));
        assertNotNull(API.lastOtp("1001"));
        // Only the OK click on the answer dialog starts the next screen, so nextStarted must come
        // after it.
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = TestSupport.nextStarted(screen);
        assertEquals(Verifikasi_Otp.class.getName(), next.getComponent().getClassName());
        assertEquals("reset_password", next.getStringExtra("info"));
        assertEquals("1001", next.getStringExtra("kodemember"));
        db = TestSupport.db();
        assertEquals("1", db.getCount().jumlah);
        DBManipulate.Member stored = db.getAllMember2();
        assertEquals("1001", stored.kodemember);
        assertEquals("N", stored.flag);
        db.close();
    }

    @Test
    public void unregisteredCodeGoesToRegistrationAndEmptyCodeIsRejected() {
        ForgotPassword screen = TestSupport.start(ForgotPassword.class, new Intent());
        EditText code = screen.findViewById(R.id.input_kodemember);
        screen.findViewById(R.id.btn_reset_password).performClick();
        assertEquals("Kode member tidak boleh kosong!.", String.valueOf(code.getError()));
        // No dialog exists yet at this point, so the later wait in send can only end on the
        // server's answer to 1003.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no "Permintaan OTP" progress: nothing sent

        // 1003 is on the card list but not registered in the app
        send(screen, "1003").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = TestSupport.nextStarted(screen);
        assertEquals(RegisterMember.class.getName(), next.getComponent().getClassName());
        assertNull(API.lastOtp("1003"));
    }

    /** Types the member code, sends it and waits for the server's answer dialog. */
    private static AlertDialog send(ForgotPassword screen, String kodemember) {
        ((EditText) screen.findViewById(R.id.input_kodemember)).setText(kodemember);
        screen.findViewById(R.id.btn_reset_password).performClick();
        // ProgressDialog is a subclass of AlertDialog, so the type test skips the progress dialog
        // and the wait ends only when the answer dialog becomes the latest one.
        TestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
