/*
 * Tests the videos tab and its viewer from the app's launch: each test writes small files with jpg
 * and mp4 into AppState.saveDir, shows tab 1 and reads the grid through rows, then opens the
 * viewer with open, which taps a thumbnail and builds the activity from the intent the tab host
 * started. Gestures are hand-made MotionEvents fed to the gallery, and settle moves the emulated
 * clock so its animations finish. reset and end clear static state that would carry between tests
 * in one process: the videos list, AppState's file and storage fields and FileProvider's cached
 * roots; end also tears the videos activity down.
 */
package com.welsara.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.welsara.kk.imageview.MyImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The videos tab and the viewer, from the app's start, over files the test makes in the app's "welsara" folder. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
	/**
	 * Set by each test from AppStartTest.launch; end tears down the videos activity only when it
	 * is set.
	 */
	KKTabActivity tabs;

	@Before
	public void reset() throws Exception {
		// videoItems is a private static field, so reflection nulls it and the tab builds its list
		// anew.
		Field items = VideosActivity.class.getDeclaredField("videoItems");
		items.setAccessible(true);
		items.set(null, null);
		AppState.recentFiles = null;
		AppState.storagePaths = null;
		AppState.saveStorage = 0;
		forgetFileProviderRoots();
	}

	/** FileProvider keeps the first storage roots it read in a static cache; each test has its own. */
	static void forgetFileProviderRoots() throws Exception {
		// sCache is a private static map in FileProvider; clearing it makes the next lookup read
		// the roots again for this test's folders.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	@After
	public void end() throws Exception {
		AppState.saveStorage = 0;
		forgetFileProviderRoots();
		// The videos activity is driven through pause, stop and destroy so it does not outlive the
		// test.
		if (tabs != null) {
			((RealTabHost.Manager) Shadow.extract(tabs.getLocalActivityManager())).started.get("videos").pause().stop().destroy();
		}
	}

	/** A real JPEG of w x h written with Bitmap.compress, dated t. */
	static File jpg(String name, int w, int h, long t) throws IOException {
		File file = new File(AppState.saveDir, name);
		// A solid blue bitmap of the given size; JPEG at quality 90 keeps its width and height.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The modification time t sets the grid's order: a larger t is listed earlier.
		file.setLastModified(t);
		return file;
	}

	/** Whether the process still holds the file open, as /proc/self/fd lists it. */
	static boolean held(File file) throws IOException {
		// toRealPath resolves links so the path can equal the targets that the /proc/self/fd links
		// point to.
		Path path = file.toPath().toRealPath();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// A descriptor can close between listing and reading; the read then throws and the
				// entry is skipped.
				if (Files.readSymbolicLink(fd.toPath()).equals(path)) return true;
			} catch (IOException closed) {
			}
		}
		return false;
	}

	/** An mp4 whose frame (w x h) and duration the media retriever gives: the device's decoder, played here. */
	static File mp4(String name, int w, int h, long millis, long t) throws IOException {
		File file = new File(AppState.saveDir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The file holds only eight bytes; the frame and duration the app reads come from the
			// shadow registrations below, keyed by the absolute path.
			out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
		}
		ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 1, Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		// The duration is stored as a string of milliseconds, the form the retriever returns.
		ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
		file.setLastModified(t);
		return file;
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times with 50 ms real sleeps, about 5 s, running the main looper each
		// time so results posted from background threads reach the views.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Fails when the condition never held within the polls.
		assertTrue(done.getAsBoolean());
	}

	VideosActivity videos() {
		return (VideosActivity) tabs.getCurrentActivity();
	}

	GridView grid() {
		return videos().findViewById(R.id.gv_imgs);
	}

	/** The grid's rows: label, name and thumbnail width of each. */
	String rows() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < grid().getChildCount(); i++) {
			View row = grid().getChildAt(i);
			ImageView thumb = row.findViewById(R.id.imageViewElem);
			// Each row adds label, name and thumbnail width with a trailing ';', for example "JPG
			// a.jpg 20;".
			text.append(((TextView) row.findViewById(R.id.textViewDuration)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.textViewFilename)).getText()).append(' ')
					.append(((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth()).append(';');
		}
		return text.toString();
	}

	/** Waits for the thumbnails that load in the background. */
	void assertRows(String expected) throws InterruptedException {
		try {
			await(() -> rows().equals(expected));
		} catch (AssertionError e) {
			// A timeout's bare failure is replaced by one that prints the expected and actual
			// rows.
			assertEquals(expected, rows());
		}
	}

	void showVideosTab() {
		// Tab 1 is the videos tab; idling lets its start run.
		tabs.getTabHost().setCurrentTab(1);
		ShadowLooper.idleMainLooper();
	}

	Intent viewerIntent;

	/** Taps the thumbnail of a grid row and starts the viewer that it asks for, as the system would. */
	VideoActivity open(int row) throws InterruptedException {
		grid().getChildAt(row).findViewById(R.id.imageViewElem).performClick();
		// The intent is kept in viewerIntent so a test can later hand the viewer's result back
		// with receiveResult.
		viewerIntent = shadowOf((Activity) tabs).getNextStartedActivityForResult().intent;
		VideoActivity viewer = Robolectric.buildActivity(VideoActivity.class, viewerIntent).setup().get();
		// Waits until the selected gallery view is a MyImageView before anything reads it.
		await(() -> gallery(viewer).getSelectedView() instanceof MyImageView);
		return viewer;
	}

	static Gallery gallery(Activity viewer) {
		return viewer.findViewById(R.id.pictureView);
	}

	static String shown(Activity viewer) {
		// Joins the info text, the index text and the file name from the selected view's tag, for
		// example "b.jpg 2/3 b.jpg".
		return ((TextView) viewer.findViewById(R.id.tvVideoInfo)).getText() + " " + ((TextView) viewer.findViewById(R.id.tvIndex)).getText()
				+ " " + new File((String) gallery(viewer).getSelectedView().getTag()).getName();
	}

	static float scale(Activity viewer) {
		float[] values = new float[9];
		((ImageView) gallery(viewer).getSelectedView()).getImageMatrix().getValues(values);
		// MSCALE_X of the image matrix is the horizontal scale that the zoom checks compare.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Lets the gallery's fling and the tap detector's timeouts run out: 2 s in steps of 10 ms, as a phone's frames go,
	 * so that the gallery's animations, which post themselves anew, see the time pass.
	 */
	static void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// 200 steps of 10 ms make 2 s; each step runs at most 10 ready tasks, so a task that posts
		// itself again cannot run forever within one step.
		for (int step = 0; step < 200; step++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			for (int task = 0; task < 10 && !looper.isIdle(); task++) {
				looper.runOneTask();
			}
		}
		// Runs whatever is still due after the last step.
		looper.idle();
	}

	static void touch(View view, long time, int action, float... xy) {
		// xy holds x, y pairs, one pair per pointer, so two pairs give a two-finger event with
		// pointer ids 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time is the current clock and the event time adds time to it; the clock does not
		// move between calls, so time is the offset within one gesture.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** A finger across the gallery's middle from x0 to x1 (fractions of its width) in ms, then the gallery settles. */
	static void swipe(Gallery gallery, float x0, float x1, long ms) {
		float w = gallery.getWidth(), y = gallery.getHeight() / 2f;
		touch(gallery, 0, MotionEvent.ACTION_DOWN, w * x0, y);
		// Eight moves evenly spaced in x at i * ms / 9 ms: for ms = 20 that is 2, 4, 6, 8, 11, 13,
		// 15 and 17, with the up at 20.
		for (int i = 1; i <= 8; i++) touch(gallery, i * ms / 9, MotionEvent.ACTION_MOVE, w * (x0 + (x1 - x0) * i / 8), y);
		touch(gallery, ms, MotionEvent.ACTION_UP, w * x1, y);
		settle();
	}

	@Test
	public void viewerShowsTappedFileSwipesAndZooms() throws Exception {
		tabs = AppStartTest.launch();
		jpg("a.jpg", 200, 100, 1_000_000_000_000L);
		jpg("b.jpg", 200, 100, 1_000_000_010_000L);
		mp4("c.mp4", 100, 200, 1_000, 1_000_000_020_000L);
		showVideosTab();
		// Row 1 is the second newest file, b.jpg.
		VideoActivity viewer = open(1);
		assertEquals("b.jpg 2/3 b.jpg", shown(viewer));
		Gallery gallery = gallery(viewer);
		float w = gallery.getWidth(), y = gallery.getHeight() / 2f;
		// swipe to the left: the next file
		swipe(gallery, 0.9f, 0.1f, 90);
		assertEquals("a.jpg 3/3 a.jpg", shown(viewer));
		// a quick flick goes one file too
		swipe(gallery, 0.3f, 0.6f, 20);
		assertEquals("b.jpg 2/3 b.jpg", shown(viewer));
		// a double tap zooms to the largest scale, another back to the smallest
		MyImageView image = (MyImageView) gallery.getSelectedView();
		float min = image.getMinZoom();
		assertTrue(min > 0);
		// Each double tap is a down at 0, up at 50, second down at 150 and up at 200 ms.
		for (int tap = 0; tap < 2; tap++) {
			touch(gallery, 0, MotionEvent.ACTION_DOWN, w / 2, y);
			touch(gallery, 50, MotionEvent.ACTION_UP, w / 2, y);
			touch(gallery, 150, MotionEvent.ACTION_DOWN, w / 2, y);
			touch(gallery, 200, MotionEvent.ACTION_UP, w / 2, y);
			settle();
			assertEquals(tap == 0 ? image.getMaxZoom() : min, scale(viewer), 0.001f);
		}
		// two fingers spread from 100 to 150 px apart: 1.5 times the scale
		touch(gallery, 0, MotionEvent.ACTION_DOWN, w / 2, y);
		// The second finger goes down as pointer index 1, shifted into the action by
		// ACTION_POINTER_INDEX_SHIFT.
		touch(gallery, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 2, y, w / 2, y + 100);
		touch(gallery, 20, MotionEvent.ACTION_MOVE, w / 2, y, w / 2, y + 100);
		touch(gallery, 30, MotionEvent.ACTION_MOVE, w / 2, y, w / 2, y + 150);
		// The scale starts from min because the second double tap returned there.
		assertEquals(min * 1.5f, scale(viewer), 0.001f);
	}

	@Test
	public void gridListsNewestFirstWithThumbnailAndLabel() throws Exception {
		tabs = AppStartTest.launch();
		File old = jpg("old.jpg", 400, 200, 1_000_000_000_000L);
		// Modified 60 s after old.jpg; broken.mp4 at 50 s sits between them, which gives the order
		// checked below.
		mp4("new.mp4", 300, 500, 3_725_000, 1_000_000_060_000L);
		// a broken video that the retriever refuses keeps its placeholder
		File broken = mp4("broken.mp4", 10, 10, 1_000, 1_000_000_050_000L);
		// Registered for broken.mp4's data source so the retriever throws for it; its row shows
		// 00:00.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IllegalArgumentException());
		// The placeholder's width is decoded from the same drawable, so the expected row matches
		// whatever size it has.
		int placeholder = BitmapFactory.decodeResource(tabs.getResources(), R.drawable.thumbnail).getWidth();
		showVideosTab();
		// a fifth of the centred square: 200 / 5 and 300 / 5; 3725 s shows as 01:02:05
		assertRows("01:02:05 new.mp4 60;00:00 broken.mp4 " + placeholder + ";JPG old.jpg 40;");
		assertFalse(held(old)); // the picture's thumbnail closes its file
		// coming back to the tab adds a new file, once
		jpg("shot.jpg", 100, 100, 1_000_000_030_000L);
		for (int i = 0; i < 2; i++) {
			tabs.getTabHost().setCurrentTab(0);
			showVideosTab();
		}
		assertRows("01:02:05 new.mp4 60;00:00 broken.mp4 " + placeholder + ";JPG shot.jpg 20;JPG old.jpg 40;");
		// Two visits leave four files, not five: the new one is added only once.
		assertEquals(4, AppState.recentFiles.size());
		// leaving the app and starting it again lists each file once
		end();
		tabs = AppStartTest.launch();
		showVideosTab();
		// end clears neither recentFiles nor the files, so four means the relaunch added no
		// duplicates.
		assertEquals(4, AppState.recentFiles.size());
	}

	@Test
	public void changedSaveStorageRebuildsTheList() throws Exception {
		tabs = AppStartTest.launch();
		// Two levels above the save folder, a sibling named sdcard1 stands for a second card.
		File card = new File(AppState.saveDir).getParentFile().getParentFile();
		card = new File(card, "sdcard1");
		// host part: a second storage card
		AppState.storagePaths.add(card.getAbsolutePath());
		jpg("inner.jpg", 100, 100, 1_000_000_000_000L);
		showVideosTab();
		assertRows("JPG inner.jpg 20;");
		tabs.getTabHost().setCurrentTab(0);
		tabs.getCurrentActivity().findViewById(R.id.btnSetting).performClick();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				shadowOf((Activity) tabs).getNextStartedActivityForResult().intent).setup().get();
		((android.widget.RadioGroup) settings.findViewById(R.id.setting_storage)).check(2);
		// Leaving the settings applies the change.
		settings.findViewById(R.id.setting_back).performClick();
		// recordings now go to the card's folder
		assertEquals(new File(card, "welsara").getAbsolutePath(), AppState.saveDir);
		mp4("card.mp4", 100, 200, 5_000, 1_000_000_000_000L);
		showVideosTab();
		// Only card.mp4 is listed, not inner.jpg from the first storage; 100 px wide gives 20.
		assertRows("00:05 card.mp4 20;");
		assertEquals(1, AppState.recentFiles.size());
	}

	@Test
	public void deleteConfirmedRemovesTheFileCancelKeepsIt() throws Exception {
		tabs = AppStartTest.launch();
		jpg("a.jpg", 100, 100, 1_000_000_000_000L);
		File b = mp4("b.mp4", 100, 100, 1_000, 1_000_000_010_000L);
		showVideosTab();
		VideoActivity viewer = open(0);
		viewer.findViewById(R.id.videoDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(viewer.getString(R.string.delete_video_tips), shadowOf(confirm).getMessage());
		// Cancel closes the dialog and the viewer stays open.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(confirm.isShowing());
		assertFalse(viewer.isFinishing());
		viewer.findViewById(R.id.videoDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(viewer.isFinishing());
		// The confirmed delete only finishes the viewer; the file remains until its result is
		// handled.
		assertTrue(b.exists());
		// the system hands the viewer's result to the tab host that started it
		shadowOf((Activity) tabs).receiveResult(viewerIntent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		ShadowLooper.idleMainLooper();
		// Handling the result removes the file and its row.
		assertFalse(b.exists());
		assertRows("JPG a.jpg 20;");
		assertEquals(1, AppState.recentFiles.size());
	}

	@Test
	public void playOpensTheMp4InAPlayerThroughTheFileProvider() throws Exception {
		tabs = AppStartTest.launch();
		File video = mp4("v.mp4", 100, 100, 1_000, 1_000_000_000_000L);
		showVideosTab();
		VideoActivity viewer = open(0);
		viewer.findViewById(R.id.videoPlay).performClick();
		Intent play = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals("content", play.getData().getScheme());
		// The authority must match the app's provider, and the read-permission flag lets the
		// player open the URI.
		assertEquals("com.welsara.kk.fileprovider", play.getData().getAuthority());
		assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// the provider gives the player that file
		try (Cursor file = viewer.getContentResolver().query(play.getData(), null, null, null, null)) {
			assertTrue(file.moveToFirst());
			// The name and byte size must match the file written, so the URI points at v.mp4.
			assertEquals("v.mp4 " + video.length(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " " + file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	@Test
	public void sharePictureToWeixinChatAndMomentsAndToQq() throws Exception {
		tabs = AppStartTest.launch();
		jpg("p.jpg", 200, 100, 1_000_000_000_000L);
		showVideosTab();
		VideoActivity viewer = open(0);
		// host part: WeChat, signed with the certificate that its SDK checks, and QQ are installed
		Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		cert.setAccessible(true);
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		weixin.signatures = new Signature[]{new Signature((String) cert.get(null))};
		shadowOf(viewer.getPackageManager()).installPackage(weixin);
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(viewer.getPackageManager()).installPackage(qq);
		// Scenes 0 and 1 are the two buttons; each send must carry the loop's scene value.
		for (int scene = 0; scene < 2; scene++) {
			viewer.findViewById(R.id.videoShare).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(scene == 0 ? R.id.imageView_weixin : R.id.imageView_pengyouquan).performClick();
			assertFalse(dialog.isShowing());
			Intent sent = shadowOf(viewer).getNextStartedActivity();
			assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
			SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
			assertEquals(scene, req.scene);
			byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
			// 200 is p.jpg's own width, so the image is sent at full width.
			assertEquals(200, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
		}
		viewer.findViewById(R.id.videoShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageView_qq).performClick();
		// This share is started for a result, so it is read from the for-result queue.
		Intent toQq = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals("com.tencent.mobileqq", toQq.getPackage());
		assertEquals(5, toQq.getIntExtra("req_type", 0));
		// The file named by imageLocalUrl decodes at p.jpg's width of 200.
		assertEquals(200, BitmapFactory.decodeFile(toQq.getStringExtra("imageLocalUrl")).getWidth());
	}

	@Test
	public void uploadVideoOpensAnInstalledAppOrNamesTheMissingOne() throws Exception {
		tabs = AppStartTest.launch();
		mp4("v.mp4", 100, 100, 1_000, 1_000_000_000_000L);
		showVideosTab();
		VideoActivity viewer = open(0);
		// host part: Douyin is installed, Youku is not
		ComponentName douyin = new ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.splash.SplashActivity");
		shadowOf(viewer.getPackageManager()).addActivityIfNotPresent(douyin);
		// With activity checks on, a start that no installed activity resolves throws instead of
		// being recorded.
		shadowOf(viewer.getApplication()).checkActivities(true);
		viewer.findViewById(R.id.videoShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shareto_douyin).performClick();
		// The installed app's launch activity is started directly.
		assertEquals(douyin, shadowOf(viewer).getNextStartedActivity().getComponent());
		viewer.findViewById(R.id.videoShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shareto_youku).performClick();
		// For the app not installed, an alert shows this message naming it.
		assertEquals("您还没有安装优酷，请安装后再上传视频", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
