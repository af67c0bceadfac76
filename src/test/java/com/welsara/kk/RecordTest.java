/*
 * Drives the screen recorder end to end under Robolectric: each test launches the app through
 * AppStartTest.launch, answers the capture request with answerCapture, feeds frames and sound
 * through the rig's helpers, then stops and reads the saved mp4 back with samples to check its
 * tracks. The setUp call to device and the static helpers from RecordRig hold the emulated device,
 * so time moves only through idle and until. The float-panel tests share openPanel, tap, panelText
 * and lastStarted to work the overlay windows that overlay finds. Results are read from AppState's
 * static fields, the button's drawable ids, toasts and saved files.
 */
package com.welsara.kk;

import static com.welsara.kk.RecordRig.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.*;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The recorder's jobs from the app's start. The tap and shake guards read the clock in their listeners: those are
 * instrumented, so they read the emulated clock that the tests advance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Mirror.class, DeviceBitmap.class}, instrumentedPackages = {
		"com.welsara.kk.MainClickListener", "com.welsara.kk.ShakeListener", "com.welsara.kk.StopRecordClickListener"})
public class RecordTest {
	@Before
	public void setUp() {
		device();
	}

	static int image(ImageView view) {
		// Returns the resource id the drawable was built from, so the button's state is compared
		// as R.drawable ids rather than pixels.
		return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void mainButtonRecordsConvertedScreenAndSound() {
		KKTabActivity tabs = AppStartTest.launch();
		MainActivity main = (MainActivity) tabs.getCurrentActivity();
		idle(1500);
		main.recordButton.performClick();
		// Refusing capture must leave this toast and start no recording.
		answerCapture(tabs, false);
		assertEquals(main.getString(R.string.toast_no_capture_screen_permission), ShadowToast.getTextOfLatestToast());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs); // the dialog closes: the app resumes
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
		assertNull(Shadows.shadowOf((Activity) tabs).getNextStartedActivityForResult()); // and asks no more
		idle(4000);
		assertEquals(R.drawable.btn_start, image(main.recordButton));
		// The refused attempt wrote no mp4.
		assertEquals(0, saved(".mp4").length);
		main.recordButton.performClick();
		answerCapture(tabs, true);
		// Once capture is allowed the button counts down through three images, one per second, and
		// then shows the stop image; each idle(1000) moves to the next step.
		for (int step : new int[]{R.drawable.btn_start3, R.drawable.btn_start2, R.drawable.btn_start1, R.drawable.btn_stop}) {
			assertEquals(step, image(main.recordButton));
			idle(1000);
		}
		// When recording starts the app sends the user to the home screen.
		assertTrue(Shadows.shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(RecordState.STARTED, AppState.recordState);
		heard();
		frames(3, 100);
		// Waits up to 5000 ms for more than 1000000 µs (one second) of recorded time, then one
		// more second so the shown timer can update.
		until(() -> FloatWindow.getElapsedMicros() > 1000000, 5000);
		idle(1000);
		// The time must read 00:MM:SS with MM from 00 to 49; the negative lookbehind rejects
		// 00:00:00, so the timer has counted.
		assertTrue(main.showTimeView.getText().toString().matches("00:[0-4]\\d:\\d\\d(?<!00:00:00)"));
		assertEquals(main.getString(R.string.record_stop), main.recordText.getText().toString());
		main.recordButton.performClick();
		assertEquals(R.drawable.btn_start, image(main.recordButton));
		assertEquals(RecordState.STOPPED, AppState.recordState);
		File mp4 = saved(".mp4")[0];
		// The name is eight digits, an underscore and six digits, and the file lies in a folder
		// named welsara.
		assertTrue(mp4.getName().matches("\\d{8}_\\d{6}\\.mp4") && mp4.getParent().endsWith("/welsara"));
		List<byte[]> video = samples(mp4, 'V');
		// One video sample per frame fed: three frames give three samples.
		assertEquals(3, video.size());
		for (byte[] frame : video) {
			// Each frame is read in NV12 at the centre of each quarter and compared with that
			// quarter's expected colour.
			assertNv12(frame, 0.25, 0.25, SCENES[0]);
			assertNv12(frame, 0.75, 0.25, TR);
			assertNv12(frame, 0.25, 0.75, BL);
			assertNv12(frame, 0.75, 0.75, BR);
		}
		List<byte[]> audio = samples(mp4, 'A');
		assertTrue(audio.size() > 1);
		for (byte[] pcm : audio) {
			for (int i = 1; i < pcm.length; i++) {
				// Within one audio sample every byte is the previous one plus one modulo 251, so
				// 250 must be followed by 0; the check does not cross from one sample into the
				// next.
				assertEquals(((pcm[i - 1] & 255) + 1) % 251, pcm[i] & 255);
			}
		}
	}

	@Test
	public void refusedMicrophoneShowsItsToastAndRecordsThePicture() {
		// Every microphone read returns ERROR_INVALID_OPERATION; the app must show the permission
		// toast once and still record the screen.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		MainActivity main = startByButton();
		assertEquals(1, toasts(R.string.toast_give_audio_record_permission));
		frames(2, 100);
		main.recordButton.performClick(); // hung before: the stop waited for sound that never came
		assertEquals(RecordState.STOPPED, AppState.recordState);
		// Both frames fed reach the file although it has no sound.
		assertEquals(2, samples(saved(".mp4")[0], 'V').size());
	}

	// Runs with UnstartableAudioEncoder as an extra shadow; after two frames the stop must still
	// leave both in the file.
	@Test
	@Config(shadows = UnstartableAudioEncoder.class)
	public void audioEncoderThatFailsToStartLeavesTheVideoRecordedAlone() {
		KKTabActivity tabs = AppStartTest.launch();
		MainActivity main = (MainActivity) tabs.getCurrentActivity();
		idle(1500);
		main.recordButton.performClick();
		answerCapture(tabs, true);
		idle(4000);
		frames(2, 100);
		main.recordButton.performClick();
		assertEquals(RecordState.STOPPED, AppState.recordState);
		assertEquals(2, samples(saved(".mp4")[0], 'V').size()); // none: the muxer waited for a sound track
	}

	@Test
	public void freeUserGetsDefinitionTwoWatermarkAndFiveMinutes() {
		// Definition 0 is stored before the start; the checks below show a 448 x 640 recording at
		// 500000 bit/s and the stored value raised to 2.
		app().getSharedPreferences("Config", 0).edit().putInt("Definition", 0).commit();
		Mic.fast = true; // with sound on, the sound times the recording: 5 minutes of it come at once
		MainActivity main = startByButton();
		frames(2, 100);
		assertEquals(448, videoFormat.getInteger(MediaFormat.KEY_WIDTH));
		assertEquals(640, videoFormat.getInteger(MediaFormat.KEY_HEIGHT));
		assertEquals(500000, videoFormat.getInteger(MediaFormat.KEY_BIT_RATE));
		assertEquals(2, main.getSharedPreferences("Config", 0).getInt("Definition", 0));
		// 300000000 µs is 300 s, the five minutes allowed; up to 20000 ms of emulated time may
		// pass before it is reached.
		until(() -> FloatWindow.getElapsedMicros() >= 300000000L, 20000);
		// The extra 1.5 s lets the limit's stop, toast and button change run.
		idle(1500);
		assertEquals(RecordState.STOPPED, AppState.recordState);
		assertEquals(main.getString(R.string.toast_record_time_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_start, image(main.recordButton));
		List<byte[]> video = samples(saved(".mp4")[0], 'V');
		assertEquals(2, video.size());
		// the mark's middle: 1/12 of the width in, its 24-pixel height ending at 7/8 of the height
		assertNv12(video.get(1), (320 / 12 + 32) / 320.0, (470 * 7 / 8 - 12) / 470.0, WATERMARK);
		assertNv12(video.get(1), 0.25, 0.75, BL);
	}

	@Test
	public void shakeTogglesRecordingAndIgnoresShakesWithinThreeSeconds() {
		prefs("HomeandVolumeStop", true);
		SensorManager sensors = app().getSystemService(SensorManager.class);
		// The accelerometer is added before launch so it already exists when the app starts.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Shadows.shadowOf(sensors).addSensor(accelerometer);
		KKTabActivity tabs = AppStartTest.launch();
		MainActivity main = (MainActivity) tabs.getCurrentActivity();
		answerCapture(tabs, true); // the dialog asked for at the start
		idle(3500);
		// Each shake sends x = 30 m/s², about three times gravity, with y = 4 and z = 9.8.
		Runnable shake = () -> Shadows.shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{30, 4, 9.8f}).build());
		shake.run();
		assertEquals(RecordState.STARTED, AppState.recordState);
		assertEquals(R.drawable.btn_stop, image(main.recordButton));
		heard();
		frames(2, 1000);
		// This shake comes within three seconds of the first on the emulated clock and must be
		// ignored.
		shake.run();
		assertEquals(RecordState.STARTED, AppState.recordState);
		idle(1500);
		// After 1.5 s more the three seconds have passed, so this shake stops the recording.
		shake.run();
		assertEquals(RecordState.STOPPED, AppState.recordState);
		assertEquals(R.drawable.btn_start, image(main.recordButton));
		assertEquals(2, samples(saved(".mp4")[0], 'V').size());
	}

