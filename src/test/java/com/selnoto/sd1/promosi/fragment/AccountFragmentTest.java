/*
 * Opens the account screen inside HomeActivity for member 1001 and exercises profile and password
 * editing against the fake server and the local database. Each action's result is read from the
 * message dialog it shows and then checked on both sides: the stored row and getuserinfo for the
 * email, and authenticate_new for the password. Failure cases check that nothing changed on the
 * server. The test's own requests go through the app's JSONParser as GET requests built from
 * key/value pairs.
 */
package com.selnoto.sd1.promosi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;
import com.selnoto.sd1.promosi.activity.HomeActivity;
import com.selnoto.sd1.promosi.activity.HomeActivityTest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Logs member 1001 in so the account screen has a stored member and token to work with.
        home = HomeActivityTest.startHome("1001", "rahasia1");
        // Every test starts on the account entry, so view() finds the "account" fragment.
        HomeActivityTest.select(home, R.id.nav_account);
    }

    @Test
    public void profileShowsTheMemberAndSavesTheEmailLocallyAndOnTheServer() throws Exception {
        View v = view();
        // The three fields show code, name and email in that order.
        assertEquals(Arrays.asList("1001", "Budi Santoso", "budi@example.com"), Arrays.asList(text(v, R.id.txt_edit_kodemember),
                text(v, R.id.txt_edit_nama), text(v, R.id.txt_edit_email)));
        type(v, R.id.txt_edit_email, "budi.baru@example.co.id");
        v.findViewById(R.id.btn_edit_profile).performClick();
        assertEquals("Data berhasil dirubah!", message());

        // The new email is written to the local member row.
        assertEquals("budi.baru@example.co.id", TestSupport.db().getAllMember().email);
        assertEquals("budi.baru@example.co.id", text(view(), R.id.txt_edit_email));
        // getuserinfo, asked with the stored token, returns the new email, so the update also
        // reached the server.
        JSONObject user = new JSONObject(api("getuserinfo", "token", TestSupport.db().getAllMember().TokenID)).getJSONObject("user");
        assertEquals("Budi Santoso budi.baru@example.co.id", user.getString("name") + " " + user.getString("email"));
    }

    @Test
    public void profileRefusesABadOrEmptyEmailAndTellsTheServerNothing() throws Exception {
        View v = view();
        type(v, R.id.txt_edit_email, "budi@example");
        v.findViewById(R.id.btn_edit_profile).performClick();
        // An address without a dot in the domain part fails the format check.
        assertEquals("Periksa format email anda", message());
        type(v, R.id.txt_edit_email, "");
        v.findViewById(R.id.btn_edit_profile).performClick();
        assertEquals("Email harus diisi!", message());
        String token = TestSupport.db().getAllMember().TokenID;
        // The server still has the old email, so neither refused attempt sent an update.
        assertEquals("budi@example.com", new JSONObject(api("getuserinfo", "token", token)).getJSONObject("user").getString("email"));
    }

    @Test
    public void passwordChangesOnTheServerWithTheRightOldOne() {
        changePassword("rahasia1", "baru1234", "baru1234");
        assertEquals("Data berhasil dirubah!", message());
        // After the change, the new password logs in and the old one is refused.
        assertTrue(logsIn("baru1234"));
        assertFalse(logsIn("rahasia1"));
    }

    @Test
    public void passwordRefusesAWrongOldOneAndBadEntriesWithoutAChange() {
        changePassword("salah123", "baru1234", "baru1234");
        assertEquals("Data gagal diubah!", message());
        changePassword("rahasia1", "", "");
        assertEquals("Kolom harus di isi", message());
        changePassword("rahasia1", "baru1234", "baru4321");
        assertEquals("Konfirmasi password tidak sama", message());
        changePassword("rahasia1", "baru1", "baru1");
        assertEquals("Panjang password minimal 6 karakter.", message());
        // After four refused attempts, the original password still works.
        assertTrue(logsIn("rahasia1"));
    }

    @Test
    public void aNonJsonAnswerOfTheUpdateShowsNeitherACrashNorAnEarlierSuccess() {
        // Only the next updatemember reply is a 500 with an HTML page, so the client gets a body
        // it cannot parse as JSON.
        TestSupport.API.answerNext("updatemember", 500, "<html>Internal Server Error</html>");
        view().findViewById(R.id.btn_edit_profile).performClick();
        // The progress dialog closes with no message after it: no crash and no earlier success
        // text shown again.
        noMessage();
        // checkHash accepts the old password; the update then fails.
        TestSupport.API.answerNext("updatemember", 500, "<html>Internal Server Error</html>");
        changePassword("rahasia1", "baru1234", "baru1234");
        noMessage();
        // The failed update left the password unchanged.
        assertTrue(logsIn("rahasia1"));
    }

    @Test
    public void aNetworkChangeAfterLeavingTheScreenReachesItNoMore() {
        view();
        HomeActivityTest.select(home, R.id.nav_home);
        HomeActivityTest.shown(home, "home");
        // No assertion follows: the test passes as long as delivering a connectivity broadcast
        // after leaving the screen throws nothing.
        new ConnectivityReceiver().onReceive(home, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private View view() {
        // Looks the fragment up again on each call, so checks made after an action see its current
        // view.
        return HomeActivityTest.shown(home, "account").getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    private void changePassword(String old, String password, String confirm) {
        View v = view();
        type(v, R.id.txt_old_password, old);
        type(v, R.id.txt_new_password, password);
        type(v, R.id.txt_confirm_password, confirm);
        v.findViewById(R.id.btn_edit_password).performClick();
    }

    /** Waits for a shown message dialog (not the progress one), dismisses it and gives its message. */
    private static String message() {
        // Requiring isShowing, together with the dismiss below, keeps a later call from picking up
        // a message dialog that was already read.
        assertTrue(TestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        }));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.dismiss();
        return shadowOf(d).getMessage().toString();
    }

    /** Waits for the progress dialog to close and checks that no message dialog followed it. */
    private static void noMessage() {
        // Waits until the latest dialog, here the progress dialog, stops showing.
        assertTrue(TestSupport.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // If a message dialog had followed, it would be the latest one, so finding the
        // ProgressDialog last shows that no message appeared.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    private static boolean logsIn(String password) {
        // A refused login answers with "false" in quotes; any other reply counts as accepted.
        return !api("authenticate_new", "kodemember", "1001", "password", password).contains("\"false\"");
    }

    private static String api(String path, String... kv) {
        List<NameValuePair> p = new ArrayList<>();
        // Arguments come in key/value pairs, so api("getuserinfo", "token", t) sends the single
        // parameter token=t. An odd count would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        }
        return new JSONParser().makeHttpRequest(TestSupport.API.baseUrl() + "/" + path, "GET", p);
    }
}
