package com.brirator.start;

import android.app.Activity;

import com.brirator.AndroidHost;
import com.brirator.core.app.SdkLaunchActivity;
import com.brirator.sdk.demo.MainActivity;
import com.brirator.stub.server.SdkStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric with the stand-in server on this machine and prints what the
 * screen shows. Game: mvn -q test -Dtest=AppStart#game; SDK demo: mvn -q test -Dtest=AppStart#demo.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void game() throws Exception {
        run(SdkLaunchActivity.class);
    }

    @Test
    public void demo() throws Exception {
        run(MainActivity.class);
    }

    private void run(Class<? extends Activity> launcher) throws Exception {
        SdkStubServer server = SdkStubServer.start(AndroidHost.serverPort());
        try {
            AndroidHost host = new AndroidHost();
            host.installGooglePlay();
            host.launch(launcher);
            System.out.println(host.describe());
            for (int i = 0; i < 3; i++) {
                host.run(1000);
                System.out.print(host.describe());
            }
        } finally {
            server.stop();
        }
    }
}
