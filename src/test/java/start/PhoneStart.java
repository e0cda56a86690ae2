package start;

import android.app.Activity;
import android.app.Dialog;

import com.mivetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import bravario.com.bravario.activity.WelcomeActivity;
import bravario.com.bravario.common.MyApplication;
import testsupport.AppRun;

/**
 * The phone app's start command (README): opens the launcher, WelcomeActivity, against the stand-in server, lets its
 * start-up run, prints the texts of the screen it lands on and saves a PNG of it (target/start/phone.png).
 * -Dstart.accept=true accepts the privacy terms; -Dstart.login=account:password starts with that saved login, the terms
 * accepted and the guide seen before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        AppRun.server();
        String login = System.getProperty("start.login", "");
        if (login.contains(":")) {
            MyApplication.setPrivacyAgreed(true);
            MyApplication.shouldOpenHome();
            MyApplication.saveLogin(login.split(":", 2)[0], login.split(":", 2)[1]);
        }
        Activity screen = AppRun.open(WelcomeActivity.class, null);
        Dialog terms = AppRun.dialog();
        if (terms != null && terms.isShowing()) {
            if (!Boolean.getBoolean("start.accept")) {
                show("privacy terms", terms.getWindow().getDecorView());
                return;
            }
            AppRun.click(terms.getWindow().getDecorView(), R.id.tv_confirm);
        }
        screen = AppRun.next(screen);
        AppRun.settle();
        show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
    }

    private static void show(String name, android.view.View root) throws Exception {
        System.out.println("== " + name);
        for (String t : AppRun.texts(root)) {
            System.out.println(t);
        }
        File png = new File("target/start/phone.png");
        AppRun.png(root, png);
        System.out.println("== saved " + png.getAbsolutePath());
    }
}
