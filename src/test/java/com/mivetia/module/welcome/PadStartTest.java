/*
 * Robolectric tests of the pad app's start against the StandIn server. The first test opens the
 * splash by an explicit intent, follows it to the WelcomeActivity hub and checks three things: the
 * splash finishes, the hub shows its six buttons, and the hub sends its update check. The second
 * test makes StandIn report a newer version and checks the update dialog: its negative button
 * leaves the hub open when the update is optional and finishes it when the update is forced. Each
 * test starts from fresh server data and destroys every screen it opened afterwards.
 */
package com.mivetia.module.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class PadStartTest {

    @Before
    public void setUp() {
        // Resets StandIn's data and the app's static state, so a StandIn.set made in one test
        // never carries into the next.
        AppRun.server();
    }

    @After
    public void tearDown() {
        // Closes every opened activity and cancels unanswered requests, so timers and replies from
        // this test cannot reach the next one.
        AppRun.destroyAll();
    }

    @Test
    public void startReachesTheHub() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuanYingYeActivity.class);
        HuanYingYeActivity splash = AppRun.open(HuanYingYeActivity.class, intent);
        WelcomeActivity hub = AppRun.follow(splash, WelcomeActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(AppRun.texts(hub.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("首页", "资讯", "速递", "案例", "试用账号", "考试")));
        // The update request leaves from a network thread, so the test waits for StandIn to record
        // it instead of checking at once.
        assertTrue(AppRun.waitFor(() -> StandIn.requests().contains("GET http://mobile.lawapp.example/adapp/service/adAo!doUpdateInfo.do?versionCode=2.7.0&type=2"), 3000));
    }

    @Test
    public void newerVersionOffersAnUpdateThatCanBeForced() {
        StandIn.set("padVersion", "9.9.9");
        WelcomeActivity hub = AppRun.open(WelcomeActivity.class, null);
        // Passing null accepts the first dialog that shows.
        AlertDialog optional = update(null);
        assertEquals("发现新版本啦！", message(optional));
        AppRun.click(optional.getWindow().getDecorView(), android.R.id.button2);
        assertFalse(hub.isFinishing());

        // With the force flag set, a second hub is opened so that it asks for the update again.
        StandIn.set("padForce", "1");
        WelcomeActivity forced = AppRun.open(WelcomeActivity.class, null);
        // Passing the earlier dialog makes update wait for a new one, because getLatestDialog
        // keeps returning the old dialog until another is shown.
        AlertDialog dialog = update(optional);
        assertEquals("有重大更新啦！", message(dialog));
        AppRun.click(dialog.getWindow().getDecorView(), android.R.id.button2);
        assertTrue(forced.isFinishing());
    }

    private static AlertDialog update(Dialog before) {
        // The wait gives up after 3000 ms of looper time, and a dialog that is not showing does
        // not count.
        assertTrue(AppRun.waitFor(() -> AppRun.dialog() != before && AppRun.dialog().isShowing(), 3000));
        return (AlertDialog) AppRun.dialog();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
