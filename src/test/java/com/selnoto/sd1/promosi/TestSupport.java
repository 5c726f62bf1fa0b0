package com.selnoto.sd1.promosi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnoto.sd1.promosi.activity.HomeActivity;
import com.selnoto.sd1.promosi.activity.Splashscreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;

/** Starts the API stand-in once and points the app at it; waits for the app's background work. */
public final class TestSupport {
    public static final ApiServer API;

    static {
        try {
            // Port 0 lets the system choose a free port; baseUrl reports the one taken.
            API = ApiServer.start(0);
        } catch (Exception e) {
            // A static initializer can only throw unchecked exceptions, so a start failure stops
            // this class from loading.
            throw new RuntimeException(e);
        }
        // Set once when the class loads; reset sets only the MyPoin address.
        System.setProperty("promosi.api.url", API.baseUrl());
    }

    /** Before each test: the stand-in's seed state, MyPoin on this machine too, the drawer at home. */
    public static void reset() {
        API.reset();
        System.setProperty("promosi.mypoin.url", API.baseUrl());
        // myIndex is static and outlives each test, so it is set back to 0 here.
        HomeActivity.myIndex = 0;
    }

    private TestSupport() {
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static boolean waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs queued main-thread work, such as a finished task's onPostExecute, before
                // each check.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                // A 20 ms pause lets background threads progress; about 500 checks fit in the 10
                // s.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    /** The next activity that the given one started, waiting for it. */
    public static Intent nextStarted(final Activity activity) {
        // A one-element array, so the anonymous class can hand its result out.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = shadowOf(activity).getNextStartedActivity();
                return found[0] != null;
            }
        });
        // null when nothing was started within 10 s.
        return found[0];
    }

    /** The texts of the shown TextViews (EditTexts give their hint when empty). */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // The hint is used only when the text is empty; an empty or null hint adds nothing.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Starts the app where a user does (Splashscreen) and returns the intent of the screen it leads to. */
    public static Intent launch() {
        return nextStarted(start(Splashscreen.class, new Intent()));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, resume and makes the activity visible, so its views are laid
        // out on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static DBManipulate db() {
        // The caller opens nothing more but must close the returned database.
        DBManipulate db = new DBManipulate(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }
}
