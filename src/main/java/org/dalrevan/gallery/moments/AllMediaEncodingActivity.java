/*
 * Builds a looping slideshow video, a "moment", from the photos in MomentFragment.media, and lets
 * the user share it or pick photos to rebuild it. onCreate reuses a cached video named after the
 * first photo's dateTaken when that file exists. Otherwise BitmapChangerTask turns up to eight
 * photos into 800x800 slides in the static App.bitmapList, and EncodingTask feeds those slides to
 * SlideEncoder and then plays the result. Picking photos in the grid and pressing edit runs
 * SelectedBitmapChangerTask, which refills App.bitmapList from the selection and re-encodes. The
 * order of App.bitmapList is the slide order, so the list is cleared before it is refilled, after
 * encoding and in onDestroy.
 */
package org.dalrevan.gallery.moments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.VideoView;

import com.commit451.nativestackblur.NativeStackBlur;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.dalrevan.gallery.App;
import org.dalrevan.gallery.FBNativeAdAdapter;
import org.dalrevan.gallery.activities.base.PhoneMediaControl;
import org.dalrevan.gallery.fragments.MomentFragment;
import org.dalrevan.gallery.util.AlertDialogsHelper;

import paradva.nikunj.nikads.view.handling.Banner;

import photo.gallery.luvg.R;

public class AllMediaEncodingActivity extends AppCompatActivity {
    /**
     * Same list object as MomentFragment.media; onCreate reads its first entry, so the list must
     * be non-empty before this activity starts.
     */
    public List<PhoneMediaControl.PhotoEntry> media;
    private RecyclerView viewimages;
    /**
     * Photos for the first video: the whole list for 4 to 8 photos, or the first 8 when there are
     * more; getSectionalList leaves it unchanged for 1 to 3 photos.
     */
    List<PhoneMediaControl.PhotoEntry> sectionList;
    /**
     * Static, so each initView call replaces the grid items and the adapter, and both are passed
     * on to ToolbarActionModeCallbackAll.
     */
    private static ArrayList<ItemModel> item_models;
    private static RecyclerViewAdapter adapter;
    private VideoView videoview;
    ImageButton shareButton;
    FFmpeg ffmpeg;
    private ActionMode mActionMode;
    VideoView previewVideo;
    /**
     * Cached output in getCacheDir(), named after the first photo's dateTaken; onCreate checks
     * whether it exists to decide if encoding runs, and the share button sends it.
     */
    File videoFile;
    ProgressDialog loadingDialog;
    ToolbarActionModeCallbackAll actionModeCallback;
    private ProgressDialog progressDialog;