	@Test
	public void lowStorageWarnsOnceUnderSeventyMiB() {
		// 50 MiB is under the 70 MiB warning level but over the 30 MiB stop level, so recording
		// goes on.
		freeMiB(50);
		startByButton();
		until(() -> toasts(R.string.toast_sdcard_space_not_enough) > 0, 15000);
		// The warning is shown exactly once during the wait.
		assertEquals(1, toasts(R.string.toast_sdcard_space_not_enough));
		assertEquals(RecordState.STARTED, AppState.recordState);
	}

	@Test
	public void lowStorageStopsAndFinalisesUnderThirtyMiB() {
		MainActivity main = startByButton();
		frames(2, 100);
		File mp4 = saved(".mp4")[0];
		// Free space drops to 20 MiB only after the file exists, below the 30 MiB stop level.
		freeMiB(20);
		until(() -> toasts(R.string.toast_autostopped_for_sdcard_space_not_enough) > 0, 15000);
		assertEquals(RecordState.STOPPED, AppState.recordState);
		assertEquals(2, samples(mp4, 'V').size());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp4.getPath())); // closed and announced
		// Falling straight under the stop level skips the 70 MiB warning.
		assertEquals(0, toasts(R.string.toast_sdcard_space_not_enough));
		// The default true means this passes only if capturing was written as false.
		assertFalse(main.getSharedPreferences("Config", 0).getBoolean("capturing", true));
	}

	@Test
	public void memoryLogWritesALineEveryTenSecondsInFilesOneToSix() {
		prefs("RecordAudio", false);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 123456789;
		// Free memory is fixed at 123456789 bytes so every log line has a known text.
		Shadows.shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		MainActivity main = startByButton();
		File dir = new File(AppState.storageDir);
		for (String file : new String[]{"2", "3", "4", "5", "6"}) {
			// Each ten-second step finds the next numbered file holding the formatted free memory
			// followed by (0s).
			assertEquals(Formatter.formatFileSize(main, memory.availMem) + "(0s)", com.welsara.kk.util.FileUtils.readText(dir + "/" + file));
			idle(10000);
		}
		// After the five steps the folder holds only the file named 1.
		assertEquals("[1]", Arrays.toString(dir.list()));
		main.recordButton.performClick(); // stopping clears the log
		// 30 s pass after stopping before the folder must be empty.
		idle(30000);
		assertEquals("[]", Arrays.toString(dir.list()));
	}

	/** Float mode: the record button asks for capture, goes home and opens the panel. */
	static MainActivity openPanel() {
		prefs("FloatWindowMode", true);
		KKTabActivity tabs = AppStartTest.launch();
		MainActivity main = (MainActivity) tabs.getCurrentActivity();
		idle(1500);
		main.recordButton.performClick();
		answerCapture(tabs, true);
		assertTrue(Shadows.shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		return main;
	}

	/** The latest activity the app started since the last call (the list is taken newest first), or null. */
	static String lastStarted() {
		// idle(0) runs pending main-thread work so every start is queued before the queue is read.
		idle(0);
		String last = null;
		for (Intent i; (i = Shadows.shadowOf(app()).getNextStartedActivity()) != null; ) {
			// Only the first intent read is kept, but the loop drains the rest so the next call
			// sees only newer starts; an intent without a component is reported by its action.
			if (last == null) last = String.valueOf(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
		}
		return last;
	}

	static void tap(int id) {
		// overlay(id) finds the overlay window that holds the view, and the click goes to that
		// view.
		overlay(id).findViewById(id).performClick();
	}

	static String panelText() {
		return ((TextView) overlay(R.id.textview_start).findViewById(R.id.textview_start)).getText().toString();
	}

	@Test
	public void floatPanelStartsPausesResumesStopsAndGoesBackToApp() {
		MainActivity main = openPanel();
		assertEquals(main.getString(R.string.record_start), panelText());
		// Before recording the stop button is dimmed to 0.4 alpha.
		assertEquals(0.4f, overlay(R.id.imageview_stop).findViewById(R.id.imageview_stop).getAlpha(), 0.01);
		tap(R.id.imageview_start);
		assertNull(overlay(R.id.imageview_start));
		idle(500);
		assertEquals(RecordState.STARTED, AppState.recordState);
		heard();
		frames(2, 100);
		String[] states = {main.getString(R.string.text_pause), main.getString(R.string.text_resume)};
		for (int i = 0; i < 2; i++) {
			tap(R.id.floating_time); // the small window opens the panel
			assertEquals(states[i], panelText());
			tap(R.id.imageview_start);
			idle(500);
			assertEquals(i == 0 ? RecordState.PAUSED : RecordState.STARTED, AppState.recordState);
			// Frames fed while paused show scene 1 and after resuming scene 2, so the file tells
			// which frames were kept.
			scene = i + 1;
			frames(3, 100);
		}
		tap(R.id.floating_time);
		tap(R.id.imageview_stop);
		assertEquals(RecordState.STOPPED, AppState.recordState);
		assertFalse(AppState.uiHandler.hasMessages(8)); // the timer loop ends with the recording
		assertEquals(main.getString(R.string.record_start), panelText());
		tap(R.id.imageview_backtokk);
		assertNull(overlay(R.id.imageview_start));
		assertEquals(KKTabActivity.class.getName(), lastStarted());
		List<byte[]> video = samples(saved(".mp4")[0], 'V');
		assertEquals(5, video.size()); // nothing while paused
		for (int i = 0; i < 5; i++) {
			// The first two frames are scene 0 and the three after the resume are scene 2; no
			// scene 1 frame was kept.
			assertNv12(video.get(i), 0.25, 0.25, SCENES[i < 2 ? 0 : 2]);
		}
	}

	@Test
	@Config(shadows = OverlayGate.class)
	public void panelRefusedWithoutOverlayPermissionShowsAgainOnceAllowed() {
		MainActivity main = openPanel();
		tap(R.id.imageview_start);
		idle(500);
		heard();
		ShadowSettings.setCanDrawOverlays(false); // the user takes the permission back while recording
		tap(R.id.floating_time);
		// With the permission gone, the tap on the small window shows no panel.
		assertNull(overlay(R.id.imageview_start));
		ShadowSettings.setCanDrawOverlays(true);
		idle(1500);
		main.recordButton.performClick(); // crashed: it removed the panel that was never added
		assertEquals(RecordState.STOPPED, AppState.recordState);
		idle(1500);
		main.recordButton.performClick();
		assertNotNull(overlay(R.id.imageview_start)); // was taken as shown already
	}

	@Test
	public void panelRecordingOfAFreeUserWithoutDurationWindowStopsAtFiveMinutes() {
		prefs("DurationWindow", false);
		Mic.fast = true;
		MainActivity main = openPanel();
		tap(R.id.imageview_start);
		idle(500);
		heard();
		frames(2, 100);
		// The same 300 s limit as the main-button test, reached here through the panel with the
		// duration window off.
		until(() -> FloatWindow.getElapsedMicros() >= 300000000L, 20000);
		idle(1500);
		assertEquals(RecordState.STOPPED, AppState.recordState);
		assertEquals(main.getString(R.string.toast_record_time_limit), ShadowToast.getTextOfLatestToast());
		// After the limit stops recording the panel shows its start text again.
		assertEquals(main.getString(R.string.record_start), panelText());
	}

	/** The one screenshot saved: the mirrored picture with the free user's mark. */
	static void assertScreenshot() throws Exception {
		File[] jpgs = saved(".jpg");
		assertEquals(1, jpgs.length);
		assertTrue(jpgs[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
		BufferedImage picture = ImageIO.read(jpgs[0]);
		// Only the area is fixed at 320 x 470, so either orientation of the picture passes.
		assertEquals(320 * 470, picture.getWidth() * picture.getHeight());
		// Each spot is x, y and the expected colour; 58, 399 is the mark's middle worked out in
		// the free-user test.
		int[][] spots = {{80, 117, SCENES[0]}, {240, 117, TR}, {80, 300, BL}, {240, 352, BR}, {58, 399, WATERMARK}};
		for (int[] spot : spots) {
			for (int shift = 0; shift < 24; shift += 8) {
				// Shifts 0, 8 and 16 pick the blue, green and red bytes, each allowed to differ by
				// 4 for JPEG loss.
				assertEquals(spot[2] >> shift & 255, picture.getRGB(spot[0], spot[1]) >> shift & 255, 4);
			}
		}
		// The picture is deleted so the next call again finds exactly one jpg.
		jpgs[0].delete();
	}

	@Test
	public void panelScreenshotSavesMirroredPictureWhenStoppedAndWhileRecording() throws Exception {
		MainActivity main = openPanel();
		tap(R.id.imageview_screenshot);
		assertNull(overlay(R.id.imageview_start));
		// While the shot is taken the state is SHOTTING and the panel is gone.
		assertEquals(RecordState.SHOTTING, AppState.recordState);
		frames(4, 100); // the capture skips three frames first
		assertScreenshot();
		assertEquals(main.getString(R.string.toast_snap_shot_done), ShadowToast.getTextOfLatestToast());
		assertEquals(RecordState.STOPPED, AppState.recordState);
		assertNull(AppState.mediaProjection); // the capture has ended
		frames(4, 100);
		// Frames after the shot ended save no picture.
		assertEquals(0, saved(".jpg").length);
		tap(R.id.floating_time);
		tap(R.id.imageview_start);
		idle(500);
		heard();
		frames(2, 100);
		tap(R.id.floating_time);
		tap(R.id.imageview_screenshot);
		frames(4, 100);
		assertScreenshot();
		// A shot taken while recording leaves the recording running.
		assertEquals(RecordState.STARTED, AppState.recordState);
		frames(2, 100);
		tap(R.id.floating_time);
		tap(R.id.imageview_stop);
		// 2, the 3 the screenshot skips, 2: the screenshot's own frame is not recorded
		assertEquals(7, samples(saved(".mp4")[0], 'V').size());
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now and no meta keys are set, so each call is a
		// separate one-pointer event at x, y.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void durationWindowCountsFollowsDragAndTapOpensAppOrPanel() {
		startByButton();
		View small = overlay(R.id.floating_time);
		frames(1, 100);
		until(() -> FloatWindow.getElapsedMicros() > 1000000, 5000);
		idle(1000);
		assertTrue(((TextView) small).getText().toString().matches("[0-4]\\d:\\d\\d(?<!00:00)"));
		// Drains earlier starts so the tap checks below see only their own.
		lastStarted();
		touch(small, MotionEvent.ACTION_DOWN, 100, 100);
		touch(small, MotionEvent.ACTION_MOVE, 160, 200);
		touch(small, MotionEvent.ACTION_UP, 160, 200);
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) small.getLayoutParams();
		// The finger moved 60 right and 100 down; x follows that move and y is the 100 less the
		// status bar height.
		assertEquals(60, at.x);
		assertEquals(100 - AppState.statusBarHeight, at.y);
		assertNull(lastStarted()); // a drag is no tap
		touch(small, MotionEvent.ACTION_DOWN, 160, 200);
		touch(small, MotionEvent.ACTION_UP, 160, 200);
		assertEquals(KKTabActivity.class.getName(), lastStarted());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((Switch) settings.findViewById(R.id.setting_float_mode)).setChecked(true);
		touch(small, MotionEvent.ACTION_DOWN, 160, 200);
		touch(small, MotionEvent.ACTION_UP, 160, 200);
		assertNull(overlay(R.id.floating_time));
		assertEquals(settings.getString(R.string.text_pause), panelText());
		// a touch beside the panel's buttons closes it: the small window is back where it was dragged to
		touch(overlay(R.id.imageview_stop), MotionEvent.ACTION_UP, 5, 5);
		at = (WindowManager.LayoutParams) overlay(R.id.floating_time).getLayoutParams();
		assertEquals(60, at.x);
		assertEquals(100 - AppState.statusBarHeight, at.y);
		// Stops through the panel so the test ends with nothing recording.
		tap(R.id.floating_time);
		tap(R.id.imageview_stop);
	}
}
