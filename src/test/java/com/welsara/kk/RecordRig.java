package com.welsara.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.*;
import android.media.projection.*;
import android.os.*;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.Toast;

import com.welsara.kk.ScreenCap.ScreenCap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The device's parts that the recorder tests play: the capture dialog's answer (a media projection binder), the
 * mirrored screen (RGBA frames of a known picture), the encoders, the microphone, free space and the overlay
 * permission; and readers of what the app wrote.
 */
public class RecordRig {
	/** The picture: its top-left colour is the scene's, then top-right, bottom-left, bottom-right. */
	static final int[] SCENES = {0xC82828, 0xE0E020, 0x20C0C0};
	static final int TR = 0x28C828, BL = 0x2828C8, BR = 0xE6E6E6, WATERMARK = 0xFF6F00;
	static volatile int scene;
	static final List<ImageReader> mirrors = new CopyOnWriteArrayList<>();
	static volatile MediaFormat videoFormat;
	static final AtomicInteger soundIn = new AtomicInteger();

	/** Resets the app's statics and plays a device with all granted, 1 GiB free and a free (not VIP) user. */
	static void device() {
		AppState.recordState = RecordState.STOPPED;
		AppState.mediaProjection = null;
		AppState.shouldStop = false;
		AppState.fileIndex = 1;
		AppState.storageDir = Environment.getExternalStorageDirectory() + "/.welsara";
		AppState.vipCode = AppState.idleTime = 1;
		AppState.vipSalt = AppState.vipOffset = AppState.frameIndex = AppState.sessionCount = 0;
		MainActivity.appContext = null;
		MainActivity.projectionGranted = MainActivity.projectionRefused = false;
		MainActivity.lastRecordClickTime = MainActivity.lastShakeTime = MainActivity.countdown = 0;
		ReflectionHelpers.setStaticField(MainActivity.class, "shakeDetector", null);
		FloatWindow.shown = FloatWindow.lowSpaceWarned = false;
		FloatWindow.screenCap = null;
		FloatWindow.context = null;
		FloatWindow.timer = null;
		FloatWindow.lastClickTime = 0;
		ReflectionHelpers.setStaticField(FloatWindow.class, "windowManager", null);
		SmallFloatWindow.shown = SmallFloatWindow.moved = false;
		SmallFloatWindow.windowManager = null;
		scene = 0;
		mirrors.clear();
		soundIn.set(0);
		Mic.fast = false;
		Shadows.shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowSettings.setCanDrawOverlays(true);
		freeMiB(1024);
		// the encoders give as a sample a tag, the input's length and the input: the converted frame or the sound
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new CodecConfig(1 << 20, (1 << 20) + 5, new CodecConfig.Codec() {
			public void process(ByteBuffer in, ByteBuffer out) {
				if (in.remaining() > 1) { // the 1-byte end-of-stream input gives none
					out.put((byte) 'V').putInt(in.remaining()).put(in);
				}
			}

			public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
				videoFormat = format;
			}
		}));
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new CodecConfig(1 << 16, (1 << 16) + 5, (in, out) -> {
			soundIn.incrementAndGet();
			out.put((byte) 'A').putInt(in.remaining()).put(in);
		}));
		Map<AudioRecord, Mic> mics = Collections.synchronizedMap(new WeakHashMap<>());
		ShadowAudioRecord.setSourceProvider(record -> mics.computeIfAbsent(record, r -> new Mic()));
	}

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void prefs(String key, boolean value) {
		app().getSharedPreferences("Config", 0).edit().putBoolean(key, value).commit();
	}

	static void freeMiB(int mib) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, mib * 256, mib * 256);
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Waits in real time for the app's threads until the condition holds, running the main looper's due tasks. */
	static void until(BooleanSupplier condition, long maxMs) {
		long end = System.currentTimeMillis() + maxMs;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/** The capture dialog's answer to the last capture request made through the tab activity. */
	static void answerCapture(KKTabActivity tabs, boolean allow) {
		Intent asked = null;
		for (ShadowActivity.IntentForResult r; (r = Shadows.shadowOf((Activity) tabs).getNextStartedActivityForResult()) != null; ) {
			asked = r.intent;
		}
		assertTrue(tabs.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().filterEquals(asked));
		Bundle extras = new Bundle();
		extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Projection());
		Shadows.shadowOf((Activity) tabs).receiveResult(asked, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				new Intent().putExtras(extras));
	}

	static MainActivity startByButton() {
		return startByButton(AppStartTest.launch());
	}

	/** Taps the record button, allows capture and lets the countdown run: recording runs. */
	static MainActivity startByButton(KKTabActivity tabs) {
		MainActivity main = (MainActivity) tabs.getCurrentActivity();
		idle(1500);
		main.recordButton.performClick();
		answerCapture(tabs, true);
		idle(4000);
		assertEquals(RecordState.STARTED, AppState.recordState);
		heard();
		return main;
	}

	/** With sound recorded, waits until the audio encoder has given its format, so the muxer runs from the first frame. */
	static void heard() {
		if (AppState.recordAudio && ReflectionHelpers.<Boolean>getStaticField(ScreenCap.class, "audioAvailable")) {
			until(() -> soundIn.get() >= 2, 10000);
		}
	}

	/** The mirrored screen shows n frames, one each stepMs. */
	static void frames(int n, long stepMs) {
		for (int i = 0; i < n; i++) {
			for (ImageReader reader : mirrors) {
				ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative",
						ReflectionHelpers.ClassParameter.from(Object.class, new WeakReference<>(reader)));
			}
			idle(stepMs);
		}
	}

	/** BT.601 video range Y, U, V of an RGB colour. */
	static double[] yuv(int rgb) {
		double r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
		return new double[]{16 + (65.481 * r + 128.553 * g + 24.966 * b) / 255,
				128 + (-37.797 * r - 74.203 * g + 112 * b) / 255, 128 + (112 * r - 93.786 * g - 18.214 * b) / 255};
	}

	/** Checks the NV12 frame's pixel at (fx, fy), fractions of its size, against an RGB colour. */
	static void assertNv12(byte[] frame, double fx, double fy, int rgb) {
		int w = videoFormat.getInteger(MediaFormat.KEY_WIDTH), h = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
		int x = (int) (fx * w), y = (int) (fy * h), c = w * h + y / 2 * w + x / 2 * 2;
		int[] got = {frame[y * w + x] & 255, frame[c] & 255, frame[c + 1] & 255};
		for (int i = 0; i < 3; i++) {
			assertEquals("YUV[" + i + "] at " + x + "," + y, yuv(rgb)[i], got[i], 2);
		}
	}

	/** The payloads of the whole samples with that tag that the muxer wrote to the file so far. */
	static List<byte[]> samples(File file, char tag) {
		List<byte[]> list = new ArrayList<>();
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			while (true) {
				byte got = in.readByte();
				byte[] sample = new byte[Integer.reverseBytes(in.readInt())]; // the codec's buffers are little-endian
				in.readFully(sample);
				if (got == tag) list.add(sample);
			}
		} catch (IOException end) {
			return list;
		}
	}

	/** The files of the app's "welsara" folder with that extension. */
	static File[] saved(String ext) {
		File[] files = new File(AppState.saveDir).listFiles((d, name) -> name.endsWith(ext));
		Arrays.sort(files);
		return files;
	}

	static int toasts(int resId) {
		int n = 0;
		for (Toast t : Shadows.shadowOf(app()).getShownToasts()) {
			if (app().getString(resId).equals(ReflectionHelpers.getField(Shadow.extract(t), "text"))) n++;
		}
		return n;
	}

	/** The overlay window (panel or small window) holding a view with that id, or null. */
	static View overlay(int id) {
		ShadowLooper.idleMainLooper();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService("window"))).getViews()) {
			if (v.findViewById(id) != null) return v;
		}
		return null;
	}

	/** The screen-capture grant: a media projection that tells its callbacks when it stops. */
	static class Projection extends IMediaProjection.Stub {
		final List<IMediaProjectionCallback> callbacks = new CopyOnWriteArrayList<>();

		public void start(IMediaProjectionCallback callback) { callbacks.add(callback); }
		public void stop() throws RemoteException { for (IMediaProjectionCallback c : callbacks) c.onStop(); }
		public boolean canProjectAudio() { return false; }
		public boolean canProjectVideo() { return true; }
		public boolean canProjectSecureVideo() { return false; }
		public int applyVirtualDisplayFlags(int flags) { return flags; }
		public void registerCallback(IMediaProjectionCallback callback) { callbacks.add(callback); }
		public void unregisterCallback(IMediaProjectionCallback callback) { callbacks.remove(callback); }
		public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
		public int getTaskId() { return -1; }
		public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) { }
		public void setTaskId(int id) { }
		public boolean isValid() { return true; }
		public void notifyVirtualDisplayCreated(int id) { }
	}

	/** A microphone, 44.1 kHz 16-bit mono: real time after 64 KiB already buffered, or (fast) at once. Byte i is i % 251. */
	static class Mic implements ShadowAudioRecord.AudioRecordSource {
		static volatile boolean fast;
		long delivered;

		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			try {
				Thread.sleep(delivered > 65536 && !fast ? size * 1000L / 88200 : 0);
			} catch (InterruptedException e) {
				return 0;
			}
			for (int i = 0; i < size; i++) data[offset + i] = (byte) (delivered++ % 251);
			return size;
		}
	}

	/** The mirrored screen: a reader whose surface a display took gets RGBA frames of the picture (rows padded black). */
	@Implements(ImageReader.class)
	public static class Mirror extends ShadowImageReader {
		@RealObject ImageReader reader;

		@Implementation
		protected Surface nativeGetSurface() {
			mirrors.add(reader);
			return super.nativeGetSurface();
		}

		@Implementation
		protected Image acquireLatestImage() {
			int w = reader.getWidth(), h = reader.getHeight(), stride = (w + 16) * 4;
			ByteBuffer buffer = ByteBuffer.allocateDirect(stride * h);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w + 16; x++) {
					int c = x >= w ? 0 : y < h / 2 ? (x < w / 2 ? SCENES[scene] : TR) : x < w / 2 ? BL : BR;
					buffer.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) 255);
				}
			}
			((Buffer) buffer).flip();
			return new Image() {
				public int getFormat() { return PixelFormat.RGBA_8888; }
				public int getWidth() { return w; }
				public int getHeight() { return h; }
				public long getTimestamp() { return 0; }
				public int getTransform() { return 0; }
				public int getScalingMode() { return 0; }
				public void close() { }

				public Plane[] getPlanes() {
					return new Plane[]{new Plane() {
						public int getRowStride() { return stride; }
						public int getPixelStride() { return 4; }
						public ByteBuffer getBuffer() { return buffer; }
					}};
				}
			};
		}
	}

	/** An audio encoder that the device fails to start, as a codec taken by another app does. */
	@Implements(MediaCodec.class)
	public static class UnstartableAudioEncoder extends ShadowMediaCodec {
		@Implementation
		protected void native_start() {
			if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(getInputFormat().getString(MediaFormat.KEY_MIME))) {
				throw new IllegalStateException("start failed");
			}
			super.native_start();
		}
	}

	/** The system's window manager: a window over other apps needs the overlay permission. */
	@Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
	public static class OverlayGate extends ShadowWindowManagerImpl {
		@Implementation
		public void addView(View view, ViewGroup.LayoutParams params) {
			if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					&& !Settings.canDrawOverlays(app())) {
				throw new WindowManager.BadTokenException("permission denied for window type 2038");
			}
			super.addView(view, params);
		}
	}

	/** A device's ARGB_8888 bitmap holds each pixel as R, G, B, A bytes, which copyPixelsFromBuffer copies as they are. */
	@Implements(Bitmap.class)
	public static class DeviceBitmap extends ShadowLegacyBitmap {
		@RealObject Bitmap bitmap;

		@Implementation
		protected void copyPixelsFromBuffer(Buffer src) {
			ByteBuffer in = (ByteBuffer) src;
			int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
			for (int i = 0; i < argb.length; i++) {
				argb[i] = (in.get() & 255) << 16 | (in.get() & 255) << 8 | in.get() & 255 | (in.get() & 255) << 24;
			}
			bitmap.setPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}
}
