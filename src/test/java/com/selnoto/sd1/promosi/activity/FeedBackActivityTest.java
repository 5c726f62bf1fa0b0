package com.selnoto.sd1.promosi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {


    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void memberWithABranchAsksForAMessageThenSendsItWithThatBranch() {
        FeedBackActivity feedback = open(HomeActivityTest.startHome("1001", "rahasia1"));
        // This member has branch "01" stored, so the picker is disabled and that branch is sent.
        assertFalse(feedback.findViewById(R.id.spinner).isEnabled());
        feedback.findViewById(R.id.submit_button).performClick();
        assertEquals("Silahkan isi saran", said());
        assertNull(TestSupport.API.lastComplaint("1001"));

        send(feedback, "Tolong tambah kasir di akhir pekan.");
        AlertDialog thanks = message();
        // Title and message are joined so that one comparison checks both. The message is trimmed
        // because the dialog text may carry surrounding whitespace.
        assertEquals("Terkirim: Terimakasih atas saran anda!", shadowOf(thanks).getTitle() + ": " + shadowOf(thanks).getMessage().toString().trim());
        assertEquals(Arrays.asList("budi@example.com", "Tolong tambah kasir di akhir pekan.", "01"),
                TestSupport.API.lastComplaint("1001"));
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK button of the thanks dialog closes the feedback screen.
        assertTrue(TestSupport.waitFor(feedback::isFinishing));
    }

    @Test
    public void memberWithoutABranchPicksOneAndItsCodeIsSent() {
        DBManipulate.Member m = HomeActivityTest.storeMember("2001", "rahasia2");
        DBManipulate db = TestSupport.db();
        db.deleteMember();
        // Re-inserting the stored member with an empty branch leaves it without one. deleteMember
        // first, so that the new row is the only one the screen reads.
        db.insertMember(m.nama, "Y", m.email, m.kodemember, m.password, "", m.TokenID, m.member_id);
        FeedBackActivity feedback = open(HomeActivityTest.startHome());
        Spinner spinner = (Spinner) feedback.findViewById(R.id.spinner);
        assertTrue(spinner.isEnabled());
        feedback.findViewById(R.id.submit_button).performClick();
        assertEquals("Silahkan pilih cabang", said());

        // Position 14 in the branch list is Surabaya, whose code "03" is the one expected in the
        // stored complaint below.
        spinner.setSelection(14); // Surabaya
        // A condition that is always true makes waitFor idle the main looper once, which runs the
        // selection callback before sending.
        TestSupport.waitFor(() -> true);
        send(feedback, "Parkir penuh.");
        // Dismisses the thanks dialog so that it does not linger for later dialog checks.
        said();
        assertEquals(Arrays.asList("sari@example.com", "Parkir penuh.", "03"), TestSupport.API.lastComplaint("2001"));
    }

    @Test
    public void aFailedSendShowsNoThanksAndTheFormComesBackWithTheConnection() {
        FeedBackActivity feedback = open(HomeActivityTest.startHome("1001", "rahasia1"));
        // The next contact request gets a reply with success "0"; the one after gets an HTML error
        // page with status 500. Both must end in the same failure message and no thanks dialog.
        TestSupport.API.answerNext("contact", 200, "{\"success\": \"0\", \"message\": \"Saran tidak tersimpan.\"}");
        send(feedback, "Parkir penuh.");
        assertEquals("Saran gagal dikirim, silahkan coba lagi!", said());
        TestSupport.API.answerNext("contact", 500, "<html><body>Internal Server Error</body></html>");
        send(feedback, "Parkir penuh.");
        assertEquals("Saran gagal dikirim, silahkan coba lagi!", said());

        View form = feedback.findViewById(R.id.layout_feedback);
        // Losing the connection hides the form with INVISIBLE, and getting it back shows it again.
        // The listener is called directly, with no broadcast.
        feedback.onNetworkConnectionChanged(false);
        assertEquals(View.INVISIBLE, form.getVisibility());
        feedback.onNetworkConnectionChanged(true);
        assertEquals(View.VISIBLE, form.getVisibility());
    }

    private static FeedBackActivity open(HomeActivity home) {
        // Picks the feedback entry in the home drawer. The started intent is checked and then used
        // to open the screen, so that it gets the same extras a user's tap would give it.
        HomeActivityTest.select(home, R.id.nav_feedback);
        Intent next = TestSupport.nextStarted(home);
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        return TestSupport.start(FeedBackActivity.class, next);
    }

    private static void send(FeedBackActivity feedback, String text) {
        ((EditText) feedback.findViewById(R.id.editText)).setText(text);
        feedback.findViewById(R.id.submit_button).performClick();
    }

    /** Dismisses the shown message dialog and gives its text. */
    private static String said() {
        AlertDialog d = message();
        // The dialog is dismissed first so that the next message() call cannot find it still
        // showing. Its text stays readable through the shadow after that.
        d.dismiss();
        return shadowOf(d).getMessage().toString().trim();
    }

    /** Waits for a shown dialog that is not the progress one. */
    private static AlertDialog message() {
        assertTrue(TestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is a subclass of AlertDialog, so the progress dialog shown while
            // sending would otherwise count as the awaited message.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        }));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
