package com.belroto.partnerkukuli.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.belroto.partnerkukuli.utils.image.FastBlur;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {

    private static final BitmapPoolAdapter POOL = new BitmapPoolAdapter();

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
        int edge = blurred.getPixel(9, 10);
        assertNotEquals(0, Color.red(edge));
        assertNotEquals(255, Color.red(edge));
        assertEquals(200, Color.alpha(blurred.getPixel(2, 2)));
        assertEquals(Color.argb(200, 0, 0, 0), source.getPixel(9, 10));
        assertNull(FastBlur.blurImage(source, 0));
    }

    @Test
    public void transformationsGiveRoundAndRoundedBitmaps() {
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap circle = new CropCircleTransformation(POOL).transform(BitmapResource.obtain(source, POOL), 40, 20).get();
        assertEquals(20, circle.getWidth());
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(Color.RED, circle.getPixel(10, 10));

        Bitmap rounded = new RoundedCornersTransformation(POOL, 8, 0).transform(BitmapResource.obtain(source, POOL), 40, 20).get();
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(Color.RED, rounded.getPixel(20, 0));
        assertEquals(Color.RED, rounded.getPixel(39, 10));
    }
}
