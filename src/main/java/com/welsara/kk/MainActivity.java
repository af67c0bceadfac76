/*
 * Main screen of a screen recorder. On creation it starts StatusService and fills AppState with
 * display size, storage paths, saved settings and device identity, and it sends a login request
 * when a user id is stored. The record button and the shake detector lead to toggleRecord. That
 * method either stops the current recording through FloatWindow or calls startRecord after a root
 * check (before Lollipop) or a media projection grant (Lollipop and later). Projection and overlay
 * requests are started from AppState.currentActivity and come back through handleActivityResult,
 * which resumes a waiting start via pendingStart. Static fields keep root, install, projection and
 * shake-detector state across instances of this activity.
 */
package com.welsara.kk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.net.http.FormPoster;

import com.baidu.mobstat.StatService;
import com.welsara.kk.ScreenCap.ScreenCap;
import com.welsara.kk.ScreenCap.Utils;
import com.welsara.kk.util.AppLogger;
import com.welsara.kk.vip.PaySigner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: starts and stops recording, gets screen capture and overlay permission, and sets up
 * shared state in AppState.
 */
public class MainActivity extends Activity implements ActivityResultListener {
	String tag = MainActivity.class.getName();
	
	/**
	 * Application context, set once, used for toasts, statistics events and system services in
	 * place of the activity.
	 */
	static Context 	appContext;
	/**
	 * True picks the button path in startRecord and the "button" label on the stop event; false
	 * picks the shake path and label.
	 */
	static boolean triggeredByButton = true;
	/**
	 * Cached su result, so a successful root check is not repeated.
	 */
	private static boolean rooted;
	/**
	 * Set after the server executable is copied and its mode changed, so toggleRecord copies it
	 * only once per process.
	 */
	private static boolean executableInstalled;
	private static ShakeDetector shakeDetector;
	static boolean statusPolling;
	Activity activity;
	Dialog rootDialog = null;

	/**
	 * Set when the record button had to ask for capture, so a grant in handleActivityResult goes
	 * straight on to startRecord; onResume clears it so its own request only stores the grant.
	 */
	private boolean pendingStart = false;
	ImageView recordButton = null;
	TextView showTimeView = null;
	TextView recordText = null;
	ImageView loginButton = null;
	TextView loginText = null;
	/**
	 * Set on a capture grant; cleared when a shake-started recording fails, so the next start asks
	 * again.
	 */
	static boolean projectionGranted;
	// The user refused capture: a resume asks no more, only the record button does.
	static boolean projectionRefused;
	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes.
	 */
	int statusPollMillis = 5 * 60 * 1000;

	static long lastRecordClickTime;
	static long lastShakeTime;
	/**
	 * startRecord sets this to 3 when it posts message 9 to uiHandler one second later on the
	 * button path.
	 */
	static int countdown;
	
	/**
	 * Receives the login reply (request code 100) and the message 0 posted on every resume.
	 */
	Handler handler = new MainHandler(this);
	
