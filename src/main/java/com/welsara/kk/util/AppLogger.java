/*
 * Static logging front end. Each level method checks logLevel against Android's Log constants and
 * formats the line as tag plus message. It then sends the line either to logcat under one fixed
 * tag or, when fileLogEnabled is set, appends it to a log file on external storage.
 */
package com.welsara.kk.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wrapper of Android logger.
 * 
 */

public class AppLogger {
	private static String logFilePath = Environment.getExternalStorageDirectory()
			+ File.separator + "welsara.log";
	/**
	 * Lowest Android level, so every call passes; raising it to Log.WARN, for example, drops debug
	 * and info calls.
	 */
	static int logLevel = Log.VERBOSE;
	private static boolean fileLogEnabled;
	
	public static void debug(String tag, String msg) {
		if (logLevel <= Log.DEBUG) {
			if (fileLogEnabled) {
				writeToFile(formatMessage(tag, msg), logFilePath);
			} else {
				Log.d("welsara", formatMessage(tag, msg));
			}
		}
	}
	
	public static void error(String tag, String msg) {
		if (logLevel <= Log.ERROR) {
			if (fileLogEnabled) {
				writeToFile(formatMessage(tag, msg), logFilePath);
			} else {
				Log.e("welsara", formatMessage(tag, msg));
			}
		}
	}
	
	public static void info(String tag, String msg) {
		if (logLevel <= Log.INFO) {
			if (fileLogEnabled) {
				writeToFile(formatMessage(tag, msg), logFilePath);
			} else {
				Log.i("welsara", formatMessage(tag, msg));
			}
		}
	}
	
	public static void warn(String tag, String msg) {
		if (logLevel <= Log.WARN) {
			if (fileLogEnabled) {
				writeToFile(formatMessage(tag, msg), logFilePath);
			} else {
				Log.w("welsara", formatMessage(tag, msg));
			}
		}
	}
	
	private static String formatMessage(String tag, String msg) {
		return tag + " " + msg;
	}
	
    /**
     * write system log messages to log file.
     */
    private static void writeToFile(String newLog, String subdir) {
      RandomAccessFile raf = null;
      try {
        // Mode rw creates the file when it is missing and never truncates an existing one.
        raf = new RandomAccessFile(subdir, "rw");
        //移动到文件末尾以追加内容
        raf.seek(raf.length());
        //返回日期时间的格式并格式化该日期
        Date dateTime = new Date();
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        String timeString = timeFormat.format(dateTime);  
        //  \r 回车,\n 换行
        raf.writeBytes(timeString + ": " +newLog +"\r");  
      } catch (IOException e) {
        // I/O errors are only printed, so logging never throws to the caller, and the finally
        // block still closes the file.
        e.printStackTrace();
      }finally{
        try {
          if(raf!=null)
            raf.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
}
