/*
 * A single test that runs the app on Robolectric and saves a screenshot of each screen it reaches.
 * It registers MediaProvider under the "media" authority and answers each start-screen picker with
 * the image named by the launch.image property. It lets each screen settle and renders the window
 * into target/screens. Without the property, only the main screen is captured. The blur screen is
 * closed by save and the erase screen by back before the my-works screen is shown.
 */
package com.bramerel.collage.musically.grid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;
import com.nature.photo.editor.effects.R;

import java.io.File;
import java.io.FileOutputStream;

import host.media.MediaProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app here, where Robolectric is the host: boots MainActivity, answers the system
 * picker with the image given as -Dlaunch.image, opens each screen and writes one PNG per screen
 * to target/screens/. Run: mvn -q test -Dtest=LaunchApp -Dlaunch.image=/path/photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchApp {
    final File screens = new File("target/screens");

    @Test
    public void launch() throws Exception {
        // Registered before the activity starts, under the authority "media".
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        screens.mkdirs();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shot(main, "main");
        String image = System.getProperty("launch.image");
        if (image == null || image.isEmpty()) {
            System.out.println("Only the main screen was shown. Give an image to open every screen: "
                    + "mvn -q test -Dtest=LaunchApp -Dlaunch.image=/path/photo.jpg");
            return;
        }
        Uri picked = Uri.fromFile(new File(image).getAbsoluteFile());

        pick(main, R.id.main_frame, picked);
        // The frame button starts FrameActivity through a plain start, which Robolectric only
        // records. The test builds the activity itself from that intent.
        Intent frameIntent = shadowOf(main).getNextStartedActivity();
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, frameIntent).setup().get();
        settle();
        shot(frame, "frame");

        pick(main, R.id.main_blur, picked);
        shot(main, "blur");
        // Saving closes the blur screen before erase is picked.
        main.findViewById(R.id.btnSave).performClick();
        settle();

        pick(main, R.id.main_erase, picked);
        shot(main, "erase");
        // Back closes the erase screen without saving.
        main.onBackPressed();
        settle();

        main.findViewById(R.id.main_my_works).performClick();
        settle();
        shot(main, "my_works");
    }

    /** Taps a start-screen button and answers the picker it opens with the given image. */
    static void pick(MainActivity main, int button, Uri image) {
        main.findViewById(button).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
        settle();
    }

    /** Lets background tasks finish and the main looper run what they post. */
    static void settle() {
        // Up to 40 rounds of 25 ms, about one second in all. Each round runs what background work
        // has posted to the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends the waiting early, without failing the test.
                return;
            }
        }
    }

    void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out. Its size follows the w360dp-h640dp
        // configuration.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is printed so each screenshot can be found after the run.
        System.out.println(file.getAbsolutePath());
    }
}
