/*
 * Blurs a 20x20 bitmap whose left half is black and right half white, with alpha 200. It checks
 * that the edge mixes, alpha survives, the source pixel stays unchanged and radius 0 returns null.
 */
package com.belroto.partnerkukuli.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belroto.partnerkukuli.utils.image.FastBlur;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {

    private static Bitmap halfBlackHalfWhite(int alpha) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 20; y++)
                bitmap.setPixel(x, y, x < 10 ? Color.argb(alpha, 0, 0, 0) : Color.argb(alpha, 255, 255, 255));
        return bitmap;
    }

    @Test
    public void fastBlurBlursKeepsAlphaAndRefusesRadiusZero() {
        Bitmap source = halfBlackHalfWhite(200);
        Bitmap blurred = FastBlur.blurImage(source, 3);
        // Column 9 is the last black one beside white at x=10; radius 3 pulls white in, so red
        // lies strictly between 0 and 255.
        int edge = blurred.getPixel(9, 10);
        assertNotEquals(0, Color.red(edge));
        assertNotEquals(255, Color.red(edge));
        assertEquals(200, Color.alpha(blurred.getPixel(2, 2)));
        assertEquals(Color.argb(200, 0, 0, 0), source.getPixel(9, 10));
        assertNull(FastBlur.blurImage(source, 0));
    }
}
