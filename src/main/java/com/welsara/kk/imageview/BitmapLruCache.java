/*
 * An LRU cache that weighs each Bitmap entry by the bytes of its pixel rows, so maxSize acts as a
 * byte budget for bitmaps.
 */
package com.welsara.kk.imageview;

import android.graphics.Bitmap;

//用于计算内存图片大小
class BitmapLruCache extends android.util.LruCache {
    @Override
    protected int sizeOf(Object key, Object value) {
        if (value instanceof Bitmap) {
            Bitmap bitmap = (Bitmap)value;
            // Example: a bitmap with 400 row bytes and 50 rows weighs 400 × 50 = 20000 units. Any
            // value that is not a Bitmap weighs 1.
            return bitmap.getRowBytes() * bitmap.getHeight();
        } else return 1;
    }

    BitmapLruCache(ImageCache cache, int maxSize) {
        super(maxSize);
    }
}
