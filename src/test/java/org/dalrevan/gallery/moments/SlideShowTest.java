/*
 * Checks that each SlideShow effect carries a slide from a previous bitmap to a solid blue one.
 * Each check sets App.SLIDE_EFFECT, calls SlideShow.init, draws frames onto a black 100 by 100
 * bitmap and samples one pixel.
 */
package org.dalrevan.gallery.moments;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.dalrevan.gallery.App;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideShowTest {
    private static final int HALF = App.FRAME_PER_SEC / 2;
    private final Bitmap red = solid(Color.RED);
    private final Bitmap blue = solid(Color.BLUE);

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The pixel at (x, 50) of frame number frame of a new slide that changes from previous to blue. */
    private int pixel(int effect, Bitmap previous, int frame, int x) {
        App.SLIDE_EFFECT = effect;
        SlideShow.init(null);
        Bitmap out = solid(Color.BLACK);
        // Draws frames 0 through frame in order onto the same bitmap, so frame 0 means one
        // drawFrame call.
        for (int i = 0; i <= frame; i++) SlideShow.drawFrame(new Canvas(out), previous, blue);
        return out.getPixel(x, 50);
    }

    @Test
    public void eachEffectMovesFromPreviousToCurrentSlide() {
        // fade
        assertEquals(Color.RED, pixel(1, red, 0, 50));
        int half = pixel(1, red, HALF, 50);
        // Halfway through a fade, the red and blue channels each sit near 128 of 255, within 2.
        assertEquals(128, Color.red(half), 2);
        assertEquals(128, Color.blue(half), 2);
        assertEquals(Color.BLUE, pixel(1, red, App.FRAME_PER_SEC, 50));
        // slide in from the right
        assertEquals(Color.RED, pixel(2, red, 0, 99));
        // At half time the blue slide covers the right half: x 45 still shows red and x 55 shows
        // blue.
        assertEquals(Color.RED, pixel(2, red, HALF, 45));
        assertEquals(Color.BLUE, pixel(2, red, HALF, 55));
        assertEquals(Color.BLUE, pixel(2, red, App.FRAME_PER_SEC, 0));
        // cut, and the first slide, which has no previous one
        assertEquals(Color.BLUE, pixel(0, red, 0, 50));
        // With a null previous slide, the first frame already shows the new slide.
        assertEquals(Color.BLUE, pixel(1, null, 0, 50));
    }
}
