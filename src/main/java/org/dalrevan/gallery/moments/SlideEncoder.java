package org.dalrevan.gallery.moments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.dalrevan.gallery.App;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the frames that SlideShow draws as H.264 and writes them into an MPEG-4 file. Frames
 * enter the encoder as YUV420 semi-planar input buffers.
 */
public class SlideEncoder {
    private static final String MIME_TYPE = "video/avc";
    /** The slides that getBitmap makes are 800x800. */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 800;
    private static final int BIT_RATE = 4000000;
    private static final long TIMEOUT_USEC = 10000;

    private MediaCodec encoder;
    private MediaMuxer muxer;
    private int trackIndex;
    private boolean muxerStarted;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(frame);
    private final int[] argb = new int[WIDTH * HEIGHT];
    private final byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
    private long frameCount;

    public void prepareEncoder(File outputFile) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, WIDTH, HEIGHT);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, App.FRAME_PER_SEC);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        trackIndex = -1;
        muxerStarted = false;
        frameCount = 0;
    }

    /** Draws the next frame of the slide and queues it into the encoder. */
    public void generateFrame(Bitmap previous, Bitmap current) {
        SlideShow.drawFrame(canvas, previous, current);
        frame.getPixels(argb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        toYuv420SemiPlanar();
        int index = dequeueInputBuffer();
        ByteBuffer input = encoder.getInputBuffer(index);
        input.clear();
        input.put(yuv);
        encoder.queueInputBuffer(index, 0, yuv.length, frameCount++ * 1000000L / App.FRAME_PER_SEC, 0);
    }

    /**
     * Moves the encoder's finished output into the muxer. With endOfStream the end of the stream
     * is queued first and the output is drained up to it.
     */
    public void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            encoder.queueInputBuffer(dequeueInputBuffer(), 0, 0,
                    frameCount * 1000000L / App.FRAME_PER_SEC, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        while (true) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // the codec config goes to the muxer with the output format
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && muxerStarted) {
                    output.position(bufferInfo.offset);
                    output.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, output, bufferInfo);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }
    }

    /** Stops and frees the encoder and the muxer; a second call does nothing. */
    public void releaseEncoder() {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (muxer != null) {
            if (muxerStarted) muxer.stop();
            muxer.release();
            muxer = null;
        }
    }

    /** Waits for a free input buffer, draining output while the encoder has none. */
    private int dequeueInputBuffer() {
        int index;
        while ((index = encoder.dequeueInputBuffer(TIMEOUT_USEC)) < 0) {
            drainEncoder(false);
        }
        return index;
    }

    /** BT.601 video range: a Y plane, then interleaved U and V for each 2x2 block. */
    private void toYuv420SemiPlanar() {
        int uv = WIDTH * HEIGHT;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int color = argb[y * WIDTH + x];
                int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
                yuv[y * WIDTH + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
