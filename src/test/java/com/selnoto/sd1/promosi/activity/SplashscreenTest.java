package com.selnoto.sd1.promosi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

    @Test
    public void freshInstallLeadsToLoginScreenWithItsFields() {
        Splashscreen splash = TestSupport.start(Splashscreen.class, new Intent());
        Intent next = TestSupport.nextStarted(splash);
        assertNotNull(next);
        assertEquals(LoginActivitiyNewDesign.class.getName(), next.getComponent().getClassName());

        LoginActivitiyNewDesign login = TestSupport.start(LoginActivitiyNewDesign.class, next);
        EditText code = (EditText) login.findViewById(R.id.input_kodemember);
        EditText password = (EditText) login.findViewById(R.id.input_password);
        assertTrue(code.isShown() && password.isShown());
    }
}
