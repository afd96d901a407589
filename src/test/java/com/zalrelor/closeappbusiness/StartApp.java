/*
 * Starts LoginActivity, lays out its decor view at a fixed 1080x1920, draws it into a bitmap and
 * saves the bitmap as a PNG.
 */
package com.zalrelor.closeappbusiness;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalrelor.closeappbusiness.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start command: the stand-in server and the launcher screen, drawn to target/first-screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server at " + server.base());
        LoginActivity activity = start(LoginActivity.class);
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force 1080x1920 whatever the content wants, and layout uses the same
        // bounds, so the drawing fills the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen written to target/first-screen.png");
    }
}
