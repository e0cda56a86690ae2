/*
 * Starts the app from WelcomeActivity with no saved state and checks the first-start path: the
 * terms dialog over the plain splash, the agreement flag set by confirming it, and the move on to
 * the HomePageActivity guide.
 */
package bravario.com.bravario.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.mivetia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bravario.com.bravario.common.MyApplication;
import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    @After
    public void tearDown() {
        AppRun.destroyAll();
    }

    @Test
    public void firstStartShowsTermsThenTheGuide() {
        WelcomeActivity welcome = AppRun.open(WelcomeActivity.class, null);
        assertFalse(AppRun.texts(welcome.getWindow().getDecorView()).contains("考试")); // the splash alone, none of the pad hub's buttons
        Dialog terms = AppRun.dialog();
        assertTrue(terms.isShowing());
        // Confirming records the agreement, which the next line checks before the guide screen is
        // followed.
        AppRun.click(terms.getWindow().getDecorView(), R.id.tv_confirm);
        assertTrue(MyApplication.isPrivacyAgreed());
        HomePageActivity guide = AppRun.follow(welcome, HomePageActivity.class);
        assertFalse(guide.isFinishing());
    }
}
