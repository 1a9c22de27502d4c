/*
 * Exercises the moments screen end to end under Robolectric with the Phone fakes. Each test writes
 * small solid-colour JPEGs into a temporary folder, registers them in the fake MediaStore and
 * launches the app through Phone.start, optionally with an empty video already cached. Results are
 * read from the fake encoder's frame count and centre luma, the video file, the VideoView's path,
 * toasts, logs, dialogs and the cells' check marks; taps and long presses are real touch events
 * timed by idling the main looper.
 */
package org.dalrevan.gallery.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.media.ExifInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.dalrevan.gallery.App;
import org.dalrevan.gallery.Phone;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import photo.gallery.luvg.R;

@RunWith(RobolectricTestRunner.class)
public class AllMediaEncodingActivityTest {
    /** Frames of a moment of n slides: 4 seconds of the first one, 2 of each other. */
    private static int frames(int slides) {
        // At 30 frames per second and 2-second slides, frames(5) = 120 + 4 * 60 = 360 and
        // frames(3) = 240.
        return 4 * App.FRAME_PER_SEC + (slides - 1) * App.SLIDE_TIME * App.FRAME_PER_SEC;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File video;
    private AllMediaEncodingActivity moments;
    private RecyclerView grid;

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** Adds count photos of different shapes, taken at 1000, 1001, ... */
    private void start(int count, boolean cached) throws IOException {
        for (int i = 0; i < count; i++) {
            // Widths cycle 40, 60, 80 and heights 40, 60; the red channel tells photos apart,
            // photo 0 being rgb(0, 100, 200).
            Bitmap bitmap = Bitmap.createBitmap(40 + 20 * (i % 3), 40 + 20 * (i % 2), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(50 * i, 100, 200));
            File file = folder.newFile(i + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Phone.addPhoto(file, 1000 + i);
        }
        // Named after the newest photo's date, 1000 + count - 1: five photos expect 1004__1.mp4.
        video = new File(RuntimeEnvironment.getApplication().getCacheDir(), (1000 + count - 1) + "__1.mp4");
        // An empty file in its place makes the screen reuse it, as reopenPlaysTheCachedVideo shows
        // by encoding no frames.
        if (cached) assertTrue(video.createNewFile());
        moments = Phone.start();
        grid = moments.findViewById(R.id.view_images);
    }

    private void touch(int position, long millis) {
        View cell = grid.getLayoutManager().findViewByPosition(position);
        float x = cell.getX() + cell.getWidth() / 2f, y = cell.getY() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 10 ms makes a tap; 1000 ms outlasts the long-press timeout, so the long press fires
        // before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(int position) {
        return grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.img_chk).getVisibility() == View.VISIBLE;
    }

    private void click(String action) {
        ArrayList<View> views = new ArrayList<>();
        // Finds the action-bar button by its visible text, so tests name actions as the user sees
        // them.
        moments.getWindow().getDecorView().findViewsWithText(views, action, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String playing() {
        return shadowOf((VideoView) moments.findViewById(R.id.video_view)).getVideoPath();
    }

    @Test
    public void makesMomentFromEveryPhoto() throws IOException {
        start(5, false);

        // Phone.frames counts only non-empty inputs, so the end-of-stream buffer adds nothing.
        assertEquals(frames(5), Phone.frames);
        assertTrue(video.length() > 0);
        assertEquals(video.getAbsolutePath(), playing());
        assertEquals(5, grid.getAdapter().getItemCount());
        ActionBarContextView actionMode = moments.findViewById(android.support.v7.appcompat.R.id.action_context_bar);
        assertEquals("Moments", actionMode.getTitle());
        assertTrue(App.bitmapList.isEmpty());
    }

    @Test
    public void momentOfTenPhotosTakesTheNewestEight() throws IOException {
        start(10, false);

        // All ten photos fill the grid but only the newest eight become slides: frames(8) = 120 +
        // 7 * 60 = 540.
        assertEquals(moments.media.subList(0, 8), moments.sectionList);
        assertEquals(frames(8), Phone.frames);
        assertEquals(10, grid.getAdapter().getItemCount());
    }

    @Test
    public void reopenPlaysTheCachedVideo() throws IOException {
        start(4, true);

        // The cached file exists, so no frame reaches the encoder.
        assertEquals(0, Phone.frames);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(video.getAbsolutePath(), playing());
    }

    @Test
    public void unreadablePhotoIsToldAndLeavesNoVideo() throws IOException {
        start(4, true);
        // An empty 4.jpg dated 1004 becomes the newest photo, so the second launch must build
        // 1004__1.mp4 from a file with no image data.
        assertTrue(new File(folder.getRoot(), "4.jpg").createNewFile());
        Phone.addPhoto(new File(folder.getRoot(), "4.jpg"), 1004);
        video = new File(moments.getCacheDir(), "1004__1.mp4");
        moments = Phone.start();

        assertEquals("Could not make the moment...", ShadowToast.getTextOfLatestToast());
        // Failing must leave neither a partial video nor a preview, and must empty the shared
        // slide list.
        assertTrue(!video.exists() && playing() == null);
        assertTrue(App.bitmapList.isEmpty());
    }

    /** A geocoder that finds, anywhere, an address with the locality a test sets and no sublocality. */
    @Implements(Geocoder.class)
    public static class Place {
        /**
         * Set by each test before captionOfEdit; null gives an address with no locality.
         */
        static String locality;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality(locality);
            return Collections.singletonList(address);
        }
    }

    /**
     * Picking cells 0 and 1 and pressing Edit makes the screen log its caption under this tag; the
     * latest entry belongs to this call.
     */
    private String captionOfEdit() {
        touch(0, 10);
        touch(1, 10);
        click("Edit");
        List<ShadowLog.LogItem> captions = ShadowLog.getLogsForTag("exif... langlong");
        return captions.get(captions.size() - 1).msg;
    }

    @Test
    @Config(shadows = Place.class)
    public void captionNamesWhatTheGeocoderFindsElseTheDate() throws IOException {
        start(4, true);
        ExifInterface exif = new ExifInterface(new File(folder.getRoot(), "0.jpg").getAbsolutePath());
        // Only 0.jpg, the oldest photo, gets coordinates.
        exif.setLatLong(45.76, 4.84);
        exif.saveAttributes();

        Place.locality = "Lyon";
        // With a locality the caption is that name; without one it falls back to the newest
        // photo's date, 1003, formatted as MMM dd, yyyy.
        assertEquals("Lyon", captionOfEdit());
        Place.locality = null;
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(new Date(1003)), captionOfEdit());
    }

    @Test
    public void tapAndLongPressToggleTheCheckUntilTheActionModeEnds() throws IOException {
        start(4, true);

        // A tap checks cell 0 and a long press checks cell 1; either kind of touch toggles, so
        // after the next three touches only cell 2 is checked.
        touch(0, 10);
        touch(1, 1000);
        assertTrue(checked(0) && checked(1) && !checked(2));
        touch(0, 1000);
        touch(1, 10);
        touch(2, 10);
        assertTrue(!checked(0) && !checked(1) && checked(2));

        // Closing the action mode must clear the checks.
        moments.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!checked(2));
    }

