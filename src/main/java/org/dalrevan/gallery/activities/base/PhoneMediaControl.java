/*
 * Lists the phone's photos by querying MediaStore's external images for each file path and date
 * taken, has the provider sort them newest first, and wraps each row in a PhotoEntry in cursor
 * order.
 */
package org.dalrevan.gallery.activities.base;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's photos from MediaStore.
 */
public class PhoneMediaControl {

    public static class PhotoEntry {
        public String path;
        public long dateTaken;

        public PhotoEntry(String path, long dateTaken) {
            this.path = path;
            this.dateTaken = dateTaken;
        }
    }

    /**
     * Returns every photo in MediaStore.Images, newest first.
     */
    public static List<PhotoEntry> loadPhotos(Context context) {
        List<PhotoEntry> photos = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // A null cursor yields an empty list, which MainActivity then reports as too few photos.
        if (cursor == null) return photos;
        try {
            while (cursor.moveToNext()) {
                // Columns 0 and 1 follow the projection's order: path, then date.
                photos.add(new PhotoEntry(cursor.getString(0), cursor.getLong(1)));
            }
        } finally {
            cursor.close();
        }
        return photos;
    }
}
