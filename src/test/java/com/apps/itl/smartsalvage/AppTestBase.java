package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.itl.smartsalvage.DatabaseObjects.CurrentUsers;
import com.apps.itl.smartsalvage.services.ServiceUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import soapservice.SoapServiceStub;

/**
 * Runs the app under Robolectric against the SOAP service stand-in, started on 127.0.0.1 for each
 * test with its seed state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The seed's verified bidder: id 101, mobile +255712345678. */
    static final String USER_ID = "101", PHONE = "712345678", PASSWORD = "Salvage@123";

    protected SoapServiceStub service;

    @Before
    public void startService() throws Exception {
        service = SoapServiceStub.start(0);
        ServiceUrl.url = service.url();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Lets the main looper run until the condition holds; AsyncTasks work on real threads. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /** Lets the main looper and the tasks run for the given time. */
    protected void waitFor(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the next activity the given one starts and returns its intent. */
    protected Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * Signs the seed bidder in as a returning user, stored as a login stores it, and starts the
     * app the way Android does: the splash screen fetches the salvages, counts and bids and then
     * opens the main screen.
     */
    protected void signIn() throws Exception {
        SoapServiceStub.User seed = service.userById(USER_ID);
        CurrentUsers user = new CurrentUsers();
        user.userID = seed.id;
        user.name = seed.name;
        user.phone = seed.mobile;
        user.email = seed.email;
        user.password = seed.password;
        user.city = seed.city;
        user.area = seed.area;
        user.street = seed.street;
        user.building = seed.building;
        user.floor = seed.floor;
        user.otpverified = "1";
        user.save();
        app().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("LoginPrefs", false).commit();
        Intent next = nextStarted(start(SplashScreenActivity.class));
        if (!next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            fail("splash opened " + next.getComponent());
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The text of the snackbar shown in the activity, or null. */
    protected static String snackbarText(Activity activity) {
        TextView text = findById(activity.getWindow().getDecorView(),
                android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V findById(View root, int id) {
        if (root.getId() == id) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = findById(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <V extends View> V view(Activity activity, int id) {
        V view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }
}
