package bravario.com.bravario.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.mivetia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bravario.com.bravario.common.MyApplication;
import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    @Test
    public void firstStartShowsTermsThenTheGuide() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog terms = AppRun.dialog();
        assertTrue(terms.isShowing());
        AppRun.click(terms.getWindow().getDecorView(), R.id.tv_confirm);
        assertTrue(MyApplication.isPrivacyAgreed());
        HomePageActivity guide = AppRun.follow(welcome, HomePageActivity.class);
        assertFalse(guide.isFinishing());
    }
}
