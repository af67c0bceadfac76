/*
 * A Gallery that passes each touch first to the gesture detector set by PictureViewFra and then to
 * the normal Gallery handling, and turns any fling into a one-item step.
 */
package com.welsara.kk.imageview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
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

    //一次滑动只换一张：像方向键那样走一步，不用 Gallery 自带的惯性滚动
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive velocityX is a swipe to the right, which steps to the previous item.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
