/*
 * Pinch-zoom touch listener for the gallery. Each event marks the selected MyImageView as
 * gallery.currentImage, and a down event resets the pinch state. Two-finger moves then scale
 * relative to the scale captured at that down. It returns false, so the event is not consumed.
 */
package com.welsara.kk.imageview;

import android.view.MotionEvent;
import android.view.View;

//处理手势双指缩放
class ZoomTouchListener implements View.OnTouchListener {
    final PicGallery gallery;
    float lastDistance;
    float startScale;

    ZoomTouchListener(PicGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View choose = gallery.getSelectedView();
        if (choose instanceof MyImageView) {
            gallery.currentImage  = (MyImageView)choose;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A lastDistance of 0 means no baseline yet. The first two-finger move after a
                // down stores its finger distance as the baseline.
                lastDistance = 0;
                startScale = gallery.currentImage.getCurrentScale();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {
                float xDiff = (event.getX(0) - event.getX(1));
                float yDiff = (event.getY(0) - event.getY(1));
                float distance = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
                if (lastDistance == 0)
                    lastDistance = distance;
                else {
                    // Example: a baseline of 200 px and a current distance of 300 px give ratio
                    // 1.5, so a startScale of 2 zooms to 3. The pivot getX(1)+xDiff/2 is the
                    // midpoint between the two fingers.
                    float ratio = distance / lastDistance;
                    //当前缩放大小 = 最开始缩放大小 * 比例变化
                    gallery.currentImage.zoomTo(startScale * ratio, event.getX(1) + xDiff / 2, event.getY(1) + yDiff / 2);
                }
            }
        }
        return false;
    }
}
