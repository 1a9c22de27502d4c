/*
 * Checks the launcher's three outcomes against the Phone fakes: enough photos open
 * AllMediaEncodingActivity with MomentFragment.media sorted newest first, too few give a toast and
 * no screen, and a missing permission is requested before anything loads. Rows only point at
 * /photos/<date>.jpg paths; no files are needed, since MainActivity reads just the MediaStore
 * rows.
 */
package org.dalrevan.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.dalrevan.gallery.Phone;
import org.dalrevan.gallery.activities.base.PhoneMediaControl;
import org.dalrevan.gallery.fragments.MomentFragment;
import org.dalrevan.gallery.moments.AllMediaEncodingActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    private MainActivity start(long... datesTaken) {
        // Each path embeds its date, so a test can tell which row landed where.
        for (long dateTaken : datesTaken) Phone.addPhoto(new File("/photos/" + dateTaken + ".jpg"), dateTaken);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensMomentOfPhotosNewestFirst() {
        // Inserted out of order; the query's descending sort must give 5000, 4000, 3000, 2000,
        // 1000.
        Intent next = shadowOf(start(3000, 1000, 5000, 2000, 4000)).getNextStartedActivity();

        assertEquals(AllMediaEncodingActivity.class.getName(), next.getComponent().getClassName());
        long[] order = new long[5];
        for (int i = 0; i < 5; i++) {
            PhoneMediaControl.PhotoEntry photo = MomentFragment.media.get(i);
            order[i] = photo.dateTaken;
            assertEquals("/photos/" + photo.dateTaken + ".jpg", photo.path);
        }
        assertEquals("[5000, 4000, 3000, 2000, 1000]", Arrays.toString(order));
    }

    @Test
    public void fewerThanFourPhotosOpenNothing() {
        // Three is one below MIN_PHOTOS.
        assertNull(shadowOf(start(1000, 2000, 3000)).getNextStartedActivity());
        assertEquals("A moment needs at least 4 photos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksForThePermissionBeforeLoadingPhotos() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = start(1000, 2000, 3000, 4000);
        // Robolectric records requestPermissions as a started activity with this action, showing
        // the request came before any photos were loaded.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);

        // Delivers the user's grant by calling the callback directly; openMoments acts on
        // grantResults alone, and four photos are exactly enough.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(4, MomentFragment.media.size());
        assertEquals(AllMediaEncodingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
