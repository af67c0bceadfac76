/*
 * Records the screen to an MP4 file and saves JPEG screenshots, using either MediaProjection (a
 * virtual display mirrored into an ImageReader) or root mode (a root shell command plus a native
 * image producer that feeds CaptureLoop). In projection mode, init opens the muxer and starts the
 * video encoder, the optional audio encoder, the LooperThread and the AudioEncodeThread.
 * recordFrame converts each RGBA image to YUV through native DoPP and passes it to feedEncoder.
 * Both encoders add tracks to one MediaMuxer under muxerLock, and the muxer starts once
 * expectedTracks tracks exist. stop and stopEncoder set Status_Stopping and feed dummy frames
 * until the encoders report end of stream, then release everything.
 */
package com.welsara.kk.ScreenCap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welsara.kk.AppState;
import com.welsara.kk.R;
import com.welsara.kk.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenCap {
    String tag = ScreenCap.class.getName();
    /**
     * Failure value returned by init, feedEncoder, initVideoEncoder and openMuxer. Success is 0 in
     * each of them.
     */
    private int errorCode = -1;
    //pixel format code handed to the native converter, NV12 by default
    int colorFormat = 1879048195;
    private String videoMime = MediaFormat.MIMETYPE_VIDEO_AVC;

    /**
     * Created and started by initVideoEncoder and set back to null by stopVideoEncoder.
     * feedEncoder and stopVideoEncoder both synchronize on the codec object, so the codec cannot
     * be stopped while a frame is being queued or drained.
     */
    MediaCodec videoEncoder = null;

    /**
     * Set by feedEncoder when an output buffer carries BUFFER_FLAG_END_OF_STREAM. Once it is true,
     * feedEncoder returns 0 at once, and the stop loops use it as their exit condition.
     */
    boolean videoEos = false;
    /**
     * Becomes true once a video sample without the end-of-stream flag has been written.
     * releaseMuxer calls muxer.stop() only when this is set; openMuxer resets it for each new
     * file.
     */
    private boolean videoWritten = false;
    private MediaFormat videoMediaFormat = null;

    /**
     * expectedTracks is 1 for video only, or 2 when the constructor saw recordAudio with
     * audioAvailable; startAudioEncoder drops it back to 1 on failure. addedTracks is raised by
     * each addTrack call, and the muxer is started when the two counts match.
     */
    private int expectedTracks = 1, addedTracks = 0;

    /**
     * Track indexes returned by MediaMuxer.addTrack. They stay -1 until the matching encoder
     * reports its output format.
     */
    private int videoTrack = -1, audioTrack = -1;
    private MediaMuxer muxer = null;
    /**
     * Samples that arrive while muxerStarted is false are not written: the video path logs an
     * error, and the audio path drops them silently.
     */
    private boolean muxerStarted = false, audioTrackAdded = false, videoTrackAdded = false;

    AudioEncodeThread audioThread = null;
    /**
     * Sized in startAudioEncoder to twice the AudioRecord minimum buffer. The first read there
     * goes into it to check that the microphone delivers data.
     */
    byte[] audioBuffer;
    AudioRecord audioRecord = null;
    private MediaFormat audioMediaFormat = null;
    MediaCodec audioEncoder = null;
    boolean audioEos = false;

    //the samping rate, 44100 is a good quality
    static int sampleRate = 44100;
    //the channel config, mono
    static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    //16 bit is a normal bits length for a sample
    static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private String audioMime = MediaFormat.MIMETYPE_AUDIO_AAC;

    /**
     * Presentation time in microseconds used for video frames when audio is recorded. This file
     * only reads it: feedEncoder and getRecordedTime.
     */
    long syncTimestamp = 0;
    /**
     * Last PTS given to a video frame in audio mode. If syncTimestamp has not moved past it, the
     * frame gets this value plus 10000 µs, so PTS values keep rising between audio updates.
     */
    private long lastSyncTimestamp = 0;
    /**
     * Guards addTrack, the addedTracks count, muxer.start(), writeSampleData and releaseMuxer. The
     * video and audio threads both add tracks, so the count-and-start step has to be atomic.
     */
    private Object muxerLock = new Object();

    /**
     * Encoder frame size as given to the constructor. When orientation is 1, every consumer swaps
     * the two values.
     */
    int captureWidth = 0, captureHeight = 0;
    private int  bitRate = 0;
    /**
     * Set only by probeAudio. The constructor reads it to choose expectedTracks, so the probe has
     * to run before a ScreenCap is built for audio to count.
     */
    static boolean audioAvailable = false;
    /**
     * The value 1 swaps width and height for the virtual display, the converter output, the
     * encoder format and snapshots. Any other value keeps them as given.
     */
    int orientation = 0;

    /**
     * frameBuffer holds one YUV 4:2:0 frame of width*height*3/2 bytes; for example, 720x1280 gives
     * 1,382,400 bytes. scratchBuffer receives the raw RGBA plane of a reader image. It is
     * allocated from the first image's length, reused afterwards, and cleared by stopEncoder.
     */
    byte[] frameBuffer = null, scratchBuffer = null;
    Process shellProcess = null;

    private Context appContext = null;
    private String outputPath = null;

    boolean paused = false;
    /**
     * firstFrameTime is the wall-clock time of the first queued frame. videoTimestamp is the last
     * video PTS in video-only mode. lastPts is the last PTS written to the muxer. pauseStart and
     * pausedTotal are in milliseconds and are subtracted from video-only timestamps.
     */
    private long firstFrameTime = 0L, videoTimestamp = 0, lastPts = 0, pauseStart = 0, pausedTotal = 0;

    /**
     * Set when a snapshot is requested: by requestSnapshot, or by startProjection while capture is
     * already running. resetSnapshot clears it together with snapshotCount.
     */
    boolean snapshotRequested = false;
    int snapshotCount = 0;

    byte[] pendingBuffer = null;

    private static int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * Volatile because the capture, encoder and control threads all read it. It moves from Started
     * to Stopping to Stopped.
     */
    volatile CaptureStatus status = CaptureStatus.Status_Stopped;

    /**
     * resume, stop and stopEncoder call notifyAll on this object to wake any thread waiting on it
     * while paused.
     */
    Object pauseLock = new Object();

    private VirtualDisplay virtualDisplay = null;
    private ImageReader imageReader = null;
    /**
     * stopEncoder keeps feeding stop frames and waiting while this is true, so an image still
     * being processed finishes before the reader is closed.
     */
    boolean imageBusy = false;

    /**
     * Handle from CreatePP. It is 0 until recordFrame builds the converter from the first image
     * that has a nonzero size. stopEncoder frees it with DestoryPP.
     */
    int ppHandle = 0;
    /**
     * When non-null, reader callbacks are posted to a Handler on this looper. stopEncoder quits it
     * with quitSafely.
     */
    Looper looper = null;

    int encodedFrameCount = 0, rawFrameCount = 0;

    /**
     * Native entry points. CreatePP returns a converter handle that DoPP uses to fill the
     * destination buffer from a source buffer and its strides, and DestoryPP frees it. The image
     * producer calls serve the root-mode capture.
     */
    public native int CreatePP(int srcWidth, int srcHeight, int pixFormat, int width, int height, int rotation);
    public native int DoPP(int ppHandle, byte[] rotateBuffer, int[] dstStride, byte[] byteBuffer, int[] srcStride);
    public native int CreateImageProducer(int width, int height, int pixelformat, int rotate);
    public native int DestoryImageProducer();
    public native int getNeedEncodeImage(byte[] dstBuffer);
    public native int DestoryPP(int ppHandle);

    //watermark
	private Bitmap watermark;
	/**
	 * Watermark size in pixels. watermarkPixels holds its ARGB pixels row by row, read once in the
	 * constructor.
	 */
	int watermarkWidth, watermarkHeight;
	int[] watermarkPixels;

	/**
	 * Returns true only when a new projection and virtual display were created. If capture is
	 * already running, it just marks a snapshot request and returns false. The caller must have
	 * set AppState.resultCode, AppState.projectionIntent and appContext beforehand.
	 */
	public boolean startProjection(){
		boolean result=false;
		if(CaptureStatus.Status_Started == status) {
			snapshotRequested=true;
			return result;
		}

		AppLogger.debug(tag, "tearDownMediaProjection");
		// Stops any earlier projection before asking for a new one, so that only one projection is
		// held in AppState.
		if (null!= AppState.mediaProjection) {
			AppState.mediaProjection.stop();
			AppState.mediaProjection = null;
		}
		AppLogger.debug(tag, "setUpMediaProjection Enter");

		// Polls AppState.shouldStop up to 20 times at 100 ms intervals, which is 2 seconds at
		// most. If the flag is still set after that, no projection is created and false is
		// returned.
		int waitCount = 20;
		while( AppState.shouldStop && waitCount > 0 ) {
			try {
				Thread.sleep( 100 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			waitCount--;
		}

		if (AppState.shouldStop) {
			AppLogger.debug(tag,"MediaProjection not stopped" );
		} else {
			AppLogger.debug(tag,"setUpMediaProjection" );
			if(null==AppState.projectionManager) {
                AppState.projectionManager = (MediaProjectionManager) appContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
			AppState.mediaProjection = AppState.projectionManager.getMediaProjection(AppState.resultCode, AppState.projectionIntent);

			if (null != AppState.mediaProjection) {
				AppState.mediaProjection.registerCallback(new ProjectionCallback(this), null);
				// shouldStop is set here once a projection exists. The wait loop above then holds
				// off the next startProjection until the flag is cleared again.
				AppState.shouldStop = true;
				result = true;
			}
		}

		if(result) {
			AppLogger.debug(tag,"startVirtual");
			int width, height;

			// With orientation 1 the display is created with the video height as its width. For
			// example, 1280x720 in AppState becomes a 720x1280 display.
			if(1 == orientation) {
				width = AppState.videoHeight;
				height = AppState.videoWidth;
			} else {
				width = AppState.videoWidth;
				height = AppState.videoHeight;
			}
			AppLogger.debug(tag,"w="+width+",h="+height);
			// start capture reader
			if((Build.VERSION.SDK_INT==Build.VERSION_CODES.M && Build.MODEL.contains("GALAXY S7 EDGE")) || (Build.VERSION.SDK_INT==Build.VERSION_CODES.N_MR1 && Build.MODEL.contains("p20")))
				imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBX_8888, 2);
			else
				imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);

			// A null handler makes ImageReader deliver callbacks on the calling thread's looper. A
			// non-null looper routes them to that looper's thread instead.
			imageReader.setOnImageAvailableListener(new ImageAvailableListener(this), null != looper ? new Handler(looper) : null);
			// AUTO_MIRROR makes the virtual display copy the screen content into the reader's
			// surface at the given size and AppState.densityDpi.
			virtualDisplay = AppState.mediaProjection.createVirtualDisplay("screen-mirror", width, height, AppState.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
		}
		return result;
	}


	/**
	 * Detaches the frame listener first so no new frame callback starts during teardown, then
	 * releases the virtual display and stops the projection. imageReader must exist, which means
	 * startProjection must have succeeded.
	 */
	final void stopProjection() {
		AppLogger.debug(tag, "stopProjection IN");
		imageReader.setOnImageAvailableListener(null, null);

		AppLogger.debug(tag,"stopVirtual");
		if(null!=virtualDisplay) {
			virtualDisplay.release();
			virtualDisplay = null;
		}

		AppLogger.debug(tag,"tearDownMediaProjection");
		if (null!= AppState.mediaProjection) {
			AppState.mediaProjection.stop();
			AppState.mediaProjection = null;
		}

		AppLogger.debug(tag,"stopProjection OUT");
	}

    /**
     * Takes the newest reader image and writes it as a timestamped JPEG in AppState.saveDir. It
     * then asks the media scanner to index the file and sends message 3 to AppState.uiHandler.
     * Returns false when no image could be acquired.
     */
    boolean saveScreenshot(ImageReader reader) {
        AppLogger.info(tag, "saveScreenshot");
        Image image;
        try {
            image = reader.acquireLatestImage();
        } catch (Exception e) {
            AppLogger.debug(tag, "saveScreenshot imageReader not ready");
            image = null;
        }
        boolean captured = false;
        if (null == image) {
            AppLogger.debug(tag, "saveScreenshot no image data is available ");
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            Bitmap bitmap = Bitmap.createBitmap((rowStride - pixelStride * width) / pixelStride + width, height,
                    Bitmap.Config.ARGB_8888);
            // the watermark is drawn unless the registration check passes
            if (AppState.idleTime != AppState.frameIndex * 1005 + AppState.sessionCount) {
                int length = buffer.limit() - buffer.position();
                if (buffer.isReadOnly()) {
                    AppLogger.error(tag, "ByteBuffer read only! ");
                } else {
                    if (null == scratchBuffer)
                        scratchBuffer = new byte[length];
                    buffer.get(scratchBuffer, 0, length);
                }
                // The watermark stride is given in pixels (rowStride/pixelStride), since
                // drawWatermark multiplies by 4 itself.
                drawWatermark(scratchBuffer, rowStride / pixelStride, width, height, watermarkPixels, watermarkWidth, watermarkHeight);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(scratchBuffer));
            } else {
                bitmap.copyPixelsFromBuffer(buffer);
            }
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            // The image is closed only after the cropped bitmap exists, because until then the
            // bitmap data comes from the image's buffer.
            image.close();
            String timeString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String path = AppState.saveDir + File.separator + timeString + ".jpg";
            Utils.saveBitmap(croppedBitmap, path);
            scanMedia(path);
            Handler handler = AppState.uiHandler;
            if (null != handler)
                handler.sendEmptyMessage(3);
            AppLogger.debug(tag, "screenshot saved");
            captured = true;
        }
        return captured;
    }

    /**
     * Converts the newest reader image into frameBuffer and feeds it to the video encoder. When no
     * image is available it returns without feeding anything. Converter dimensions are fixed by
     * the first image, so later images are expected to have the same size.
     */
    void recordFrame(ImageReader reader) {
        AppLogger.info(tag, "recordFrame");
        Image image;
        try {
            image = reader.acquireLatestImage();
        } catch (Exception e) {
            AppLogger.debug(tag, "imageReader not ready");
            image = null;
        }
        if (null == image) {
            AppLogger.debug(tag, "no image data is available ");
            return;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        // The output size is swapped for orientation 1, so the converter produces frames that
        // match the encoder format set in initVideoEncoder.
        if (0 == ppHandle && 0 != width && 0 != height) {
            int dstWidth, dstHeight;
            if (1 == orientation) {
                dstWidth = captureHeight;
                dstHeight = captureWidth;
            } else {
                dstWidth = captureWidth;
                dstHeight = captureHeight;
            }
            ppHandle = CreatePP(width, height, 922752887, dstWidth, dstHeight, colorFormat);
        }
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int length = buffer.limit() - buffer.position();
        AppLogger.info(tag, "recordFrame miScreenCapWidth" + captureWidth + ",miScreenCapHeight" + captureHeight);
        if (null == scratchBuffer)
            scratchBuffer = new byte[length];
        buffer.get(scratchBuffer, 0, length);

        // Destination strides per plane in bytes. For NV12 (one Y plane plus one interleaved UV
        // plane), every row is lineWidth bytes: 720 gives 720, 720, 720. For I420 the two chroma
        // planes are half as wide: 720 gives 720, 360, 360.
        int[] dstStride = new int[3];
        int lineWidth = captureWidth;
        if (1 == orientation)
            lineWidth = captureHeight;
        if (1879048195 == colorFormat) {
            // NV12
            dstStride[0] = lineWidth;
            dstStride[1] = dstStride[0];
            dstStride[2] = dstStride[1];
        } else if (1342179345 == colorFormat) {
            // I420
            dstStride[0] = lineWidth;
            dstStride[1] = dstStride[0] / 2;
            dstStride[2] = dstStride[1];
        }
        int[] srcStride = new int[3];
        // Only the source row stride in bytes is filled in, since the RGBA image has a single
        // plane.
        srcStride[0] = planes[0].getRowStride();
        long startTime = System.currentTimeMillis();
        if (AppState.idleTime != AppState.frameIndex * 1005 + AppState.sessionCount)
            drawWatermark(scratchBuffer, srcStride[0] / 4, width, height, watermarkPixels, watermarkWidth, watermarkHeight);
        DoPP(ppHandle, frameBuffer, dstStride, scratchBuffer, srcStride);
        AppLogger.debug(tag, "recordFrame DoPP cost=" + (System.currentTimeMillis() - startTime));
        image.close();
        // The whole frameBuffer is queued, width*height*3/2 bytes from the constructor, regardless
        // of how much DoPP wrote.
        feedEncoder(frameBuffer, frameBuffer.length);
    }

    void resetSnapshot() {
        snapshotRequested = false;
        snapshotCount = 0;
    }

    void requestSnapshot() {
        snapshotRequested = true;
    }

    /**
     * Decodes one YUV 4:2:0 frame into ARGB pixels and saves it as a timestamped JPEG, using the
     * layout recorded in colorFormat. For orientation 1 the width and height are swapped first.
     * The conversion uses the BT.601 limited-range coefficients, with each channel clamped to
     * 0..255. Returns 0.
     */
    int saveSnapshot(byte[] data) {
        int width = captureWidth;
        int height = captureHeight;
        int[] pixels = new int[width * height];
        if (1 == orientation) {
            int temp = height;
            height = width;
            width = temp;
        }
        AppLogger.info(tag, "Snapshot ==>NV12ToRGB before");
        long startTime = System.currentTimeMillis();
        if (1879048195 == colorFormat) {
            AppLogger.debug(tag, "ColorSpace change NV12ToARGB32 w=" + width + ",h=" + height);
            int frameSize = width * height;
            pixels = new int[frameSize];
            int index = 0;
            for (int row = 0; row < height; row++) {
                int yRow = row * width;
                // NV12 keeps one interleaved U,V pair per 2x2 block after the Y plane. For a 4x4
                // frame, the pixel at row 3, col 3 uses Y at 15, and uvRow = 1*4+16 = 20, so U is
                // at 22 and V at 23.
                int uvRow = row / 2 * width + frameSize;
                for (int col = 0; col < width; col++) {
                    int yIndex = yRow + col;
                    int uIndex = col / 2 * 2 + uvRow;
                    int vIndex = uIndex + 1;
                    // Limited-range offsets: Y starts at 16 and chroma is centred on 128. For
                    // example, Y=235 with U=V=128 gives 219*1.164 ≈ 254 for each channel.
                    double y = (data[yIndex] & 0xff) - 16;
                    double u = (data[uIndex] & 0xff) - 128;
                    double v = (data[vIndex] & 0xff) - 128;
                    int r = (int) (v * 1.596 + y * 1.164);
                    int g = (int) (y * 1.164 - v * 0.813 - u * 0.392);
                    int b = (int) (u * 2.017 + y * 1.164);
                    if (r < 0) {
                        r = 0;
                    } else if (r > 255) {
                        r = 255;
                    }
                    if (g < 0) {
                        g = 0;
                    } else if (g > 255) {
                        g = 255;
                    }
                    if (b < 0) {
                        b = 0;
                    } else if (b > 255) {
                        b = 255;
                    }
                    pixels[index] = 0xff000000 | r << 16 | g << 8 | b;
                    index++;
                }
            }
        } else if (1342179345 == colorFormat) {
            AppLogger.debug(tag, "ColorSpace change I420ToARGB32 w=" + width + ",h=" + height);
            int frameSize = width * height;
            pixels = new int[frameSize];
            int quarterSize = frameSize / 4;
            int index = 0;
            for (int row = 0; row < height; row++) {
                int yRow = row * width;
                // I420 stores a quarter-size U plane after Y and then a V plane of the same size.
                // For a 4x4 frame (frameSize 16, quarterSize 4), row 3, col 3 gives uRow =
                // 1*4/2+16 = 18, U at 19 and V at 23.
                int uRow = row / 2 * width / 2 + frameSize;
                for (int col = 0; col < width; col++) {
                    int yIndex = yRow + col;
                    int uIndex = col / 2 + uRow;
                    int vIndex = uIndex + quarterSize;
                    double y = (data[yIndex] & 0xff) - 16;
                    double u = (data[uIndex] & 0xff) - 128;
                    double v = (data[vIndex] & 0xff) - 128;
                    int r = (int) (v * 1.596 + y * 1.164);
                    int g = (int) (y * 1.164 - v * 0.813 - u * 0.392);
                    int b = (int) (u * 2.017 + y * 1.164);
                    if (r < 0) {
                        r = 0;
                    } else if (r > 255) {
                        r = 255;
                    }
                    if (g < 0) {
                        g = 0;
                    } else if (g > 255) {
                        g = 255;
                    }
                    if (b < 0) {
                        b = 0;
                    } else if (b > 255) {
                        b = 255;
                    }
                    pixels[index] = r << 16 | 0xff000000 | g << 8 | b;
                    index++;
                }
            }
        }
        AppLogger.info(tag, "Snapshot ==>NV12ToRGB cost=" + (System.currentTimeMillis() - startTime));
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        String timeString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String path = AppState.saveDir + File.separator + timeString + ".jpg";
        Utils.saveBitmap(bitmap, path);
        scanMedia(path);
        Handler handler = AppState.uiHandler;
        if (null != handler)
            handler.sendEmptyMessage(3);
        AppLogger.info(tag, "Snapshot ==>SaveScreenShot cost=" + (System.currentTimeMillis() - startTime));
        return 0;
    }

    /**
     * Starts capture. In projection mode it creates the projection, then (when wantMuxer is set)
     * the muxer, the video encoder and, if possible, the audio encoder, before starting the worker
     * threads. In root mode it launches the shell process and CaptureLoop. Returns 0 on success,
     * or the failing step's error value.
     */
    public int init( boolean wantMuxer ) {
    	AppLogger.info(tag, "init");

    	if(AppState.useProjection){
    		AppLogger.info(tag, "init21");
    		int ret=0;
    		boolean audioReady = false;
    		if(!startProjection())
    			ret=-1;
    		else {
	    		AppState.writeVideo =  wantMuxer;
	    		if(true == AppState.writeVideo) {
		    		// The muxer must exist before any encoder runs, because the encoders add their
		    		// tracks to it as soon as their output format is known.
		    		ret = openMuxer();
		    		if(0!=ret)
		    			return ret;

		    		ret = initVideoEncoder();
		    		if(0!=ret)
		    			return ret;

		    		// If startAudioEncoder fails it resets expectedTracks to 1, so the muxer can
		    		// still start with the video track alone.
		    		if(AppState.recordAudio && true == audioAvailable) {
		    			audioReady = startAudioEncoder();
		    		}
	    		}

	    		//enable video data thread after audio
                new LooperThread(this).start();
                // Gives the LooperThread 10 ms to start before status becomes Started and frames
                // are accepted.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                status = CaptureStatus.Status_Started;

	    		//enable audio data thread
	    		if (null == audioThread && AppState.recordAudio && AppState.writeVideo==true && audioReady == true) {
	    		    audioThread = new AudioEncodeThread(this);
	    		    audioThread.start();
	    		}

    		}
    		return ret;

    	}

    	AppState.writeVideo =  wantMuxer;
        try {
            AppLogger.debug(tag,"Starting native process");
            // Runs AppState.sharedBufferServerPath as a root shell command, then waits 200 ms for it to come
            // up. A command that cannot be started fails the init.
            shellProcess = Runtime.getRuntime().exec(new String[]{"su", "-c", AppState.sharedBufferServerPath});
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AppLogger.debug(tag,"Native process started");
        } catch (IOException e) {
            Log.e(tag,"Error starting a new native process", e);
            return errorCode;
        }
        //enable video data thread
        new Thread(new CaptureLoop(this)).start();

        return 0;
    }

    /**
     * Stores the capture settings and allocates one YUV 4:2:0 frame buffer. It then decodes the
     * watermark resource into ARGB pixels for drawWatermark. The number of expected muxer tracks
     * depends on the static audioAvailable flag at this moment.
     */
    public ScreenCap(Context context, int width, int height, int bitrate, int orientation) {
        appContext = context;
    	captureWidth = width;
    	captureHeight = height;
    	bitRate = bitrate;
    	this.orientation = orientation;
    	frameBuffer =  new byte[width * height * 3 /2];

    	if(AppState.recordAudio && audioAvailable)
    	    expectedTracks = 2;

        watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_kk);
        watermarkWidth=watermark.getWidth();
        watermarkHeight=watermark.getHeight();
        watermarkPixels=new int[watermarkWidth*watermarkHeight];
        watermark.getPixels(watermarkPixels, 0, watermarkWidth, 0,0,watermarkWidth,watermarkHeight);
    }

    /**
     * Bytes of one sample frame: the PCM sample size times the channel count. Example: 16-bit
     * stereo gives 4.
     */
    static int getSampleBytes(ScreenCap cap, int audioFormat, int channelConfig) {
        // 8-bit PCM is 1 byte per sample, float is 4, and all other encodings count as 16-bit,
        // which is 2.
        int sampleSize = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1
                : audioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
        // Channel masks have one bit per channel. CHANNEL_IN_MONO has one set bit, while
        // CHANNEL_IN_STEREO (12, binary 1100) has two.
        return sampleSize * Integer.bitCount(channelConfig);
    }

    /**
     * Root mode: ends the capture loop, then releases the image producer and the root daemon as
     * stop() does after its wait.
     */
    void releaseResources() {
        // Setting Stopped first ends the root capture loop before the native producer is
        // destroyed.
        status = CaptureStatus.Status_Stopped;
        DestoryImageProducer();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(null != shellProcess)
            shellProcess.destroy();
    }

    /**
     * In projection mode it returns whether a new projection was started. In root mode it runs a
     * SnapshotTask and returns false.
     */
    public boolean start() {
        if(AppState.useProjection)
            return startProjection();
        else{
            new SnapshotTask(this).execute();
            return false;
        }
    }

    /**
     * Returns 2 for any srcWidth except 3, which gives 1, and doubles that unless dstWidth is 16.
     * For example, (3, 16) gives 1 and (2, 12) gives 4.
     */
    private int scaleFactor( int srcWidth,int dstWidth ) {
    	int factor = 1;

    	if(2 == srcWidth)
            factor = 2;
    	else if(3 == srcWidth)
            factor = 1;
        else
            factor = 2;

    	if((12 != dstWidth) && (16 == dstWidth))
            factor *= 1;
    	else
            factor *= 2;

    	return factor;
    }

    /**
     * Queues one raw frame into the video encoder, then drains every ready output buffer into the
     * muxer. The first format change adds the video track, and a buffer flagged end of stream sets
     * videoEos. Returns 0 when the frame was handled or skipped. Returns errorCode when there is
     * no encoder or its buffers cannot be fetched.
     */
    int feedEncoder( byte[] buffer, int length ) {
        MediaCodec encoder = videoEncoder;
        if (null == encoder)
            return errorCode;

        synchronized(encoder) {
            // After stopping, or once end of stream has been seen, extra stop frames from the stop
            // loops are ignored.
            if(status == CaptureStatus.Status_Stopped || videoEos)
                return 0;

            ByteBuffer[] inputBufferArray = null;
            ByteBuffer[] outputBufferArray = null;

            try {
                inputBufferArray = videoEncoder.getInputBuffers();
                outputBufferArray = videoEncoder.getOutputBuffers();
            } catch (IllegalStateException e) {
                return errorCode;
            }

            int inputBufferId = -1;

            try {
                inputBufferId = videoEncoder.dequeueInputBuffer(1000); // timeout in microseconds
            } catch (Exception e) {
                AppLogger.debug(tag, "mVideoEncoder.dequeueInputBuffer exception:"+e.getMessage());
                e.printStackTrace();
                return 0;
            }

            if (inputBufferId >= 0) {
                ByteBuffer  inputBuffer = inputBufferArray[inputBufferId];
                inputBuffer.clear();
                inputBuffer.put(buffer,0,length);
                long videoTimeStamp = 0;

                if( 0 == firstFrameTime )
                    firstFrameTime = System.currentTimeMillis();

                // With audio, video PTS follows the audio clock. Without audio it is elapsed wall
                // time minus paused time, in µs: 3000 ms elapsed with 1000 ms paused gives
                // 2,000,000.
                if( AppState.recordAudio && audioAvailable) {
                    videoTimeStamp = syncTimestamp;
                    if(lastSyncTimestamp >= syncTimestamp) {
                        videoTimeStamp = lastSyncTimestamp + 10000;
                    }
                    lastSyncTimestamp = videoTimeStamp;
                } else {
                    videoTimeStamp = (System.currentTimeMillis() - firstFrameTime - pausedTotal) * 1000;
                    videoTimestamp = videoTimeStamp;
                }
                // While Stopping, every queued frame carries END_OF_STREAM. This is how the 1-byte
                // stop frames from stop and stopEncoder ask the codec to flush.
                int flag = (status == CaptureStatus.Status_Stopping) ? MediaCodec.BUFFER_FLAG_END_OF_STREAM: 0;
                videoEncoder.queueInputBuffer(inputBufferId, 0, length, videoTimeStamp, flag);
                AppLogger.debug(tag,"input raw data,count= "+ ++rawFrameCount+",data length="+length+"videoTimeStamp="+videoTimeStamp+"flag="+flag);
            }
            //get output buffer
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferId;
            try {
                outputBufferId = videoEncoder.dequeueOutputBuffer(bufferInfo, 1000); // timeout in microseconds
            } catch (Exception e) {
                AppLogger.debug(tag,"mVideoEncoder.dequeueOutputBuffer exception:"+e.getMessage());
                e.printStackTrace();
                return 0;
            }
            AppLogger.debug(tag,"video encoder dequeueOutputBuffer outputBufferIndex = "+outputBufferId);
            if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if(true == videoTrackAdded)
                    AppLogger.debug(tag, "video format changed twice");

                if(false == videoTrackAdded) {
                    try {
                        MediaFormat videoFormat = videoEncoder.getOutputFormat();
                        if(null != videoFormat)
                            videoMediaFormat = videoFormat;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // The track is added on the first format change. The muxer starts only once
                    // every expected track is in, because MediaMuxer accepts no tracks after
                    // start(). That is one track for video alone, or two with audio.
                    // The audio thread counts its track too: counting and starting hold muxerLock.
                    synchronized(muxerLock) {
                        videoTrack = muxer.addTrack(videoMediaFormat);
                        AppLogger.debug(tag,"drainVideoFrame,mVideoTrack="+videoTrack);
                        addedTracks++;
                        videoTrackAdded = true;
                        if (expectedTracks == addedTracks) {
                            muxer.start();
                            muxerStarted = true;
                        }
                    }
                }
            } else if (outputBufferId == -1) {
                if(status == CaptureStatus.Status_Stopping) {
                    AppLogger.debug(tag,"drainVideoFrame : wait for eos");
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            while(outputBufferId >= 0) {
                ByteBuffer outputBuffer = outputBufferArray[outputBufferId];

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                    AppLogger.debug(tag, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                }
                // position and limit restrict the buffer to the encoded bytes, so both the copy
                // and writeSampleData see only this sample.
                if (bufferInfo.size != 0) {
                    outputBufferArray[outputBufferId].position(bufferInfo.offset);
                    outputBufferArray[outputBufferId].limit(bufferInfo.offset + bufferInfo.size);

                    byte[] dstByteBuffer = new byte[bufferInfo.size];
                    outputBuffer.get(dstByteBuffer);
                    AppLogger.debug(tag,"output encoded frame,count= "+ ++encodedFrameCount+",data length="+dstByteBuffer.length);
                    if(true == muxerStarted) {
                        synchronized(muxerLock) {
                            //check bufferInfo PTS
                            AppLogger.info(tag,"drainVideoFrame,before writeSampleData bufferInfo.size="+bufferInfo.size+"bufferInfo.presentationTimeUs="+bufferInfo.presentationTimeUs);
                            // The condition groups as (pts > lastPts and muxer set) or pts == 0. A
                            // frame equal to or older than the last one is logged and not written:
                            // with lastPts 66000, a new 66000 is dropped.
                            if ((bufferInfo.presentationTimeUs > lastPts) && muxer != null || bufferInfo.presentationTimeUs == 0) {
                                muxer.writeSampleData(videoTrack, outputBuffer, bufferInfo); //write video data
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                                    videoWritten = true;
                                }
                                lastPts = bufferInfo.presentationTimeUs;
                            }else{
                                AppLogger.error(tag," current timestamp("+bufferInfo.presentationTimeUs+")=< last timestamp("+lastPts+")");
                            }
                            AppLogger.debug(tag,"drainVideoFrame,after writeSampleData bufferInfo.size="+bufferInfo.size+"bufferInfo.presentationTimeUs="+bufferInfo.presentationTimeUs);
                        }
                    } else {
                        AppLogger.error(tag, "muxer hasn't started");
                    }
                }

                // Each dequeued output buffer is released, written or not, so the codec does not
                // run out of output buffers.
                videoEncoder.releaseOutputBuffer(outputBufferId, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    AppLogger.debug(tag, "video end of stream reached");
                    videoEos = true;
                    break;
                }

                // Keeps pulling output with a 1 ms timeout. The loop ends on the first negative
                // status, or after end of stream.
                outputBufferId = videoEncoder.dequeueOutputBuffer(bufferInfo, 1000);
                AppLogger.debug(tag,"video encoder dequeueOutputBuffer outputBufferIndex = "+outputBufferId);

                if(outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    if (true == audioTrackAdded)
                        AppLogger.debug(tag, "video format changed twice");

                    if(false == videoTrackAdded) {
                        MediaFormat videoFormat = null;
                        try {
                            videoFormat = videoEncoder.getOutputFormat();
                            if(null != videoFormat)
                                videoMediaFormat = videoFormat;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        synchronized(muxerLock) {
                            videoTrack = muxer.addTrack(videoMediaFormat);
                            AppLogger.debug(tag,"drainVideoFrame 2,mVideoTrack="+videoTrack);

                            addedTracks++;
                            // mediaMuxer start
                            if (expectedTracks == addedTracks) {
                                muxer.start();
                                muxerStarted = true;
                            }
                        }
                    }
                }

            }

        }
        return 0;
    }

    /**
     * Asks the system media scanner to index the file, so the saved JPEG or MP4 shows up in media
     * apps.
     */
    private void scanMedia(String path) {
    	MediaScannerConnection.scanFile(appContext, new String[]{path}, null, new MediaScanListener(this));
    }

    //-----------------------------------------------------------------------------
    // watermark
    //-----------------------------------------------------------------------------
    final void drawWatermark(byte[] data, int stride, int viewWidth, int viewHeight, int[] argb, int width, int height) {
    	int offset=(viewHeight*7/8-height)*stride+viewWidth/12;
    	offset*=4;

    	int pixel,x,y;   
    	byte a; 		
    	for(y=0;y<height;++y) {
    		for(x=0;x<width;++x) {
    			pixel=argb[y*width+x];
    			a=(byte)((pixel & 0xff000000)>>24);
    			// Only pixels with alpha 0 are skipped. All other pixels overwrite the frame in R,
    			// G, B, A byte order with no blending.
    			if(0!=a) {				
    				data[offset]=(byte)((pixel & 0xff0000)>>16);//r;
    				data[offset+1]=(byte)((pixel & 0xff00)>>8);//g;
    				data[offset+2]=(byte)(pixel & 0xff);//b;
    				data[offset+3]=a;			
    			}
    			offset+=4;
    		}
    		// After each mark row, skips the rest of the frame row, which is stride minus width
    		// pixels of 4 bytes.
    		offset+=(stride*4-width*4);
    	}

    }

    //-----------------------------------------------------------------------------
    // Audio
    //-----------------------------------------------------------------------------
    public static boolean probeAudio() {
		AudioRecord audioRecord = null;

    	int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    	// An unsupported configuration gives an error value: no audio.
    	if(bufferSize<=0) {
    		audioAvailable = false;
    		return false;
    	}

    	byte[] pcmData=new byte[bufferSize];

		audioAvailable = false;
    	try {
    		audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
		} catch (IllegalArgumentException e) {
			return false;
		}
		
        if (audioRecord.getState()==AudioRecord.STATE_UNINITIALIZED) {
        	audioRecord.release();
        	return false;
        }

        try {
			audioRecord.startRecording();
        } catch (Exception e) {
        	audioRecord.release();
            return  false;
        }

        // A negative read is an AudioRecord error code. A read of 0 bytes still counts as
        // available here.
        int readBytes = audioRecord.read(pcmData, 0, pcmData.length);
        if(readBytes<0) {
            audioRecord.release();
        	return false;
        }
    
    	audioRecord.release();
        audioAvailable = true;
    	return audioAvailable;
    }
    
	/**
	 * Drains the audio encoder until no output is ready within 10 ms or end of stream arrives. The
	 * first format change adds the audio track, and the muxer starts if that completes the
	 * expected count. Samples are written only after the muxer has started. audioEncoder must be
	 * set. An IllegalStateException, for example after the codec was stopped, ends the drain.
	 */
	final void drainAudioEncoder() {  
    	int encoderStatus;
    	MediaCodec.BufferInfo bufferInfo;
        ByteBuffer[] encoderOutputBuffers = audioEncoder.getOutputBuffers(); 
        bufferInfo= new MediaCodec.BufferInfo();
        while (true) {
        	try {
        		encoderStatus = audioEncoder.dequeueOutputBuffer(bufferInfo, 10000);
        	}catch (IllegalStateException e) {
        		return;
        	}
        	AppLogger.info(tag,"drainAudioEncoder,encoderStatus="+encoderStatus);
        	if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        		// no output available yet
            	break;      
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {            	
            	// On older APIs the array of output buffers can be replaced, so it is fetched
            	// again before any index is used.
            	encoderOutputBuffers = audioEncoder.getOutputBuffers();            	
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {  
            	if(true == audioTrackAdded) 
            		AppLogger.debug(tag,"audio format changed twice");
            	
            	if(false == audioTrackAdded) {
                    MediaFormat audioFormat = null;
                    try {
                        audioFormat = audioEncoder.getOutputFormat();
                        if(null != audioFormat)
                            audioMediaFormat = audioFormat;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    synchronized(muxerLock) {
                        audioTrack = muxer.addTrack(audioMediaFormat);
                        AppLogger.debug(tag,"drainAudioEncoder,mAudioTrack="+audioTrack);

                        addedTracks++;
                        audioTrackAdded = true;
                        if (addedTracks == expectedTracks) {
                            muxer.start();
                            muxerStarted = true;
                        }
                    }
            	}
            } else if (encoderStatus < 0) {
            	AppLogger.warn(tag,"unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
                if (encoderOutputBuffer == null) 
                	AppLogger.warn(tag,"encoderOutputBuffer audio " + encoderStatus + " was null");
                	        		
                // Codec-config buffers are emptied by setting size to 0, so they are released
                // below without being written as samples.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                	AppLogger.debug(tag,"ignoring BUFFER_FLAG_CODEC_CONFIG");
                	if (bufferInfo.size > 0) {
                        // adjust the ByteBuffer values to match BufferInfo
                		encoderOutputBuffer.position(bufferInfo.offset);
                		encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                	}
                	bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {                	
                	encoderOutputBuffer.position(bufferInfo.offset);
                    encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    if(true == muxerStarted) {
                    	AppLogger.debug(tag,"drainAudioFrame before writeSampleData, sample size ="+bufferInfo.size 
								+ " bytes ts="+bufferInfo.presentationTimeUs);
                    	synchronized(muxerLock) {
                    		if(null != muxer)
                    			muxer.writeSampleData(audioTrack, encoderOutputBuffer, bufferInfo);
                        }
                    	AppLogger.debug(tag,"drainAudioFrame after writeSampleData, sample size ="+bufferInfo.size
								+ " bytes ts="+bufferInfo.presentationTimeUs);
                    }
                }

                audioEncoder.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {                 	 
                	AppLogger.debug(tag, "audio end of stream reached");
                	// Marks audio as finished for the stop loops, which wait for audioEos while an
                	// audio thread exists.
                	audioEos = true;
                	break;      //out of while
                }
            }            
            
        }
    }
	

    //-----------------------------------------------------------------------------
    //  media encoder
    //-----------------------------------------------------------------------------
	final int initVideoEncoder() {
		AppLogger.info(tag,"initMediaEncoder");

        try {
        	videoEncoder = MediaCodec.createEncoderByType(videoMime);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		int verticalVideo = 0, horizontalVideo = 0;

		if(1 == orientation) {
			horizontalVideo = captureHeight;
			verticalVideo = captureWidth;
		} else {
			horizontalVideo = captureWidth;
			verticalVideo  = captureHeight;
		}

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(videoMime, horizontalVideo, verticalVideo);
        // bitRate is taken in kilobits per second, so 4000 gives 4,000,000 bit/s. With 15 frames
        // per second and an I-frame interval of 10 seconds, that is one key frame roughly every
        // 150 frames.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate*1000);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

        int flag = 0;
		
		try {
			//YUV420SP (NV12, y plane followed by interleaved chroma plane)
			colorFormat = 1879048195;
			videoEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (Exception e) {
        	AppLogger.error(tag,"Video encoder configure exception with COLOR_FormatYUV420SemiPlanar,try COLOR_FormatYUV420Planar");
			//YUV420P, three planes of Y,U,V
			colorFormat = 1342179345;
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
			try {
				videoEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			} catch (Exception e1) {
				e1.printStackTrace(); 
				flag = errorCode;
			}
        }
		
		if(0 == flag) {		
			// The configured format is kept only on success. feedEncoder replaces it with the
			// codec's actual output format when that is reported.
			videoMediaFormat = mediaFormat;
			videoEncoder.start();
		}
		
        return flag;
    }
	
	/**
	 * Creates the MP4 muxer at AppState.saveDir/yyyyMMdd_HHmmss.mp4. If that fails it retries once
	 * with a 1 before the extension. Returns 0, or errorCode when both attempts fail.
	 */
	final int openMuxer() {
		int flag = 0;
		
		try {
			Date  now  = new  Date();
			SimpleDateFormat  dateFormat  =  new SimpleDateFormat( "yyyyMMdd_HHmmss" );
			String timeString = dateFormat.format( now );
			outputPath = AppState.saveDir+File.separator+timeString +  ".mp4" ;
			muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

		} catch (IOException e) {
			e.printStackTrace();
			try {
				Date now  = new  Date();
				SimpleDateFormat  dateFormat  =  new SimpleDateFormat("yyyyMMdd_HHmmss");
				String timeString = dateFormat.format( now );
                outputPath = AppState.saveDir+File.separator+timeString+"1.mp4";
				muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			} catch (IOException ex) {
				e.printStackTrace();
				flag = errorCode;
			}
		}
		videoWritten=false;
		return flag;
	}
	
	/**
	 * Opens and starts the microphone, reads one buffer to prove data flows, and then creates,
	 * configures and starts an AAC encoder at 64 kbit/s. On any failure it releases the recorder,
	 * sets expectedTracks to 1 and returns false.
	 */
	final boolean startAudioEncoder() {
		AppLogger.info(tag,"prepareAudioEncoder   <---");
		// The AudioRecord minimum buffer is doubled to leave room for scheduling delays between
		// reads.
		int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat) * 2;
		AppLogger.debug(tag, "prepareAudioEncoder   AudoRecord MinBufferSize="+bufferSize);
		audioBuffer = new byte[bufferSize];
		audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
		AppLogger.info(tag,"prepareAudioEncoder new");
		if(audioRecord==null||	audioRecord.getState()==AudioRecord.STATE_UNINITIALIZED) {
			if(null!=audioRecord) {
				audioRecord.release();
		    	audioRecord = null;
			}
			expectedTracks = 1;
			return false;
		}
		AppLogger.info(tag,"prepareAudioEncoder start");
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            audioRecord.release();
        	audioRecord = null;
        	expectedTracks = 1;
            return  false;
        }

        int readBytes = 0;
		AppLogger.info(tag,"prepareAudioEncoder read");
		readBytes = audioRecord.read(audioBuffer, 0, audioBuffer.length);  //try to read first buf
		if(readBytes<=0) {
		    audioRecord.release();
	    	audioRecord = null;
			expectedTracks = 1;
	    	return false;
		}

		AppLogger.info(tag,"prepareAudioEncoder mAudioRecord");
		// Only CHANNEL_IN_STEREO (12) gives two encoder channels. Any other config, including the
		// mono default, is treated as one channel.
		int channelCount = channelConfig != 12 /*CHANNEL_IN_STEREO*/ ? 1:2;
		MediaFormat mediaFormat = MediaFormat.createAudioFormat(audioMime, sampleRate, channelCount);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
		try {
			audioEncoder = MediaCodec.createEncoderByType(audioMime);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			audioEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (Exception e) {
		}
		audioMediaFormat = mediaFormat;

		// An encoder that could not be made (null) or started fails here: the recorder is released and
		// the muxer starts on video alone.
		try {
			audioEncoder.start();
		} catch ( Exception e ) {
			audioRecord.release();
			audioRecord = null;
			expectedTracks = 1;
			return false;
		}

		AppLogger.info(tag, "prepareAudioEncoder   --->");

		return true;
	}

    //-----------------------------------------------------------------------------
    //Interface
    //-----------------------------------------------------------------------------
	public void pause() {
		paused = true;
		pauseStart = System.currentTimeMillis();
	}

	/**
	 * Wakes threads waiting on pauseLock and extends pausedTotal by the pause length. For example,
	 * pausing at 10,000 ms and resuming at 12,500 ms adds 2500, which moves later video-only
	 * timestamps 2.5 s earlier.
	 */
	public void resume() {
		paused = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        pausedTotal+=(System.currentTimeMillis()-pauseStart);

        AppLogger.debug(tag, "Resume() mlPausedTime=" + pausedTotal);
	}

	/**
	 * Recorded time in microseconds: the audio clock when audio is recorded, otherwise the last
	 * video-only PTS.
	 */
	public long getRecordedTime() {
		if(AppState.recordAudio && audioAvailable)
		    return syncTimestamp;
		else
		    return videoTimestamp;
	}

	/**
	 * Stops and releases the codec while holding its lock, so a concurrent feedEncoder call
	 * finishes first. Later calls see a null encoder and return errorCode.
	 */
	private void stopVideoEncoder() {
		MediaCodec encoder = videoEncoder;
    	if(null!=encoder) {
    		synchronized(encoder) {
    			videoEncoder.stop();
    			videoEncoder.release();
    			videoEncoder = null;
    		}
    	}
	}
    /**
     * Finalises and releases the muxer under muxerLock, then sets it to null so later audio writes
     * skip it.
     */
    private void releaseMuxer() {
    	if(null!=muxer) {
	    	synchronized(muxerLock) {
	    		AppLogger.debug(tag, "uninitMediaMuxer");
	    		// stop() runs only on a started muxer holding video. Otherwise the muxer is only
	    		// released, which closes its file.
	    		if(true == muxerStarted && videoWritten) {
	    			try {
		        		muxer.stop();
		        		muxer.release();
	    			} catch (Exception e) {				
	    			}
	        		muxerStarted = false;
	        	} else {
	    			try {
	    				muxer.release();
	    			} catch (Exception e) {
	    			}
	    			muxerStarted = false;
	        	}	    		
	        	muxer = null;                 	
	        }
    	}
	}

    /**
     * Ends projection capture, and does nothing unless status is Started. The order matters:
     * status goes to Stopping, the projection stops so no new frames arrive, paused threads are
     * woken, and stop frames are fed until pending images and both encoders are done. Only then
     * are the reader, looper, converter, encoder and muxer released.
     */
    public void stopEncoder() {
        AppLogger.debug(tag,"uninit21 IN");
        if(CaptureStatus.Status_Started != status)
            return;

        status = CaptureStatus.Status_Stopping;
        stopProjection();
        //wake up suspend
        paused = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        //wait fo all video frame and encoded audio frame is processed
        // Without a video encoder no end of stream comes.
        while (imageBusy || (AppState.writeVideo && null != audioThread && !audioEos) || (null != videoEncoder && !videoEos)) {
            //input stop signal, one byte is enough
            feedEncoder(new byte[1], 1);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Setting Stopped makes later feedEncoder calls return without touching the codec.
        status = CaptureStatus.Status_Stopped;
        // No frame is in flight now, so the reader and its buffers go.
        imageReader.close();

        if (AppState.writeVideo) {
            looper.quitSafely();
            DestoryPP(ppHandle);
            stopVideoEncoder();
            releaseMuxer();
        }

        // The next recording allocates a new scratch buffer from its first image, and
        // firstFrameTime is reset so the video-only clock starts from zero.
        scratchBuffer = null;
        if(null != outputPath)
            scanMedia(outputPath);
        firstFrameTime = 0L;

        AppLogger.debug(tag,"uninit21 OUT");
    }

    /**
     * In projection mode this hands off to stopEncoder. In root mode it sets Stopping and feeds
     * stop frames until status becomes Stopped (set elsewhere, not in this method) and both
     * encoders have reached end of stream. It then releases the encoder, muxer, native producer
     * and shell process, in that order.
     */
    public void stop() {
        if(AppState.useProjection) {
            stopEncoder();
            return;
        }

    	status = CaptureStatus.Status_Stopping;
        paused = false;

        synchronized(pauseLock){
            pauseLock.notifyAll();
        }

        // Unlike stopEncoder, this loop also waits for status itself to reach Stopped, which
        // happens once the root capture side has finished.
        while (status != CaptureStatus.Status_Stopped || (true == AppState.writeVideo && null != audioThread && false == audioEos) || (null != videoEncoder && false == videoEos)) {
            feedEncoder(new byte[1], 1); //input stop signal, one byte is enough
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(true == AppState.writeVideo) {
	        stopVideoEncoder();
	        releaseMuxer();
        }

        if(null!=outputPath) {
			scanMedia(outputPath);
		}

        firstFrameTime = 0L;
        DestoryImageProducer();

        // Waits 100 ms after destroying the image producer before ending the root shell process.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(null != shellProcess)
            shellProcess.destroy();

    }
}
