package org.dalrevan.gallery;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The application; holds the slides of the moment being encoded and how they are shown.
 */
public class App extends Application {
    public static List<Bitmap> bitmapList = new ArrayList<>();
    /** How the next slide comes in: 1 fades, 2 slides in from the right, 0 cuts. */
    public static int SLIDE_EFFECT = 1;
    /** Seconds each slide shows. */
    public static int SLIDE_TIME = 2;
    public static int FRAME_PER_SEC = 30;
}
