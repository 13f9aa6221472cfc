/*
 * Robolectric tests of the fullscreen image screen. One test writes a 40 by 30 PNG to a temp file,
 * passes its path as the image extra, and polls until the image view has a drawable. The other
 * starts the screen with no extra and expects it to finish.
 */
package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode makes Bitmap compress and decode real pixel data instead of going through
 * Robolectric's graphics shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullscreenImageActivityTest {

    @Test
    public void showsTheLocalImage() throws Exception {
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("com.tippingcanoe.promodescuentos.extra:image_url", file.getPath());
        FullscreenImageActivity activity = Robolectric.buildActivity(FullscreenImageActivity.class, intent).setup().get();
        // The loop runs up to 100 rounds of 50 ms, about five seconds in all. Each round gives
        // other threads time and then runs whatever was posted to the main looper.
        for (int i = 0; i < 100 && activity.imageView.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(activity.imageView.getDrawable());
    }

    @Test
    public void finishesWithoutAnImage() {
        assertTrue(Robolectric.buildActivity(FullscreenImageActivity.class).setup().get().isFinishing());
    }
}
