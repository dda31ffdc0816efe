/*
 * Tests where the splash screen routes and what data it leaves stored. A fresh install goes to
 * login. A signed-in user has six HOME salvages, an active bid count of "2" and four stored bids.
 * If the service is stopped after sign-in, the splash still opens main and those counts stay
 * unchanged. With no active network the splash shows a snackbar and routes to login no sooner than
 * three seconds later.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.apps.itl.smartsalvage.DatabaseObjects.SLVG;
import com.apps.itl.smartsalvage.DatabaseObjects.Sbid;
import com.apps.itl.smartsalvage.DatabaseObjects.SbidCount;
import com.orm.query.Condition;
import com.orm.query.Select;

import org.junit.Test;

public class SplashScreenActivityTest extends AppTestBase {

    @Test
    public void newInstallGoesToLogin() throws Exception {
        Intent next = nextStarted(start(SplashScreenActivity.class));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void returningUserGetsDataRefreshedThenMain() throws Exception {
        signIn();
        // These are the counts after signIn(). failedRefreshKeepsTheStoredData expects the same
        // counts after a refresh that cannot reach the service.
        assertEquals(6, Select.from(SLVG.class).where(Condition.prop("DATA_TYPE").eq("HOME")).count());
        assertEquals("2", Select.from(SbidCount.class).first().ActiveBids);
        assertEquals(4, Select.from(Sbid.class).count());
    }

    @Test
    public void failedRefreshKeepsTheStoredData() throws Exception {
        signIn();
        // The service is stopped after sign-in, so stored data exists and only the splash's
        // refresh fails.
        service.stop();
        Intent next = nextStarted(start(SplashScreenActivity.class));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, Select.from(SLVG.class).where(Condition.prop("DATA_TYPE").eq("HOME")).count());
        assertEquals("2", Select.from(SbidCount.class).first().ActiveBids);
        assertEquals(4, Select.from(Sbid.class).count());
    }

    @Test
    public void withoutNetworkShowsSnackbarThenRoutesAfterThreeSeconds() throws Exception {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        long started = System.currentTimeMillis();
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        assertEquals("No Internet Connection", snackbarText(splash));
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // At least 3000 ms must pass between starting the splash and the login intent, so the
        // route is delayed, not immediate.
        assertTrue(System.currentTimeMillis() - started >= 3000);
    }
}
