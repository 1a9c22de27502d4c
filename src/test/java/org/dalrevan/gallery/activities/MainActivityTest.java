package org.dalrevan.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.dalrevan.gallery.Phone;
import org.dalrevan.gallery.activities.base.PhoneMediaControl;
import org.dalrevan.gallery.fragments.MomentFragment;
import org.dalrevan.gallery.moments.AllMediaEncodingActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    private Intent start(long... datesTaken) {
        for (long dateTaken : datesTaken) Phone.addPhoto(new File("/photos/" + dateTaken + ".jpg"), dateTaken);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void opensMomentOfPhotosNewestFirst() {
        Intent next = start(3000, 1000, 5000, 2000, 4000);

        assertEquals(AllMediaEncodingActivity.class.getName(), next.getComponent().getClassName());
        long[] order = new long[5];
        for (int i = 0; i < 5; i++) {
            PhoneMediaControl.PhotoEntry photo = MomentFragment.media.get(i);
            order[i] = photo.dateTaken;
            assertEquals("/photos/" + photo.dateTaken + ".jpg", photo.path);
        }
        assertEquals("[5000, 4000, 3000, 2000, 1000]", java.util.Arrays.toString(order));
    }

    @Test
    public void fewerThanFourPhotosOpenNothing() {
        assertNull(start(1000, 2000, 3000));
        assertEquals("A moment needs at least 4 photos", ShadowToast.getTextOfLatestToast());
    }
}
