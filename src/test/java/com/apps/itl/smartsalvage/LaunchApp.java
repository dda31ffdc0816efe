/*
 * Runs the app the way Android launches it and reports what appears. It starts the SOAP service
 * and points ServiceUrl at it. It then builds the launcher activity and polls until that activity
 * starts another one, builds that screen from its intent, prints every visible non-empty text in
 * its view tree, and saves a PNG of the decor view. printTexts walks the tree recursively. The
 * service is started first because the launcher's start-up already talks to it.
 */
package com.apps.itl.smartsalvage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.itl.smartsalvage.services.ServiceUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import soapservice.SoapServiceStub;

/**
 * Starts the app as Android does, under Robolectric (its host here): the SOAP service stand-in on
 * 127.0.0.1 (port: -Dsoapservice.port, 0 = any free port), then the launcher activity, whose
 * start-up runs until it opens the next screen. Prints that screen and saves it as
 * target/screen.png. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Integer.getInteger yields 0 when the property is unset, which lets the service pick a
        // free port.
        SoapServiceStub service = SoapServiceStub.start(Integer.getInteger("soapservice.port", 0));
        // Must be set before the launcher is built, since its start-up calls the service at once.
        ServiceUrl.url = service.url();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        Intent next = null;
        // Each pass runs the main looper's queued work, checks for a started screen, then sleeps
        // so that background threads can progress; the loop gives up after 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        if (next == null) {
            throw new AssertionError("the launcher opened no screen");
        }
        // The intent only names the class, so it is loaded by name and built with that same
        // intent, keeping its extras.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Title: " + screen.getTitle());
        printTexts(root);
        // The decor view has been laid out by setup, so its width and height size the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
        service.stop();
    }

    private static void printTexts(View view) {
        // A GONE or INVISIBLE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out so that only shown words are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
