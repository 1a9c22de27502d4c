/*
 * Decides at launch whether the moments screen can open. It makes sure the photo read permission
 * is held, asking for it if needed, then loads every photo through PhoneMediaControl into the
 * static MomentFragment.media. With enough photos it starts AllMediaEncodingActivity, otherwise it
 * shows a toast, and in every case, a refused permission included, it finishes without a screen of
 * its own.
 */
package org.dalrevan.gallery.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.dalrevan.gallery.activities.base.PhoneMediaControl;
import org.dalrevan.gallery.fragments.MomentFragment;
import org.dalrevan.gallery.moments.AllMediaEncodingActivity;

import photo.gallery.luvg.R;

/**
 * The launcher: loads the phone's photos as the moment and opens the moments screen.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * From Android 13 (API 33) photos are read under READ_MEDIA_IMAGES, before that under
     * READ_EXTERNAL_STORAGE; the one string is both checked and requested.
     */
    private static final String READ_PHOTOS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    /** The fewest photos that AllMediaEncodingActivity makes a moment of. */
    private static final int MIN_PHOTOS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, READ_PHOTOS) == PackageManager.PERMISSION_GRANTED) {
            openMoments();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{READ_PHOTOS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before the single requested permission is read.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openMoments();
        } else {
            finish();
        }
    }

    private void openMoments() {
        MomentFragment.media = PhoneMediaControl.loadPhotos(this);
        // Three photos give a toast and no screen; four or more open the moment.
        if (MomentFragment.media.size() < MIN_PHOTOS) {
            Toast.makeText(this, R.string.too_few_photos, Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(this, AllMediaEncodingActivity.class));
        }
        // Runs in both branches, so the launcher never stays behind the moments screen.
        finish();
    }
}
