/*
 * Sends a feedback report on a background thread as a form post. It uses the two strings passed
 * in, device and build fields, capture settings, and the text of every file in storageDir joined
 * with "-". The result is the server's reply, or the exception message if the post fails.
 */
package com.welsara.kk;

import android.os.AsyncTask;
import android.os.Build;

import app.common.net.http.FormPoster;

import com.welsara.kk.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class CrashReportTask extends AsyncTask {
	@Override
	protected Object doInBackground(Object[] paras) {
		// The params array must be a String[] holding at least two entries: the feedback text
		// first, then the unique ID.
		String[] inputs = (String[]) paras;
		Map paras_in = new HashMap<>();

		paras_in.put("feedback", inputs[0]);
		paras_in.put("uniqueID", inputs[1]);
		paras_in.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
		paras_in.put("model", Build.MODEL);
		paras_in.put("android", Build.VERSION.RELEASE);
		paras_in.put("size", AppState.videoWidth + "x" + AppState.videoHeight);
		paras_in.put("definition", String.valueOf(AppState.videoDefinition));
		paras_in.put("version", AppState.appVersion);
		String meminfo = null;
		File destDir = new File(AppState.storageDir);

		if (destDir.exists()) {
			File[] files = destDir.listFiles();

			// meminfo is sent as null when the folder does not exist, and starts empty otherwise.
			meminfo = "";

			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() == true) {
					if (i < files.length - 1) {
						meminfo += FileUtils.readText(files[i].getPath()) + "-";
					} else {
						meminfo += FileUtils.readText(files[i].getPath());
					}
				}
			}
		}

		paras_in.put("meminfo", meminfo);

		String comment = null;

		try {
			comment = FormPoster.post("http://www.app-server.example/app/server/crash2.php", paras_in, "utf-8");
		} catch (Exception e) {
			// A failed post still returns a string, so the caller always gets a message text.
			comment = e.getMessage();
		}

		return comment;
	}
}
