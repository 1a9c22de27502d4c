/*
 * Runs the app on a folder of real photos through the Phone fakes and prints the outcome instead
 * of asserting it. Every file whose lower-cased name ends in .jpg, .jpeg or .png is registered,
 * the launcher is started, and any toast is printed; when the moments screen opened, its grid
 * size, action mode title, cached .mp4 files and the preview's path follow.
 */
package org.dalrevan.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import org.dalrevan.gallery.moments.AllMediaEncodingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import photo.gallery.luvg.R;

/**
 * Starts the app on the JPEG and PNG files of the folder -Dphotos names, each taken when it was
 * last changed, and prints what the moments screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsExample {

    @Test
    public void run() {
        Phone.setUp();
        // Falls back to the working directory when -Dphotos is not given.
        File[] files = new File(System.getProperty("photos", ".")).listFiles();
        for (File file : files) {
            if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) Phone.addPhoto(file, file.lastModified());
        }
        AllMediaEncodingActivity moments = Phone.start();
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // A null screen means the launcher stopped, for example on fewer than four photos.
        if (moments == null) return;
        RecyclerView grid = moments.findViewById(R.id.view_images);
        ActionBarContextView actionMode = moments.findViewById(android.support.v7.appcompat.R.id.action_context_bar);
        System.out.println("grid cells: " + grid.getAdapter().getItemCount());
        System.out.println("action mode: " + actionMode.getTitle());
        for (File file : moments.getCacheDir().listFiles()) {
            if (file.getName().endsWith(".mp4")) System.out.println("video: " + file.getName() + ", " + file.length() + " bytes");
        }
        System.out.println("preview plays: " + shadowOf((VideoView) moments.findViewById(R.id.video_view)).getVideoPath());
    }
}
