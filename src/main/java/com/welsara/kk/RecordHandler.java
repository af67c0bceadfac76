/*
 * Runs recording commands on the looper it is given, choosing by msg.what. The commands are
 * toasts, the time-limit stop (0), the start countdown (9), the one-second timer (8), the delayed
 * start (12), and panel start/pause (11). Message 6 is a memory log that repeats every 10 s while
 * the "capturing" preference is true. The countdown, timer and memory loops each reschedule
 * themselves. Other branches or FloatWindow.stopRecording end them with removeMessages.
 */
package com.welsara.kk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.welsara.kk.util.AppLogger;
import com.welsara.kk.util.FileUtils;

import java.io.FileOutputStream;
import java.util.Locale;

// handler for recording operations;
class RecordHandler extends Handler {
  final MainActivity activity;

  /**
   * Messages are handled on looperIn's thread, which need not be the thread that created this
   * handler.
   */
  RecordHandler(final MainActivity activityIn, Looper looperIn) {
    super(looperIn);
    activity = activityIn;
  }

  @Override
  public void handleMessage(final Message msg) {
    if(msg.what == 5) {
      Toast.makeText(MainActivity.appContext, activity.getResources().getString(R.string.toast_autostopped_for_sdcard_space_not_enough), Toast.LENGTH_LONG).show();
    } else if (msg.what == 2) {
      MainActivity.openTabActivity(MainActivity.appContext);
    } else if (msg.what == 0) {
      if (AppState.isActive()) {
        // The timer is removed first, so no message 8 redraws the time after the stop.
        removeMessages(8);
        FloatWindow.stopRecording(!AppState.noAutoStop);

        activity.recordButton.setImageResource(R.drawable.btn_start);
        activity.recordText.setText(activity.getString(R.string.record_start));
        Toast.makeText(MainActivity.appContext, activity.getResources().getString(R.string.toast_record_time_limit), Toast.LENGTH_LONG).show();
      }
    } else if (msg.what == 9) {
      // Example: countdown 3 becomes 2 and shows btn_start2, then 1 shows btn_start1, then 0
      // starts the recording. Each step is 1 s apart. A value outside 0 to 2 returns without
      // rescheduling, which ends the loop.
      MainActivity.countdown--;
      int rid;
      boolean startNow = false;
      if(MainActivity.countdown == 2)
        rid = R.drawable.btn_start2;
      else if(MainActivity.countdown == 1)
        rid = R.drawable.btn_start1;
      else if(MainActivity.countdown == 0) {
        rid = R.drawable.btn_start1;
        startNow = true;
      } else
        return;

      if(startNow)  {
        StatService.onEvent(MainActivity.appContext, "record_start", "button");
        removeMessages(9);	// no more timercount;
        activity.recordButton.setImageResource(R.drawable.btn_stop);
        activity.recordText.setText(activity.getString(R.string.record_stop));

        // show timer
        String recTime=FloatWindow.formatDuration(false);
        if(activity.showTimeView != null)
          activity.showTimeView.setText(recTime);
        // Starts the one-second timer loop handled by message 8.
        sendEmptyMessageDelayed(8, 1000);

        if(AppState.returnHome) {
          // back to desktop;
          MainActivity.goHome(activity.activity);
        }

        // The actual toggle runs 500 ms later, in message 12, after the optional return to the
        // home screen.
        sendEmptyMessageDelayed(12, 500);
      } else {
        activity.recordButton.setImageResource(rid);
        sendEmptyMessageDelayed(9, 1000);
      }
    } else if(msg.what==3) {
      AppLogger.debug("KKCOM.handler", "msg.what=3");
      Toast toast= Toast.makeText(MainActivity.appContext, activity.getResources().getString(R.string.toast_snap_shot_done), Toast.LENGTH_SHORT);
      toast.show();
    } else if(msg.what == 12) {
      // A false result marks the projection as not granted, so the next start can ask for it
      // again.
      if(!FloatWindow.toggleRecord(MainActivity.appContext)) {
        // user not grant permission yet;
        MainActivity.projectionGranted=false;
      }
    } else if(msg.what == 6) { // periodically log the available memory to the storage dir
      // Clears any pending message 6, so calling this again while a run is scheduled does not
      // start a second loop.
      removeMessages(6);

      AppState.activityManager.getMemoryInfo(AppState.memoryInfo);
      AppLogger.warn(activity.tag, "availMem="
          + Formatter.formatFileSize(activity.getBaseContext(), AppState.memoryInfo.availMem));

      // Files go to storageDir/2 through /6, then back to /1; the folder's files are deleted at
      // each wrap.
      if (AppState.fileIndex++ > 5) {
        AppState.fileIndex = 1;

        FileUtils.deleteFiles(AppState.storageDir);
      }

      // Integer division truncates, so 42,999,999 µs logs as "(42s)". The line written is the
      // formatted free-memory size followed by that text.
      long frameTime = (FloatWindow.getElapsedMicros() / 1000000); // micros->seconds
      String frameTimeString = String.format(Locale.getDefault(), "(%ds)", frameTime);
      final String log = Formatter.formatFileSize(activity.getBaseContext(), AppState.memoryInfo.availMem) + frameTimeString;
      final String path = AppState.storageDir + "/" + AppState.fileIndex;

      // Each write replaces the whole file at that index, and a failed write is only printed.
      try (FileOutputStream fos = new FileOutputStream(path)) {
        fos.write(log.getBytes());
      } catch(Exception e) {
        e.printStackTrace();
      }

      SharedPreferences sp = activity.getSharedPreferences("Config", Context.MODE_PRIVATE);
      // The loop stops once the "capturing" preference is false or missing.
      boolean capturing = sp.getBoolean("capturing", false);
      if(capturing) {
        sendEmptyMessageDelayed(6, 10000);
      }
    } else if(msg.what==7) {
      Toast toast = Toast.makeText(MainActivity.appContext,
          activity.getResources().getString(R.string.toast_give_audio_record_permission), Toast.LENGTH_LONG);
      toast.show();
    } else if(msg.what == 4) {
      Toast toast = Toast.makeText(MainActivity.appContext,
          activity.getResources().getString(R.string.toast_sdcard_space_not_enough), Toast.LENGTH_LONG);
      toast.show();
    } else if(msg.what == 8) {
      String recTime=FloatWindow.formatDuration(false);
      if(activity.showTimeView != null)
        activity.showTimeView.setText(recTime);
      // Runs every second until message 0 or stopRecording removes it.
      sendEmptyMessageDelayed(8, 1000);
    } else if (msg.what == 10) {
      if(AppState.returnHome) {
        // back to desktop;
        MainActivity.goHome(activity.activity);
      }
    } else if (msg.what == 11) {  //click of floating window's start/pause button;
      // The event is chosen before toggling, because the toggle changes recordState.
      if(AppState.recordState == RecordState.STOPPED)
        StatService.onEvent(MainActivity.appContext, "record_start", "floatWindow");
      else if(AppState.recordState == RecordState.STARTED)
        StatService.onEvent(MainActivity.appContext, "record_pause", "floatWindow");
      else if(AppState.recordState == RecordState.PAUSED)
        StatService.onEvent(MainActivity.appContext, "record_resume", "floatWindow");

      // The state is captured before the toggle for the same reason, so the timer starts only when
      // a stopped recording begins.
      boolean starting = AppState.recordState == RecordState.STOPPED;
      if(!FloatWindow.toggleRecord(MainActivity.appContext)) { // not grant permission yet;
        MainActivity.projectionGranted=false;
      } else if (starting) {
        // The panel started a recording: the timer loop (8) runs its time check until it stops.
        sendEmptyMessageDelayed(8, 1000);
      }
    }

    // The base Handler's handleMessage runs after every branch.
    super.handleMessage(msg);
  }
}
