package com.selnoto.sd1.promosi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selnoto.sd1.promosi.activity.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * README's start command: starts the API stand-in, then the launcher activity as a user does,
 * follows it to the screen it reaches, prints that screen's visible texts and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in: " + TestSupport.API.baseUrl());
        Activity splash = TestSupport.start(Splashscreen.class, new Intent());
        Intent next = TestSupport.nextStarted(splash);
        // When the splash starts nothing within the wait, the splash itself is the screen
        // reported.
        Activity screen = next == null ? splash
                : TestSupport.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : TestSupport.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        // The root has a size only after setup has laid it out; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
    }
}
