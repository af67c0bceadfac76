/*
 * Puts a decoded thumbnail and its duration text into the views of the owning ThumbnailLoader, and
 * sets the owner's file name as well. Because run touches views, it must run on the thread that
 * created them.
 */
package com.welsara.kk;

import android.graphics.Bitmap;

import com.welsara.kk.util.AppLogger;

class BitmapSetTask implements Runnable {
    final ThumbnailLoader owner;
    final Bitmap bitmap;
    final String duration;

    BitmapSetTask(ThumbnailLoader owner, Bitmap bitmap, String duration) {
        this.owner = owner;
        this.bitmap = bitmap;
        this.duration = duration;
    }

    @Override
    public void run()
    {
        this.owner.thumbView.setImageBitmap(this.bitmap);
        this.owner.durationView.setText(this.duration);
        this.owner.filenameView.setText(this.owner.fileName);

        // The log line reads the bitmap's width and height, so bitmap must be non-null by this
        // point.
        AppLogger.debug(BitmapSetTask.class.getName(), "bitmap=" + this.bitmap + ",w=" + this.bitmap.getWidth() + ",h=" + this.bitmap.getHeight() + ",duration=" + this.duration);
    }
}