    /**
     * Returns "subLocality, locality" for the first geocoder match, without the parts it lacks, or
     * an empty string when the lookup throws; callers treat an empty string as "no place found".
     */
    private String getCompleteAddressString(double dLatitude, double dLongitude) {
        String strAdd = "";
        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        List<Address> addresses;
        try {
            // At most one result is requested; an empty list makes get(0) throw, and the catch
            // below turns that into the empty result.
            addresses = gcd.getFromLocation(dLatitude, dLongitude, 1);
            String logAddress;
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                Log.e("strreturenedAddress", returnedAddress.getSubLocality() + "... " + returnedAddress.getAdminArea() + "....." + returnedAddress.getLocality());
                // a part the geocoder leaves out is skipped, so with neither the date is used
                for (String part : new String[]{returnedAddress.getSubLocality(), returnedAddress.getLocality()}) {
                    if (part != null) strAdd += (strAdd.isEmpty() ? "" : ", ") + part;
                }
                // only the (empty) builder text is logged, the returned value stays the locality string
                logAddress = strReturnedAddress.toString();

            } else {
                logAddress = "No Address returned!";
            }
            Log.e("My loction address", logAddress);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MyCurrentloctionaddress", "Canont get Address!");
        }
        return strAdd;
    }

    private void getSectionalList(List<PhoneMediaControl.PhotoEntry> fullList) {
        List<PhoneMediaControl.PhotoEntry> firstEight = new ArrayList<>();
        // An empty list returns at once, and a list of 1 to 3 photos matches neither branch below.
        if (fullList.isEmpty()) return;
        else {
            if (fullList.size() > 3 && fullList.size() < 9) {
                Log.e("strings", fullList.size() + "...");
                sectionList = fullList;
            } else if (fullList.size() > 8) {
                // For 12 photos this copies indexes 0 to 7, so the first video holds eight slides.
                for (int i = 0; i < 8; i++) {
                    Log.e("r", i + "..");
                    firstEight.add(fullList.get(i));
                }
                this.sectionList = firstEight;
            }
        }
    }

    private void loadFFMpegBinary() {
        try {
            // When the device is unsupported, the exception below is dropped and the activity
            // carries on without the binary.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            // FFmpeg is not supported by this device; ignored
        }
    }

    private void onListItemSelect(int position) {
        adapter.toggleSelection(position);//Toggle the selection
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void setLightStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // For setStatusBarColor to take effect, translucency must be cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(activity.getResources().getColor(R.color.md_black_1000));
        }
    }

    /**
     * Turns one photo into a square slide. The photo is fitted to the screen width, and a blur of
     * the full photo is stretched to a screen-width square behind it. putOverlay then merges the
     * two and shrinks them to 800x800. Returns null for a null photo, for example when decodeFile
     * fails.
     */
    public Bitmap getBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight(), nw = 0, nh = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // A square photo is shrunk to the screen width only when it is larger; a 500x500 photo on
        // a 1080 px screen keeps its size and is centred with 290 px of blur on each side.
        if (w == h) {
            Log.e("Square", "square");
            if (h > screenWidth) {
                nh = screenWidth;
                nw = screenWidth;
            } else {
                Log.e("nanu", "nanu");
                nw = bitmap.getWidth();
                nh = bitmap.getWidth();
            }
        } else if (w > h) {  //max width
            // The longer side becomes the screen width: on a 1080 px screen, a 4000x3000 photo
            // gives 1080x810 and a 3000x4000 photo gives 810x1080.
            nw = screenWidth;
            nh = nw * h / w;
        } else if (h > w) {  //max height
            nh = screenWidth;
            nw = w * nh / h;
        }

        Bitmap rescaledBitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, false);
        Log.e("new width height", nw + "....." + nh + "    " + rescaledBitmap.getWidth() + "...." + rescaledBitmap.getHeight());
        // The blur is taken from the original full-size bitmap, not the rescaled one; stretching
        // it to a square fills the bars around the photo.
        Bitmap blur = NativeStackBlur.process(bitmap, 50);
        Bitmap background = Bitmap.createScaledBitmap(blur, metrics.widthPixels,
                metrics.widthPixels, true);
        Bitmap convertedBitmap = putOverlay(background, rescaledBitmap);//Here Draws the image in image

        // The rescaled bitmap can be recycled only here, after putOverlay has drawn it onto the
        // background and returned the scaled copy.
        if (rescaledBitmap != null) {
            rescaledBitmap.recycle();
        }

        return convertedBitmap;
    }

    public void initView() {
        // Every photo in media becomes a grid item whose second argument is its file path;
        // SelectedBitmapChangerTask later decodes that path through getSubTitle.
        item_models = new ArrayList<>();
        for (int i = 0; i < media.size(); i++)
            item_models.add(new ItemModel("Title " + i, media.get(i).path));
        Log.e("size size", item_models.size() + "...");
        adapter = new RecyclerViewAdapter(this, item_models);

        FBNativeAdAdapter.Builder.with(adapter).adItemIterval(3).build();

        viewimages.setAdapter(adapter);
        actionModeCallback = new ToolbarActionModeCallbackAll(this, adapter, this, item_models);
        // The action mode is started as soon as the grid is built, not on a long press.
        mActionMode = startSupportActionMode(actionModeCallback);
        mActionMode.setTitle("Moments");
        // A tap and a long press both toggle the item's selection.
        viewimages.addOnItemTouchListener(new RecyclerTouchListener(this, viewimages, new ItemTouchClickListener()));
        actionModeCallback.setOnEditClick(new ToolbarActionModeCallbackAll.MyListener() {
            @Override
            public void callback(final ArrayList<ItemModel> items) {
                Log.e("callback", items.size() + "..");
                // Rebuilds the slides from the chosen items; the task itself refuses fewer than
                // two photos.
                new SelectedBitmapChangerTask(items).execute();


            }


            @Override
            public void callbackdialog() {
                AlertDialogsHelper.getTextInfoDialog(AllMediaEncodingActivity.this, R.string.info, R.string.information_message).show();

            }

        });
        getSupportActionBar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("finish", "finish");
        finish();
    }

    class ItemTouchClickListener implements RecyclerClickListener {

        @Override
        public void onClick(View view, int position) {
            Log.e("kjhkjhjk", "position" + position + "onclick");
            onListItemSelect(position);
        }

        @Override
        public void onLongClick(View view, int position) {
            Log.e("kjhkjhjk", "position" + position);
            onListItemSelect(position);

        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encoding);
        setLightStatusBar(this);
        viewimages = findViewById(R.id.view_images);
        previewVideo = findViewById(R.id.video_view);
        shareButton = findViewById(R.id.ic_share);
        // The binary is loaded at start-up, before any encoding runs.
        ffmpeg = FFmpeg.getInstance(this);
        Log.e("ffhfkjhjhjkjhkj", ffmpeg + "....");
        loadFFMpegBinary();

        viewimages.setLayoutManager(new GridLayoutManager(AllMediaEncodingActivity.this, 3));
        // Read from the fragment's static list rather than from the Intent; media.get(0) below
        // needs at least one photo.
        media = MomentFragment.media;
        Log.e("media....unoque", media.get(0).dateTaken + "_...");
        long currentTime = media.get(0).dateTaken;
        // For a dateTaken of 1234 the cache file is 1234__1.mp4, because the prefix already ends
        // in an underscore and "_1" adds another.
        String filePrefix = currentTime + "_";
        Banner.Admob(AllMediaEncodingActivity.this, findViewById(com.facebook.ads.R.id.ad_container));

        File tempVideoFile = new File(getCacheDir() + File.separator + filePrefix + "_1" + ".mp4");
        Log.e("fjkfjkj", tempVideoFile + "..");

        // EncodingTask builds the same path, so the reuse check, the encoder output and sharing
        // all use one file.
        videoFile = new File(getCacheDir() + File.separator + filePrefix + "_1" + ".mp4");

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("share", "click....");
                // The authority must match a FileProvider declared by the app, and videoFile must
                // lie under a path that provider exposes, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(AllMediaEncodingActivity.this, "org.dalrevan.gallery.provider", videoFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // setFlags replaces any earlier flags; the prefix grant set here is then kept
                // together with the two flags added after it.
                shareIntent.setFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //temp permission for receiving app
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.send_to)));
            }
        });
        // Must run before BitmapChangerTask, which reads sectionList.
        getSectionalList(media);
        // A video left from an earlier launch for the same first photo is played instead of being
        // encoded again; EncodingTask deletes a failed one so it is not reused.
        if (videoFile.exists()) {
            initView();
            previewVideo.setVideoPath(videoFile.getAbsolutePath());
            // The prepared listener is attached 100 ms later.
            new Handler().postDelayed(new PlayerStartRunnable(), 100);

        } else {
            new BitmapChangerTask().execute();
        }

    }

    class PlayerStartRunnable implements Runnable {
        @Override
        public void run() {
            previewVideo.setOnPreparedListener(new LoopingPreparedListener());
        }

        class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set every time the player is prepared, so the preview restarts on its
                // own.
                mp.setLooping(true);
                previewVideo.start();
            }
        }
    }

    /**
     * Appends one slide for each sectionList photo to App.bitmapList, in order, off the UI thread
     * and behind a dialog that cannot be cancelled. When done, it builds the grid and starts
     * EncodingTask.
     */
    private class BitmapChangerTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < sectionList.size(); i++) {
                //Rescaled Unsquazzed Bitmap for Background
                Bitmap photo = BitmapFactory.decodeFile(sectionList.get(i).path);
                Bitmap overlayResult = getBitmap(photo);
                App.bitmapList.add(overlayResult);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AllMediaEncodingActivity.this);
            progressDialog.setMessage("Preparing..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // The grid is built only after the slides exist, and encoding starts only after that,
            // because EncodingTask reads App.bitmapList.
            initView();
            new EncodingTask().execute();
        }
    }

    /**
     * Encodes App.bitmapList into tempVideoFile one slide after another and reports the slide
     * number to a horizontal progress dialog. Afterwards it plays the video, or deletes it on
     * failure. It must be started on the UI thread, since onPreExecute and onPostExecute touch
     * views.
     */
    public class EncodingTask extends AsyncTask<Void, String, Void> {

        ProgressDialog progressDialog;
        ProgressDialog secondaryDialog;
        Random random = new Random();
        int maxValue;
        int minValue;
        int randomValue;
        String filePrefix;
        File tempVideoFile;
        /** Set when a slide could not be captioned or encoded, so the video is incomplete. */
        boolean failed;

        public EncodingTask() {
            // the bounds are still 0 here, so randomValue ends up 0
            randomValue = random.nextInt(maxValue - minValue + 1) + minValue;
            maxValue = 80;
            minValue = 65;
            // Same naming scheme as onCreate, so tempVideoFile and videoFile point to one file.
            filePrefix = media.get(0).dateTaken + "_";
            tempVideoFile = new File(getCacheDir() + File.separator + filePrefix + "_1" + ".mp4");
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        protected Void doInBackground(Void... voids) {
            long startTime = System.currentTimeMillis();
            SlideEncoder slideEncoder = new SlideEncoder();
            try {
                slideEncoder.prepareEncoder(tempVideoFile);
                progressDialog.setMax(App.bitmapList.size());
                Log.e("bitmaplist encode", App.bitmapList.size() + "....");
                // With four slides the effects run 1, 2, 0, 1: the first slide resets the shared
                // App.SLIDE_EFFECT to 1 and each later slide moves it on.
                for (int j = 0; j < App.bitmapList.size(); j++) {
                    publishProgress(String.valueOf(j + 1));
                    Bitmap previousSlide;
                    Bitmap currentSlide;
                    SlideShow.init(AllMediaEncodingActivity.this);
                    Random r = new Random();
                    int i1 = r.nextInt(4) + 1;
                    Log.e("random no..", i1 + "..." + App.SLIDE_EFFECT);
                    // Each slide transitions from the previous bitmap to the current one; the
                    // first has no previous bitmap, so previousSlide is null.
                    previousSlide = (j > 0) ? App.bitmapList.get(j - 1) : null;
                    if (j == 0) {
                        // first slide: blurred image with the place or date written on it
                        App.SLIDE_EFFECT = 1;
                        // The first slide is blurred again with radius 10 and then captioned; an
                        // EXIF read failure inside captionImage ends the run here.
                        currentSlide = captionImage(NativeStackBlur.process(App.bitmapList.get(j), 10));
                        // The first slide runs App.SLIDE_TIME * 60 frames and later slides run
                        // App.FRAME_PER_SEC * App.SLIDE_TIME, so their lengths match only when
                        // App.FRAME_PER_SEC is 60.
                        for (int i = 0; i < App.SLIDE_TIME * 60; i++) {
                            slideEncoder.drainEncoder(false);
                            slideEncoder.generateFrame(previousSlide, currentSlide);
                        }
                    }
                    else {
                        // cycle the slide effect 1 -> 2 -> 0 -> 1
                        if (App.SLIDE_EFFECT == 1) {
                            App.SLIDE_EFFECT = 2;
                        } else if (App.SLIDE_EFFECT == 2) {
                            App.SLIDE_EFFECT=0;
                        } else {
                            App.SLIDE_EFFECT =1;
                        }
                        currentSlide = App.bitmapList.get(j);
                        for (int frameCount = 0; frameCount < App.FRAME_PER_SEC * App.SLIDE_TIME; frameCount++) {
                            slideEncoder.drainEncoder(false);
                            slideEncoder.generateFrame(previousSlide, currentSlide);
                        }
                    }
                }
                // send end-of-stream to encoder, and drain remaining output
                slideEncoder.drainEncoder(true);
            } catch (IOException e) {
                Log.e("exception", e.getMessage() + "...");
                e.printStackTrace();
                failed = true;
            } catch (Throwable e) {
                slideEncoder.releaseEncoder();
                failed = true;
            }
            slideEncoder.releaseEncoder();
            Log.e("f1...path", tempVideoFile.getAbsolutePath() + "..." + videoFile.getAbsolutePath());
            long endTime = System.currentTimeMillis();
            Log.e("TAG", "total time : " + (endTime - startTime) + ".." + videoFile.getAbsolutePath());
            return null;
        }

        /**
         * Draws a caption on a copy of the slide in 70 px white text, 60 px from the left and 70
         * px above the bottom edge. The caption is the place of the last geotagged photo in
         * sectionList, or else the first photo's date.
         */
        private Bitmap captionImage(Bitmap bitmap) throws IOException {
            String strAddress = "";
            // Each photo with GPS data overwrites strAddress, so the last one wins, even when its
            // lookup returns an empty string.
            for (int i = 0; i < sectionList.size(); i++) {
                // An unreadable file throws IOException here, and the encoding run ends as failed.
                ExifInterface exifInterface = new ExifInterface(sectionList.get(i).path);
                float latlong[] = new float[2];
                boolean hasLatLong = exifInterface.getLatLong(latlong);
                if (hasLatLong) {
                    double lat = latlong[0];
                    double lng = latlong[1];
                    strAddress = getCompleteAddressString(lat, lng);
                    Log.e("newstr", strAddress + "...");
                }
            }

            if (strAddress.equals("")) {
                strAddress = getSimpleDate(new Date(media.get(0).dateTaken));
            }
            Log.e("exif... langlong", strAddress);
            // A Canvas can draw only into a mutable bitmap, so a mutable copy is made and the
            // slide passed in is left unchanged.
            Bitmap bmOverlay = bitmap.copy(bitmap.getConfig(), true);

            Canvas canvas = new Canvas(bmOverlay);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The font is loaded from assets on every call.
            Typeface font = Typeface.createFromAsset(getAssets(), "Montserrat-Light.ttf");
            paint.setTypeface(font);
            paint.setColor(Color.WHITE);
            paint.setTextSize(70);
            Rect textRect = new Rect();
            paint.getTextBounds(strAddress, 0, strAddress.length(), textRect);
            canvas.drawText(strAddress, 60, bmOverlay.getHeight() - 70, paint);
            return bmOverlay;

        }

        /**
         * Copies the music.mp3 asset into the cache directory in 1 KB chunks and returns the
         * copy's path. Errors during the copy are caught, and the path is returned either way.
         */
        private String copyFile(Context context) {
            AssetManager assetManager = context.getAssets();
            String temp_music_path = getCacheDir() + File.separator + "music.mp3";
            File temp_music_file = new File(temp_music_path);
            try {
                // An existing copy is overwritten anyway, because FileOutputStream truncates the
                // file.
                temp_music_file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            InputStream inputStream = null;
            try {
                inputStream = assetManager.open("music.mp3");
                OutputStream outputStream = new FileOutputStream(temp_music_file);
                // Transfer bytes from in to out
                byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.close();
                inputStream.close();


            } catch (Exception e) {
                e.getMessage();
            }
            return temp_music_file.getAbsolutePath();
        }

        class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //temp permission for receiving app
                startActivity(Intent.createChooser(shareIntent, getString(R.string.send_to)));
            }
        }

        /**
         * Builds FFmpeg arguments that copy the video stream of videoSrc and the audio of audioSrc
         * into outputPath, overwriting it. -shortest, added unless isVideoMute, cuts the output to
         * the shorter input. The command is split on single spaces, so no path may contain a
         * space.
         */
        public String[] genVideoWithAudio(String videoSrc, String audioSrc, String outputPath, boolean isVideoMute) {
            String cmd =
                    "-i " + videoSrc +
                            " -i " + audioSrc +
                            " -c copy -map 0:v -map 1:a -strict experimental " + (isVideoMute ? "" : "-shortest ") + outputPath + " -y";

            return cmd.split(" ");
        }

        /**
         * SimpleDateFormat uses the default locale, so the month abbreviation follows the device
         * language.
         */
        public String getSimpleDate(Date date) {
            String pattern = "MMM dd, yyyy";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            return simpleDateFormat.format(date);
        }

        /**
         * Dismisses the progress dialog first, then starts the command asynchronously; if another
         * FFmpeg command is already running, nothing is started.
         */
        private void execFFmpegBinary(final String[] command) {
            progressDialog.dismiss();
            try {
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String s) {
                    }

                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onProgress(String s) {

                        // Each progress line is logged with itself as the tag.
                        Log.d(s, s);

                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                // FFmpeg is already running; ignored
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected void onPostExecute(Void aVoid) {
            // Plays tempVideoFile, which is the same file as videoFile, so sharing sends this new
            // video, or drops it when encoding failed. It then clears the slide list and the grid
            // selection.
            super.onPostExecute(aVoid);
            String musicPath = copyFile(AllMediaEncodingActivity.this);
            try {
                // createNewFile does nothing when the encoder has already written the file, so the
                // video is kept.
                videoFile.createNewFile();

                Log.e("fjkskgk", musicPath + "...");

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Dismissed before either branch, so the dialog never outlives the task.
            progressDialog.dismiss();
            if (failed) {
                // an incomplete video is neither played nor kept, or a later launch would reuse it
                tempVideoFile.delete();
                previewVideo.stopPlayback();
                Toast.makeText(AllMediaEncodingActivity.this, "Could not make the moment...", Toast.LENGTH_SHORT).show();
            } else {
                previewVideo.setVideoPath(tempVideoFile.getAbsolutePath());

                previewVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.setLooping(true);
                        previewVideo.start();
                    }
                });
            }

            // Cleared so the next run starts with an empty list; the bitmaps are not recycled
            // here.
            App.bitmapList.clear();
            Log.e("bitmaplist", App.bitmapList.size() + "....");

            // removeSelection runs after every run, whether it succeeded or failed.
            adapter.removeSelection();
            Log.e("file...", videoFile.getAbsolutePath() + "....");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AllMediaEncodingActivity.this);
            progressDialog.setTitle("Generating Moments..");
            // The bar's maximum is set by doInBackground to the slide count.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
            try {
                // The output file is created before the background work starts.
                tempVideoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            secondaryDialog = new ProgressDialog(AllMediaEncodingActivity.this);

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Receives j + 1 from doInBackground, so the bar reads 1 of N on the first slide and N
            // of N on the last.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // App.bitmapList is static and outlives the activity, so its bitmaps are recycled and the
        // list is emptied here; null entries from failed decodes are skipped.
        for (Bitmap bitmap : App.bitmapList) {
            if (bitmap != null)
                bitmap.recycle();
        }
        App.bitmapList.clear();

    }

    /**
     * Draws foreground onto background in place and returns a copy scaled to 800 px on its longer
     * side, for example 1000x500 becomes 800x400. A wide foreground is centred vertically, a tall
     * one horizontally and a square one both ways. With a 1080x1080 background and a 1080x810
     * foreground, centreY is (1080 - 810) / 2 = 135.
     */
    public Bitmap putOverlay(Bitmap background, Bitmap foreground) {

        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();

        // No copy is made: the canvas draws straight onto the caller's background.
        Bitmap newBitmap = background;
        Canvas canvas = new Canvas(newBitmap);

        float centreX = 0;
        float centreY = 0;
        // Both tests pass for a square foreground, so it is centred on both axes.
        if (fgWidth >= fgHeight) {
            centreY = (bgHeight - foreground.getHeight()) / 2;
        }
        if (fgHeight >= fgWidth) {
            centreX = (bgWidth - foreground.getWidth()) / 2;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(foreground, centreX, centreY, paint);
        int oldBitmapWidth = newBitmap.getWidth();
        int oldBitmapHeight = newBitmap.getHeight();

        if (oldBitmapWidth > oldBitmapHeight) {
            // Integer division truncates; a 1080x810 bitmap gives 800 * 810 / 1080 = 600.
            int i = 800 * oldBitmapHeight / oldBitmapWidth;
            newBitmap = Bitmap.createScaledBitmap(newBitmap, 800, i, true);
        } else if (oldBitmapWidth < oldBitmapHeight) {
            int i = 800 * oldBitmapWidth / oldBitmapHeight;
            newBitmap = Bitmap.createScaledBitmap(newBitmap, i, 800, true);
        } else {
            newBitmap = Bitmap.createScaledBitmap(newBitmap, 800, 800, true);

        }
        return newBitmap;
    }

    /**
     * Drops only the reference; the action mode itself is not finished here.
     */
    public void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }

    /**
     * Rebuilds App.bitmapList from the photos picked in the grid. When there are at least two
     * slides, it deletes the cached video and encodes a new one.
     */
    private class SelectedBitmapChangerTask extends AsyncTask<Void, Void, Void> {
        ArrayList<ItemModel> items;

        public SelectedBitmapChangerTask(ArrayList<ItemModel> items) {
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A file that fails to decode adds a null entry, which still counts toward the size
            // checks in onPostExecute.
            for (int i = 0; i < items.size(); i++) {
                Log.e("getBi", "jhjhjj h    " + i);
                //Rescaled Unsquazzed Bitmap for Background
                Bitmap photo = BitmapFactory.decodeFile(items.get(i).getSubTitle());
                Bitmap overlayResult = getBitmap(photo);

                App.bitmapList.add(overlayResult);
            }


            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new ProgressDialog(AllMediaEncodingActivity.this);
            loadingDialog.show();
            // Cleared on the UI thread before the background loop starts, so only the selected
            // photos become slides.
            App.bitmapList.clear();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingDialog.dismiss();
            // Zero slides and a single slide are both refused with a message, because encoding
            // needs at least two.
            if (App.bitmapList.size() <= 0) {
                Toast.makeText(AllMediaEncodingActivity.this, "Please Select photo...", Toast.LENGTH_SHORT).show();
            } else if (App.bitmapList.size() == 1) {
                Toast.makeText(AllMediaEncodingActivity.this, "Select more than 1 Photo...", Toast.LENGTH_SHORT).show();
            } else {
                // The previous video is deleted before the new one is encoded into the same path.
                videoFile.delete();
                new EncodingTask().execute();

            }
        }
    }
}
