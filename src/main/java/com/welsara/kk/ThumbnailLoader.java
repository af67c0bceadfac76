/*
 * Builds one list thumbnail and its duration label on a background task queue. The file type comes
 * from the label text. "JPG" files are decoded directly. Other files give a frame and their length
 * through MediaMetadataRetriever. The result is cropped to a centered square, scaled to 20%,
 * stored on the VideoItem, and posted to AppState.uiHandler as a BitmapSetTask.
 */
package com.welsara.kk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Process;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsara.kk.util.AppLogger;
import com.welsara.kk.util.Task;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

class ThumbnailLoader extends Task {
	ImageView thumbView = null;
	String fileName = null;
	TextView durationView;
	TextView filenameView;
	VideoItem item;

	public ThumbnailLoader(VideoAdapter adapterIn, String fullPathIn,
												 String nameIn, ImageView viewIn,
												 TextView durationView, TextView filenameView,
												 VideoItem item) {
		// The full path goes to Task, and run reads it back through the inherited name field.
		super(fullPathIn);

		thumbView = viewIn;
		fileName = nameIn;

		this.durationView = durationView;
		this.filenameView = filenameView;
		this.item = item;
	}

	@Override
	public void run() {
		// The lowest thread priority keeps thumbnail work behind foreground work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

		AppLogger.debug(ThumbnailLoader.class.getName(), "async task get thumbnail of" + name);

		// The type is chosen only by the label already shown. Any text other than "JPG", in any
		// case, takes the video path.
		boolean isJpg = durationView.getText().toString().compareToIgnoreCase("JPG") == 0;

		Bitmap bitmap = null;
		String duration;

		if (isJpg) {
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(name);
			} catch (FileNotFoundException e) {
				AppLogger.error("welsara", " FileNotFoundException file:" + name);
			}

			// If the open failed, fis is null. When nothing decodes, the null bitmap check below
			// ends the task without touching the item.
			bitmap = BitmapFactory.decodeStream(fis);
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
			duration = "JPG";
		} else {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			String timeStr;

			try {
				media.setDataSource(name);
				bitmap = media.getFrameAtTime();
				timeStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);  //ms
			} catch (Exception e) {
				AppLogger.error("welsara", " Exception file:" + name);
				// Any failure in reading the file ends the task with the item unchanged. The
				// finally block still releases the retriever.
				return;
			} finally {
				try {
					media.release();
				} catch (IOException e) {
				}
			}

			// Rejecting more than nine digits keeps Integer.valueOf within int range, and a
			// missing value counts as 0.
			if (timeStr == null || timeStr.length() <= 0 || timeStr.length() > 9) {
				timeStr = "0";
			}

			// Example: "3725000" ms gives 3725 s, which is 62 min 5 s, which is 1 h 2 min 5 s, and
			// prints as "01:02:05". Under an hour, only "mm:ss" is shown.
			int millSeconds = Integer.valueOf(timeStr);
			int seconds = millSeconds / 1000;
			int minutes = seconds / 60;
			seconds = seconds % 60;
			int hours = minutes / 60;
			minutes = minutes % 60;

			if (hours > 0) {
				duration = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
			} else {
				duration = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
			}
		}

		if (bitmap == null) {
			return;
		}

		item.setDuration(duration);

		Matrix matrix = new Matrix();

		// Applied inside createBitmap, so the cropped square comes out at one fifth of its side.
		matrix.postScale(0.2f, 0.2f);

		int x = 0;
		int y = 0;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// crop the centered square
		if (bitmap.getWidth() > bitmap.getHeight()) {
			// Example: a 1920x1080 frame gives x = 420 and width 1080. The crop is a 1080 square
			// that scales to 216 px.
			x = (bitmap.getWidth() - bitmap.getHeight()) / 2;
			width = bitmap.getHeight();
		} else {
			y = (bitmap.getHeight() - bitmap.getWidth()) / 2;
			height = bitmap.getWidth();
		}

		Bitmap bmp = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
		item.setThumbnail(bmp);

		// The full-size source is no longer needed once the scaled copy exists.
		if (bitmap.isRecycled() == false) {
			bitmap.recycle();
		}

		// The item already holds the thumbnail, so if no UI handler is set, only the on-screen
		// update is skipped.
		if (AppState.uiHandler != null) {
			BitmapSetTask setTask = new BitmapSetTask(this, bmp, duration);
			AppState.uiHandler.post(setTask);
		}
	}
}
