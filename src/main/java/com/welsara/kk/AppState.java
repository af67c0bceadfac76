/*
 * Holds the app's shared state as public static fields that activities, handlers and background
 * tasks read and write directly, with no locking except the volatile stop flag. It keeps recording
 * state, capture settings, login and VIP values, display sizes and the storage folder.
 * RecordHandler uses fileIndex and storageDir for its rotating memory log. CrashReportTask reads
 * that folder and several settings when it builds a report.
 */
package com.welsara.kk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.welsara.kk.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class AppState {
	public static Activity currentActivity;
	public static DisplayMetrics displayMetrics = null;
	public static Handler uiHandler = null;
	public static TaskExecutor taskQueue = null;
	public static MediaProjection mediaProjection = null;

	/**
	 * Starts as STOPPED. RecordHandler reads it to pick the event name and decide whether a panel
	 * click is starting a recording.
	 */
	public static RecordState recordState = RecordState.STOPPED;

	/**
	 * True for PAUSED or STARTED. STOPPED and SHOTTING both count as inactive, so the time-limit
	 * stop in RecordHandler does nothing in those states.
	 */
	public static boolean isActive() {
		return RecordState.PAUSED == recordState || RecordState.STARTED == recordState;
	}

	/**
	 * Volatile, so a write from one thread is seen by reads on other threads without extra
	 * locking.
	 */
	public static volatile boolean shouldStop = false;

	public static MediaProjectionManager projectionManager = null;
	public static int resultCode = 0;
	public static Intent projectionIntent = null;
	public static String appVersion = "1.0.0.0";

	public static ActivityManager activityManager = null;
	public static ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

	/**
	 * RecordHandler's memory log writes to storageDir plus this number, which cycles 2 to 6 and
	 * then wraps to 1.
	 */
	public static int fileIndex = 1;

	public static List storagePaths;
	public static boolean isRunningTask = false;
	public static boolean useProjection = false;

	public static String saveDir;

	public static String userName = "";
	public static String userToken = "";
	public static String deviceId = "";
	public static int userId = 0;
	public static String openId = "";
	public static boolean isLoggedIn = false;

	public static Handler loginHandler = null;
	public static Handler vipHandler = null;
	/**
	 * MainHandler shows the VIP badge only when this equals vipSalt * 1509 + vipOffset. With the
	 * defaults below the right side is 0, which is not 1, so the free badge is chosen.
	 */
	public static long vipCode = 1;
	public static int vipSalt = 0;
	public static int vipOffset = 0;

	public static long idleTime = 0x02;
	public static int frameIndex = 0x00;
	public static int sessionCount = 0x00;
	public static String alipayConfig = "";

	public static Boolean recordAudio = true;
	public static boolean showDurationWindow = true;
	public static boolean noAutoStop = false;

	public static boolean shakeEnabled = false;
	public static int cpuModelId = 0;

	public static boolean landscape = false;
	public static boolean returnHome = true;
	public static int videoDefinition = 2;
	public static int saveStorage = 0;
	public static ArrayList recentFiles = null;

	public static int planPrice = 40;

	public static int videoWidth = 400;
	public static int videoHeight = 600;
	/**
	 * Used as the scale for button widths in MainHandler. At 480, the VIP width is 480 * 95 / 160
	 * = 285 px.
	 */
	public static int densityDpi = 480;
	/**
	 * VideoAdapter uses this as both the width and the height of each square thumbnail.
	 */
	public static int thumbnailWidth = 0;
	public static String sharedBufferServerName = "sharedbufferserver";
	public static int smallFloatWindowY = 25;

	public static int displayWidth;
	public static int displayHeight;
	public static String lastFilePath;
	public static boolean showFloatWindow = true;

	/**
	 * Path of the root-mode capture daemon; ScreenCap runs it through su below Android 5.
	 */
	public static String sharedBufferServerPath;
	/**
	 * Status bar height in pixels, set by MainActivity and subtracted from raw touch Y.
	 */
	public static int statusBarHeight = 0;
	/**
	 * Last X of the small floating window, written beside smallFloatWindowY while dragging.
	 */
	public static int smallFloatWindowX = 0;
	/**
	 * Whether the capture writes a video file; ScreenCap.init sets it from wantMuxer.
	 */
	public static boolean writeVideo = false;
	/**
	 * The "FloatWindowMode" setting: recording is driven from the floating panel.
	 */
	public static boolean floatWindowMode = false;

	/**
	 * Built once when the class loads, from the external storage root.
	 */
	public static String storageDir = Environment.getExternalStorageDirectory() + "/.welsara";
}
