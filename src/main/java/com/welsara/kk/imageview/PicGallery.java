package com.welsara.kk.imageview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

//图片画廊：currentImage 为双指缩放中的图片，手势交给 gestureDetector（双击缩放）
public class PicGallery extends Gallery {
    MyImageView currentImage;
    GestureDetector gestureDetector;

    public PicGallery(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