    @Test
    public void editMakesMomentFromThePickedPhotos() throws IOException {
        start(5, true);
        // Grid positions 0, 2 and 4 hold photos 4, 2 and 0, in that order.
        touch(0, 10);
        touch(2, 10);
        touch(4, 10);
        click("Edit");

        // Three slides give frames(3) = 240; the luma expected below is (12900 + 5000 + 128 >> 8)
        // + 16 = 86, allowed to differ by 3 for JPEG loss.
        assertEquals(frames(3), Phone.frames);
        // the grid is newest first, so the last slide is the oldest photo: luma of rgb(0, 100, 200)
        assertEquals((129 * 100 + 25 * 200 + 128 >> 8) + 16, Phone.lastCentreLuma, 3);
        assertTrue(video.length() > 0);
        // Edit leaves no cell checked.
        assertTrue(!checked(0) && !checked(2) && !checked(4));
    }

    @Test
    public void editNeedsTwoPickedPhotos() throws IOException {
        start(4, true);
        // With nothing picked Edit only toasts, one pick gets a second message, and neither case
        // encodes a frame.
        click("Edit");
        assertEquals("Please Select photo...", ShadowToast.getTextOfLatestToast());

        touch(3, 10);
        click("Edit");
        assertEquals("Select more than 1 Photo...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Phone.frames);
    }

    @Test
    public void infoShowsTheInfoDialog() throws IOException {
        start(4, true);
        click("Info");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(moments.getString(R.string.info),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(moments.getString(R.string.information_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void shareSendsTheVideoWithAReadGrant() throws IOException {
        start(4, true);
        moments.findViewById(R.id.ic_share).performClick();

        Intent chooser = shadowOf(moments).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI under the org.dalrevan.gallery.provider authority with the video's name
        // after cache/, not a file path.
        assertEquals("content://org.dalrevan.gallery.provider/cache/" + video.getName(), stream.toString());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
        // Only the three grant bits are compared, so other flags on the send intent don't matter.
        assertEquals(grants, send.getFlags() & grants);
    }
}
