/*
 * Looks a path up in the in-memory ImageCache first; on a miss it decodes the file with
 * Utils.loadBitmap, scales it and stores the scaled copy, so later loads of that path skip
 * decoding.
 */
package com.welsara.kk.imageview;

import android.content.Context;
import android.graphics.Bitmap;

import com.welsara.kk.ScreenCap.Utils;
import com.welsara.kk.VideoActivity;

import java.io.IOException;

//加载图片（视频取其一帧），缩放到刚好放进 VideoActivity 的屏幕，并存入 ImageCache
public class BitmapLoader {
    private final ImageCache cache;

    private BitmapLoader(ImageCache cache) {
        this.cache = cache;
    }

    public static BitmapLoader create(Context context) {
        return new BitmapLoader(new ImageCache(context));
    }

    public Bitmap load(String path) throws IOException {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = Utils.loadBitmap(path);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        // Fits the screen keeping the aspect ratio: 4000×3000 on a 1080×1920 screen gives
        // min(0.27, 0.64) = 0.27, so 1080×810; small pictures are scaled up, and each side stays
        // at least one pixel.
        float scale = Math.min(VideoActivity.screenWidth / (float) bitmap.getWidth(), VideoActivity.screenHeight / (float) bitmap.getHeight());
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        cache.put(path, bitmap);
        return bitmap;
    }
}
