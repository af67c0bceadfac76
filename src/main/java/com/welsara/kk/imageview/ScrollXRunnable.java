/*
 * Animates a linear scroll on a MyImageView by reposting itself to the view's handler until
 * duration milliseconds have passed since startTime.
 */
package com.welsara.kk.imageview;

class ScrollXRunnable implements Runnable {
    final MyImageView imageView;
    final float duration;
    final long startTime;
    final float speed;

    ScrollXRunnable(MyImageView iv, float duration, long startTime, float speed) {
        this.imageView = iv;
        this.duration = duration;
        this.startTime = startTime;
        this.speed = speed;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        float offsetTime = Math.min(duration, (float)(now - startTime));
        // Only the change since the last frame is applied. Example: speed 0.5 at 100 ms gives
        // offset 50, and if scrollX was 20 the view moves by 30, passed as translate's second
        // argument.
        float offset = speed * offsetTime;
        imageView.translate(0, offset - imageView.scrollX);
        imageView.scrollX = offset;
        if (offsetTime < duration)
            imageView.handler.post(this);
    }
}
