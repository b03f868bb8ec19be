/*
 * Logs in through the launcher with the account and password from system properties, falling back
 * to the defaults shown, and waits until the friend list fills. It then prints every visible
 * non-empty text on the main screen and renders the window to target/start.png. The run uses a
 * 360x640dp xhdpi screen with native graphics, so the drawn picture has real pixels.
 */
package com.sk.weichat;

import static cn.jalsavel.SdkTestSupport.await;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start for start.sh (left out of the test run): the launcher in Robolectric against the
 * stand-in servers that start.sh runs (im.server, ks.server), a login with -Daccount/-Dpassword,
 * then the texts of the first screen on stdout and its picture in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void start() throws Exception {
        MainActivity main = AppTestSupport.login(System.getProperty("account", "alice"), System.getProperty("password", "123456")).get();
        RecyclerView friends = main.findViewById(R.id.friend_list);
        // An empty list would make the dump meaningless, so it waits for at least one friend.
        await(() -> friends.getAdapter().getItemCount() > 0);
        // About a second of real time in ten steps, pumping the looper after each one, for images
        // loaded off the main thread.
        for (int i = 0; i < 10; i++) {
            // Let the avatars arrive.
            Thread.sleep(100);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        View root = main.getWindow().getDecorView();
        System.out.println("== visible texts ==");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; a 360x640dp xhdpi screen is 720x1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/start.png ==");
    }

    /**
     * Depth-first over the view tree; an invisible or gone view is skipped together with all its
     * children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