	static {
		// Loads the native capture library for this system level; before Lollipop
		// SharedBufferClient is loaded first. A missing library is only logged, so the class still
		// loads.
		try {
			String libName;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				System.loadLibrary("SharedBufferClient");
				libName = "jnikkscreencap";
			}else {
				libName = "jnikkscreencapfor21";
			}
			System.loadLibrary(libName);
		} catch (UnsatisfiedLinkError ule) {
			AppLogger.error("welsara", "jni library is not found!");
		}
	}
	
	/**
	 * Copies the raw server executable into the files directory under
	 * AppState.sharedBufferServerName, then sets its mode through su. On an IOException it only
	 * logs and leaves executableInstalled false, so the next toggleRecord on a rooted device tries
	 * again.
	 */
	private void installNativeExecutable() {
		File file = new File(this.getFilesDir(), AppState.sharedBufferServerName);
		try {
			InputStream inputStream = this.getResources().openRawResource(R.raw.sharedbufferserver);
			FileOutputStream outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);
			}
			inputStream.close();
			outputStream.close();
			// Owner only: root runs it, and no other app may replace it.
			runRootCommand("chmod 700 " + file);
			executableInstalled = true;
		}catch(IOException e) {
			Log.e("*** DEBUG ***", "Can't install native executable", e);
		}
	}

	/**
	 * Stops an active recording or starts a new one. Stopping first removes pending message 8, the
	 * one-second duration update, so the label stops changing, and passes !floatWindowMode to
	 * FloatWindow.stopRecording.
	 */
	final void toggleRecord() {
		if (AppState.isActive()) {
			if (AppState.uiHandler != null) {
				AppState.uiHandler.removeMessages(8);
			}
			FloatWindow.stopRecording( !AppState.floatWindowMode);
			recordButton.setImageResource(R.drawable.btn_start);
			recordText.setText(getString(R.string.record_start));
			StatService.onEvent(appContext, "record_stop",
					triggeredByButton ? "button" : "shake");
		}else {
			// Devices whose model contains "lephone", or that the property check below flags, fall
			// through to the unsupported-OS toast.
			if (!Build.MODEL.contains("lephone")) {
				String lVersion = null;
				String lProcessName;
				try {
					// SystemProperties is reached by reflection. If a call fails, lProcessName is
					// null and lVersion keeps whatever was read before the failure.
					Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
					lVersion = (String) method.invoke(null, "ro.yunos.version");
					lProcessName = (String) method.invoke(null, "java.vm.name");
				} catch (Exception e) {
					e.printStackTrace();
					lProcessName = null;
				}
				// Flagged when the VM name contains "lemur" in any case, or when the version
				// property is non-blank.
				boolean isLemur = (lProcessName != null && lProcessName.toLowerCase()
						.contains("lemur"))
						|| (lVersion != null && lVersion.trim().length() > 0);
				if (!isLemur) {
					// This local shadows the static field and means only that recording may start.
					boolean rooted = false;
					// Without projection, recording needs root. The cached static result means su
					// is run again only while earlier checks have failed.
					if (!AppState.useProjection) {
						if (!MainActivity.rooted) {
							MainActivity.rooted = checkRootAccess();
						}
						if (!MainActivity.rooted) {
							// The dialog is built once and reused; its window is placed top-left
							// and spans the screen.
							if (rootDialog == null) {
								View view = LayoutInflater.from(this).inflate(R.layout.root_dialog, null);
								rootDialog = new Dialog(this, R.style.ShareDialogStyle);
								rootDialog.setContentView(view);
								Window dialogWindow = rootDialog.getWindow();
								WindowManager.LayoutParams lp = dialogWindow.getAttributes();
								dialogWindow.setGravity(Gravity.START | Gravity.TOP);
								lp.width = WindowManager.LayoutParams.MATCH_PARENT;
								lp.height = WindowManager.LayoutParams.MATCH_PARENT;
								view.findViewById(R.id.btn_close_root).setOnClickListener(new DismissClickListener(this));
								view.findViewById(R.id.btn_dl_360root).setOnClickListener(new RootLinkClickListener(this));
							}
							rootDialog.show();
						} else {
							if (!MainActivity.executableInstalled) {
								installNativeExecutable();
							}
							rooted = true;
						}
					}else {
						rooted = true;
					}
					if (rooted) {
						// On the projection path with no grant yet, the start is remembered and
						// capture is requested; the grant result calls startRecord.
						if (AppState.useProjection && !projectionGranted) {
							pendingStart = true;
							requestProjection();
						}else {
							startRecord();
						}
					}
					// Both outcomes end here, so only rejected devices reach the toast.
					return;
				}
			}
			Toast.makeText(appContext, getResources().getString(R.string.toast_os_unsupport),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns false only when external storage write permission is missing. Below M it returns
	 * true at once. A missing overlay permission opens the settings screen through currentActivity
	 * with request code 0 and shows a toast. A missing audio permission also only shows a toast.
	 * Neither case blocks recording here.
	 */
	public boolean checkPermissions() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
        if (AppState.showDurationWindow || AppState.floatWindowMode) {
            if (!Settings.canDrawOverlays(this)) {
                if (AppState.currentActivity != null) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        AppState.currentActivity.startActivityForResult(intent, 0);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(appContext, getResources().getString(R.string
                                	.toast_cannot_show_floatwindow), Toast.LENGTH_LONG).show();
                    }
                }
                Toast.makeText(appContext, getResources().getString(R.string
                        	.toast_cannot_show_floatwindow), Toast.LENGTH_LONG).show();
            }
        }
        if (AppState.recordAudio && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
        		PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(appContext, getResources().getString(R.string
            		.toast_give_audio_record_permission), Toast.LENGTH_LONG).show();
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(appContext, getResources().getString(R.string
					.toast_cannot_record), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept from the first creation, so later instances reuse the same context.
		if (appContext == null) {
			appContext = this.getApplicationContext();
		}
		activity = this;
		
		// The same path installNativeExecutable writes to.
		AppState.sharedBufferServerPath = this.getFilesDir() + File.separator + AppState.sharedBufferServerName;
		// Sent as deviceid by the login and status requests, so the server tells phones apart.
		AppState.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Started before super.onCreate. From O on, a background app must start it as a foreground
        // service.
        Intent mediaButtonIntent = new Intent(appContext, StatusService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			/**targetSdkVersion大于等于26时只能通过该方法启动服务*/
			startForegroundService(mediaButtonIntent);
		}else {
     		startService(mediaButtonIntent);
		}
    	AppLogger.debug(tag, "startService StatusService");
		
		AppLogger.debug("onCreate", "Enter");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		int statusBarHeight = 0;
		// Status bar height comes from the system dimen resource; it stays 0 if that resource is
		// not found.
		int resourceId = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = appContext.getResources().getDimensionPixelSize(resourceId);
		}
		AppState.statusBarHeight = statusBarHeight;

		// Lollipop and later use projection and never check root; older systems check su here so
		// the executable can be installed below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AppState.useProjection = true;
		}else {
			rooted = checkRootAccess();
		}
		AppState.uiHandler = new RecordHandler(this, Looper.getMainLooper());
		
		AppState.activityManager  = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// mkdir creates only the last directory, so the parent of storageDir must already exist.
		File file = new File(AppState.storageDir);
    	if (!file.exists()) {
    		file.mkdir();
    	}

		AppState.storagePaths = getStoragePaths();		//SDcard位置判断
		
		AppState.densityDpi = getResources().getDisplayMetrics().densityDpi;
		// Display metrics are read once per process. The video size is always portrait: the
		// shorter side becomes the width. Example: 1920x1080 gives videoWidth 1080, videoHeight
		// 1920 and thumbnailWidth 540.
		if (AppState.displayMetrics == null) {
			AppState.displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(AppState.displayMetrics);
			if (AppState.displayMetrics.widthPixels > AppState.displayMetrics.heightPixels) {
				AppState.videoWidth = AppState.displayMetrics.heightPixels;
				AppState.videoHeight = AppState.displayMetrics.widthPixels;
			}else {
				AppState.videoWidth = AppState.displayMetrics.widthPixels;
				AppState.videoHeight = AppState.displayMetrics.heightPixels;
			}
			AppState.thumbnailWidth = AppState.videoWidth / 2;		//Thumbnail Width
		}
		
		// Private "Config" preferences. The defaults are definition 1, portrait, audio on,
		// duration window on, float window mode off and shake off.
		SharedPreferences sharedPreferences = getSharedPreferences("Config", 0);
		AppState.userId = sharedPreferences.getInt("userId", 0);
		AppState.userName = sharedPreferences.getString("userType", "");
		AppState.openId = sharedPreferences.getString("openId", "");
		AppState.videoDefinition = sharedPreferences.getInt("Definition", 1);
		AppState.landscape = sharedPreferences.getBoolean("Direction", false);
		AppState.recordAudio = sharedPreferences.getBoolean("RecordAudio", true);
		AppState.showDurationWindow = sharedPreferences.getBoolean("DurationWindow", true);
		AppState.floatWindowMode = sharedPreferences.getBoolean("FloatWindowMode", false);
		AppState.shakeEnabled = sharedPreferences.getBoolean("HomeandVolumeStop", false);
        // The stored choice is read only when there is more than one storage path. saveStorage is
        // the index into storagePaths used next.
        if (AppState.storagePaths.size() > 1) {
        	AppState.saveStorage = sharedPreferences.getInt("SaveStorage", 0);	//SDcard位置判断
        }
        
        // Example: a storage path of /storage/emulated/0 gives the save directory
        // /storage/emulated/0/welsara.
        AppState.saveDir = (String) AppState.storagePaths.get(AppState.saveStorage) + File.separator + "welsara";
        File saveDir = new File(AppState.saveDir);
        if(!saveDir.exists() || saveDir.isFile()) {
        	saveDir.mkdirs();
        }
        // A login request is sent only for a stored positive user id when not yet logged in.
        // vipCode and idleTime are derived from the current time and sent as v1 and v2. The reply
        // reaches handler with code 100.
        if (AppState.userId > 0) {
        	if (!AppState.isLoggedIn) {
        	  	AppState.vipCode = System.currentTimeMillis() / 1234;
        	    AppState.idleTime = System.currentTimeMillis() / 2341;
        	  	String params = new StringBuilder().append("cmd=100&uid=").append(AppState.userId)
                        .append("&openid=").append(AppState.openId).append("&deviceid=").append(AppState.deviceId)
                        .append("&version=").append(AppState.appVersion).append("&v1=").append(AppState.vipCode).append("&v2=")
                        .append(AppState.idleTime).toString();
					PaySigner.sendRequestAsync(handler, params, 100);
				}
			}
        
        // rooted can only be true here on pre-Lollipop systems.
        if (rooted) {
        	installNativeExecutable();
        }
        // The value from Utils is replaced for a few device models matched by their exact name.
        AppState.cpuModelId = Utils.getCpuModelId();
        AppLogger.debug("onCreate", "Type=" + AppState.cpuModelId);
        String oModel = Build.MODEL;
        if (oModel.compareTo("Nexus 4") == 0 || oModel.compareTo("HTC One max") == 0) {
        	AppState.cpuModelId = 2;
        }else if (oModel.compareTo("MI 3") == 0) {
        	AppState.cpuModelId = 6;
        }else if (oModel.compareTo("Meizu MX4 Pro") == 0) {
        	AppState.cpuModelId = 13;
        }else if (oModel.compareTo("Le X620") == 0) {
        	AppState.cpuModelId = 14;
		} else if (oModel.compareTo("m2 note") == 0) {
			AppState.cpuModelId = 15;
		}
        
        recordButton = (ImageView) findViewById(R.id.btnRecord);
	    recordButton.setOnClickListener(clickListener);
	    showTimeView = (TextView)findViewById(R.id.showtime);
	    recordText = (TextView)findViewById(R.id.textRecord);

        loginButton = (ImageView) findViewById(R.id.btnLogin);
        loginText = (TextView)findViewById(R.id.tvLogin);
        findViewById(R.id.btnLogin).setOnClickListener(clickListener);
        findViewById(R.id.tvLogin).setOnClickListener(clickListener);

	    findViewById(R.id.btnSetting).setOnClickListener(clickListener);
	    // The detector is static, so startShakeDetector returns early if one is already running.
	    if (AppState.shakeEnabled) {
	    	startShakeDetector();
	    }
	}
	
	/**
	 * Shared by the record, login, label and settings views.
	 */
	private View.OnClickListener clickListener = new MainClickListener(this);

	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.debug("onResume", "Enter");

        // Capture is asked for on each resume until it is granted or refused. pendingStart is
        // cleared so a grant here does not start recording.
        if (AppState.useProjection && !projectionGranted && !projectionRefused) {
			pendingStart = false;
			requestProjection();
	    }
	    // If a recording is running, the stop-state UI is restored and the one-second duration
	    // update (message 8) is restarted.
	    if (AppState.isActive()) {
	    	recordButton.setImageResource(R.drawable.btn_stop);
	    	String duration = FloatWindow.formatDuration(false);
	    	showTimeView.setText(duration);
	    	recordText.setText(getString(R.string.record_stop));

			if (AppState.uiHandler != null) {
				AppState.uiHandler.sendEmptyMessageDelayed(8, 1000);
			}
	    }else {
	    	recordButton.setImageResource(R.drawable.btn_start);
	    	showTimeView.setText(getString(R.string.text_showtime));
	    	recordText.setText(getString(R.string.record_start));
	    }

	    handler.sendEmptyMessage(0);
	}

	/**
	 * Sends the user to the home screen; the float window path calls this before showing its
	 * window.
	 */
	public static void goHome(Context context) {
		Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
		mHomeIntent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(mHomeIntent);
	}

	/**
	 * Writes the command and then exit to an su shell and waits for it to finish. It returns false
	 * only on an exception; a command that exits non-zero still returns true.
	 */
	private boolean runRootCommand(String command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		}catch (Exception e) {
			Log.e("*** DEBUG ***", "ROOT REE" + e.getMessage());
			return false;
		}finally {
			try {
				if (os != null) {
					os.close();
				}
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				
			}
		}
		
		Log.i("*** DEBUG ***", "Root SUC ");
		return true;
	}

	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an activity.
	 */
	public static void openTabActivity(Context context) {
		Intent intent = new Intent(context, KKTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Returns true only when an su shell that runs just exit ends with code 0. A missing su binary
	 * throws and gives false.
	 */
	private boolean checkRootAccess() {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("exit\n");
			os.flush();
			int exitValue = process.waitFor();
			if (exitValue == 0) {
				return true;
			}
			return false;
		}catch (Exception e) {
			return false;
		}finally {
			try {
				if (os != null) {
					os.close();
				}
				if (process != null) {
					process.destroy();
				}
			}catch (Exception e) {
				
			}
		}
	}

	/**
	 * Refused permissions stop the start here. A failed audio probe only shows a toast, and
	 * recording goes on.
	 */
	private void startRecord() {
		if (!checkPermissions()) {
			return;
		}
        if (AppState.recordAudio) {
			if (!ScreenCap.probeAudio()) {
				Toast.makeText(appContext, getResources().getString(R.string
								.toast_give_audio_record_permission), Toast.LENGTH_LONG).show();
			}
        }
		// A shake starts recording at once through FloatWindow and then shows the stop state,
		// restarting the duration update.
		if (!triggeredByButton) {
			StatService.onEvent(appContext, "record_start", "shake");
			if (!FloatWindow.toggleRecord(appContext)) {
				projectionGranted = false;
				return;
			}
			recordButton.setImageResource(R.drawable.btn_stop);
			recordText.setText(getString(R.string.record_stop));
			String duration = FloatWindow.formatDuration(false);
			if (showTimeView != null) {
				showTimeView.setText(duration);
			}
			AppState.uiHandler.sendEmptyMessageDelayed(8, 1000);
		} else {
			// On M and later without overlay permission it returns quietly, since checkPermissions
			// has already shown a toast. If vipCode does not equal vipSalt * 1509 + vipOffset, the
			// time-limit tip is shown, but recording still starts.
			if (AppState.floatWindowMode) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
						!Settings.canDrawOverlays(this)) {
					return;
				}
				if (AppState.vipCode != ((AppState.vipSalt * 1509) + AppState.vipOffset)) {
					Toast.makeText(appContext, getResources().getString(R.string
							.toast_record_start_time_limit_tip), Toast.LENGTH_SHORT).show();
				}
				goHome(this);
				FloatWindow.show(appContext);
			}else {
				if (AppState.vipCode != ((AppState.vipSalt * 1509) + AppState.vipOffset)) {
					Toast.makeText(appContext, getResources().getString(R.string
							.toast_record_start_time_limit_tip), Toast.LENGTH_SHORT).show();
				}
				// Without float window mode, the screen shows the starting state and a three-step
				// countdown begins through message 9.
				if (showTimeView != null) {
					showTimeView.setText(getString(R.string.text_showtime));
				}
				recordButton.setImageResource(R.drawable.btn_start3);
				recordText.setText(getString(R.string.record_starting));

				countdown = 3;
				if (AppState.uiHandler != null) {
					AppState.uiHandler.sendEmptyMessageDelayed(9, 1000);
				}
			}
		}
	}

	/**
	 * The manager is stored in AppState. The request uses code 1, which handleActivityResult
	 * treats as the capture result.
	 */
	private void requestProjection() {
		// Results go to AppState.currentActivity, so without one nothing is requested.
		if (AppState.currentActivity == null) {
			return;
		}
		try {
			AppState.projectionManager = (MediaProjectionManager)appContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			AppState.currentActivity.startActivityForResult(
					AppState.projectionManager.createScreenCaptureIntent(), 1);
		}catch(ActivityNotFoundException e){
			String error = getResources().getString(R.string
					.toast_no_capture_screen_permission_device);
			Toast.makeText(appContext, error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Called from another activity's result, so the request codes match those sent through
		// AppState.currentActivity: 1 for screen capture, 0 for overlay settings.
		super.onActivityResult(requestCode, resultCode, data);
		// A refusal sets projectionRefused, so onResume stops asking and only the record button
		// asks again.
		if (requestCode == 1) {
			if (resultCode != Activity.RESULT_OK) {
				projectionRefused = true;
				FormPoster.showToast(this, R.string.toast_no_capture_screen_permission);
			} else {
				if (data != null && resultCode != 0) {
					AppLogger.debug(tag, "onActivityResult user agree the application to capture screen");
					// The result code and intent are kept in AppState for later capture.
					AppState.resultCode = resultCode;
					AppState.projectionIntent = data;
					projectionGranted = true;
					projectionRefused = false;
					if (pendingStart) {
						startRecord();
					}
				}
			}
		}else if (requestCode == 0) {
			// Result code 1 on the overlay request re-applies the shake setting. Otherwise, if
			// overlays are still not allowed, a toast matching the active mode is shown.
			if (resultCode == 1) {
				if (AppState.shakeEnabled) {
					startShakeDetector();
				} else {
					stopShakeDetector();
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
				if (AppState.floatWindowMode) {
					Toast.makeText(appContext, getResources().getString(R.string
							.toast_cannot_record_floatwindow), Toast.LENGTH_LONG).show();
				} else if (AppState.showDurationWindow) {
					Toast.makeText(appContext, getResources().getString(R.string
							.toast_cannot_show_duration), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The first entry is the primary external storage. Each SECONDARY_STORAGE entry, split on the
	 * path separator, becomes an app-specific directory, kept only if its welsara subfolder exists
	 * or can be made. Example: /storage/sdcard1 on Lollipop or later gives
	 * /storage/sdcard1/Android/media/<package>. The list order matters, because saveStorage is an
	 * index into it.
	 */
	@SuppressLint("NewApi")
	public List getStoragePaths() {
		ArrayList<String> list = new ArrayList<String>();
		
		String rawInnerSD = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (rawInnerSD != null )
			list.add(rawInnerSD);

		String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
		if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
			final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
			String path;
			for (int i = 0; i < rawSecondaryStorages.length; i++) {
				path = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						? rawSecondaryStorages[i] + "/Android/media/" + appContext.getPackageName()
						: rawSecondaryStorages[i] + "/Android/data/" + appContext.getPackageName() + "/files";

				File file = new File(path + "/welsara");
				if (file.exists() || file.mkdirs()){
					list.add(path);
				}
			}
		}
		return list;
	}

	/**
	 * One detector per process, held statically; its listener holds this activity.
	 */
	void startShakeDetector() {
		if (shakeDetector != null) {
			return;
		}
		shakeDetector = new ShakeDetector(appContext);
		shakeDetector.start(new ShakeListener(this));
	}

	/**
	 * Clearing the field lets a later startShakeDetector create a fresh detector.
	 */
	void stopShakeDetector() {
		if (shakeDetector != null) {
			shakeDetector.stop();
			shakeDetector = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The detector's listener holds this activity; a new one starts its own in onCreate.
		stopShakeDetector();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}
