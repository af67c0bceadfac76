/*
 * Keeps decoded bitmaps in a BitmapLruCache keyed by file path for BitmapLoader.
 */
package com.welsara.kk.imageview;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

//图片内存缓存：按位图字节计算大小的 LruCache，占应用可用内存的八分之一
class ImageCache {
    private final BitmapLruCache cache;

    ImageCache(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass is in megabytes: a class of 192 gives 192×1024×1024/8 = 25165824 bytes
        // for bitmaps.
        cache = new BitmapLruCache(this, memoryClass * 1024 * 1024 / 8);
    }

    Bitmap get(String path) {
        return (Bitmap) cache.get(path);
    }

    void put(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }
}
