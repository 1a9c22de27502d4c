package org.dalrevan.gallery.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.dalrevan.gallery.App;

/**
 * Draws the frames of one slide: over its first second the change from the previous slide to
 * the current one by App.SLIDE_EFFECT, then the current slide alone.
 */
public class SlideShow {
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static int frame;

    /** Starts a new slide. */
    public static void init(Context context) {
        frame = 0;
    }

    /** Draws the slide's next frame over the whole canvas. */
    static void drawFrame(Canvas canvas, Bitmap previous, Bitmap current) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Rect whole = new Rect(0, 0, width, height);
        float progress = Math.min(1f, (float) frame++ / App.FRAME_PER_SEC);
        paint.setAlpha(255);
        if (previous == null || progress == 1f || App.SLIDE_EFFECT == 0) {
            canvas.drawBitmap(current, null, whole, paint);
            return;
        }
        canvas.drawBitmap(previous, null, whole, paint);
        if (App.SLIDE_EFFECT == 1) {
            paint.setAlpha(Math.round(255 * progress));
            canvas.drawBitmap(current, null, whole, paint);
        } else {
            int left = Math.round(width * (1 - progress));
            canvas.drawBitmap(current, null, new Rect(left, 0, left + width, height), paint);
        }
    }
}
