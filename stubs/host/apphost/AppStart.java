/*
 * Host stand-in's start: launches the app from its launcher, SplashActivity, with the config
 * server stand-in answering, prints each screen it reaches until the splash has handed over and
 * the Start screen has settled, then writes a picture of that screen to target/start-screen.png.
 * Run by `mvn -q test -Dtest=AppStart` (see README.md).
 */
package apphost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torrorex.illustratorfileviewer.SplashActivity;
import com.torrorex.illustratorfileviewer.StartActivtiy;
import com.torrorex.illustratorfileviewer.data.ApiAdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (ConfigServer server = new ConfigServer("stubs/host/config.json")) {
            ApiAdClient.BASE_URL = server.url();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity[] screen = {AppRunner.launch(SplashActivity.class, launcher)};
            System.out.println("Screen: " + screen[0].getClass().getSimpleName());
            AppRunner.runUntil(() -> {
                try {
                    Activity next = AppRunner.next();
                    if (next != null) {
                        screen[0] = next;
                        System.out.println("Screen: " + next.getClass().getSimpleName());
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                return screen[0] instanceof StartActivtiy;
            }, 15000);
            AppRunner.runUntil(() -> false, 1000);
            assertTrue("the splash did not hand over to the Start screen", screen[0] instanceof StartActivtiy);

            View root = screen[0].getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the Start screen: target/start-screen.png");
        }
    }
}
