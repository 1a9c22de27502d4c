package org.dalrevan.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import org.dalrevan.gallery.activities.MainActivity;
import org.dalrevan.gallery.moments.AllMediaEncodingActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * The phone's part, which Robolectric does not give: a current phone's ABI, the read permission,
 * an H.264 encoder and a MediaStore that lists the photos added to it.
 */
public class Phone {
    /** One 800x800 YUV420 frame. */
    private static final int FRAME_SIZE = 800 * 800 * 3 / 2;
    /** Frames the encoder has taken since setUp, and the luma at the centre of the last one. */
    public static int frames, lastCentreLuma;

    public static void setUp() {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        frames = 0;
        // a new process: no slides are left from an earlier test
        App.bitmapList.clear();
        // Each frame comes out as a 4-byte digest of it, not as H.264.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME_SIZE, 4, Phone::encode));
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void encode(ByteBuffer in, ByteBuffer out) {
        if (in.remaining() == 0) return;
        frames++;
        lastCentreLuma = in.get(in.position() + 400 * 800 + 400) & 0xff;
        CRC32 crc = new CRC32();
        crc.update(in);
        out.putInt((int) crc.getValue());
    }

    public static void addPhoto(File file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Starts the app as its launcher does; returns the moments screen it opens, or null. */
    public static AllMediaEncodingActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) return null;
        AllMediaEncodingActivity moments = Robolectric.buildActivity(AllMediaEncodingActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return moments;
    }

    /** MediaStore's images table, held in SQLite. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
