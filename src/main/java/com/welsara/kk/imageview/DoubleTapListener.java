/*
 * Gesture callbacks for the picture gallery. A confirmed single tap is consumed and does nothing,
 * and a double tap switches the selected image between its minimum and maximum zoom.
 */
package com.welsara.kk.imageview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

//双击时调用
class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final PictureViewFra fragment;

    DoubleTapListener(PictureViewFra fragment, PictureViewHelper helper) {
        super();
        this.fragment = fragment;
    }

    //单击事件
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        return true;
    }

    //双击事件，在最小缩放与最大缩放之间切换
    @Override
    public boolean onDoubleTap(MotionEvent e) {

        //双击自动调整大小
        View choose = fragment.gallery.getSelectedView();
        // If the selected view is not a MyImageView, nothing happens, but the double tap is still
        // reported as handled.
        if (choose instanceof MyImageView) {
            MyImageView imageView = (MyImageView) choose;
            //当前大小>最小缩放，缩放至最小，否则缩放至最大
            imageView.zoomToCenter(imageView.getCurrentScale() > imageView.getMinZoom() ? imageView.getMinZoom() : imageView.getMaxZoom());
        }
        return true;
    }
}
