package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.mivetia.module.welcome.HuanYingYeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandIn;
import testsupport.AppRun;

/**
 * The pad front end's start command (README): nothing in the program opens it, so it opens its splash,
 * HuanYingYeActivity, by an explicit intent against the stand-in server, runs it to the WelcomeActivity hub (which asks
 * the stand-in for an update), prints the texts of the hub (and of the update dialog, if one shows) and saves a PNG of
 * it (target/start/pad.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadStart {

    @Test
    public void start() throws Exception {
        AppRun.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuanYingYeActivity.class);
        Activity splash = AppRun.open(HuanYingYeActivity.class, intent);
        Activity hub = AppRun.next(splash);
        AppRun.waitFor(() -> StandIn.requests().stream().anyMatch(r -> r.contains("doUpdateInfo")), 3000);
        AppRun.settle();
        View root = hub.getWindow().getDecorView();
        System.out.println("== " + hub.getClass().getName());
        for (String t : AppRun.texts(root)) {
            System.out.println(t);
        }
        Dialog update = AppRun.dialog();
        if (update != null && update.isShowing()) {
            System.out.println("== update dialog");
            for (String t : AppRun.texts(update.getWindow().getDecorView())) {
                System.out.println(t);
            }
        }
        File png = new File("target/start/pad.png");
        AppRun.png(root, png);
        System.out.println("== saved " + png.getAbsolutePath());
    }
}
