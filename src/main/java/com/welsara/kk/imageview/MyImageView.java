/*
 * Shows a bitmap through a matrix so it can be zoomed and panned. baseMatrix fits and centres the
 * bitmap in the view and is rebuilt on each layout, while suppMatrix carries the user's zoom and
 * shift on top of it. getDisplayMatrix joins the two, and each change is pushed with
 * setImageMatrix. zoomTo clamps the scale between minZoom and maxZoom, after which keepInBounds
 * pulls the image back into place. A back press first zooms out to the fitted size before it is
 * passed on.
 */
package com.welsara.kk.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.welsara.kk.util.AppLogger;

public class MyImageView extends ImageView {

    protected Bitmap bitmap = null;
    /**
     * Size of the last bitmap in its own pixels, recorded by setImageBitmap.
     */
    private int imageHeight;
    private int imageWidth;
    private final String logTag = MyImageView.class.getName();
    /**
     * Bound to the looper of the thread that builds the view; it runs the scroll runnables.
     */
    protected Handler handler = new Handler();
    /**
     * Absolute scale range: minZoom fits the whole bitmap and maxZoom is twice that; both stay
     * zero until a layout happens with a bitmap set.
     */
    float maxZoom;
    float minZoom;
    /**
     * suppMatrix is applied after baseMatrix, so its translations are in view pixels and its scale
     * multiplies the fit.
     */
    protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
    /**
     * Single matrix returned by getDisplayMatrix and overwritten on every call, so a caller must
     * use it before the next call.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch buffer filled by getMatrixValue.
     */
    private final float[] matrixValues = new float[9];

    public MyImageView(Context context)
    {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // The fit depends on the view size, so it is redone on each layout; suppMatrix is kept, so
        // a user's zoom survives a relayout.
        if (null != bitmap)
        {
            resetMaxAndMinZoom(baseMatrix,bitmap);
            setImageMatrix(getDisplayMatrix());
        }
    }

    /**
     * 从布局文件加载时调用的构造器
     */
    public MyImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        //设置ImageView的matrix
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Fits by the tighter axis and centres. Example: a 1000x1000 view and a 500x250 bitmap give
     * scaleX 2 and scaleY 4, so minZoom is 2 and maxZoom 4; the bitmap then shows at 1000x500, so
     * dx is 0 and dy is 250.
     */
    private void resetMaxAndMinZoom(Matrix mMatrix, Bitmap bitmap){
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        //下面是获取控件的宽高
        int mWidth = getWidth();
        int mHeight = getHeight();

        float scaleX = mWidth/(float)bitmapWidth;
        float scaleY = mHeight/(float)bitmapHeight;
        //初始化缩放和居中
        mMatrix.reset();

        //缩放
        this.minZoom = Math.min(scaleX,scaleY);
        this.maxZoom = this.minZoom*2;
        mMatrix.postScale(minZoom,minZoom);
        //居中
        float dx = (mWidth - bitmapWidth*minZoom)/2;
        float dy = (mHeight - bitmapHeight*minZoom)/2;
        mMatrix.postTranslate(dx,dy);
    }

    /**
     * Absolute scale, found as suppMatrix's x scale times minZoom: with minZoom 2 and a supp scale
     * of 1.5 it returns 3. This holds while suppMatrix only scales and translates.
     */
    protected float getCurrentScale(){
        return getMatrixValue(suppMatrix)*minZoom;
    }

    /**
     * whichValue indexes the 3x3 values in row order; index 0, used by the one-argument form, is
     * the x scale.
     */
    protected float getMatrixValue(Matrix matrix, int whichValue)
    {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    protected float getMatrixValue(Matrix matrix)
    {
        return getMatrixValue(matrix, 0);
    }

    public int getImageHeight()
    {
        return this.imageHeight;
    }

    public int getImageWidth()
    {
        return this.imageWidth;
    }

    public float getMaxZoom()
    {
        return maxZoom;
    }

    public float getMinZoom()
    {
        return minZoom;
    }

    protected Matrix getDisplayMatrix(){
        Matrix displayMatrix = drawMatrix;
        displayMatrix.set(this.baseMatrix);
        displayMatrix.postConcat(this.suppMatrix);
        return displayMatrix;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consuming the first back press and starting tracking lets onKeyUp see isTracking and
        // decide there.
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK && event.isTracking()&& !event.isCanceled()){
            //缩放到最小
            float scale = getCurrentScale();
            // When zoomed in, back only returns to the fitted size; at that size it is passed on,
            // so the next press can leave.
            if(scale>minZoom){
                zoomToCenter(minZoom);
                return true;
            }else{
                return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setImageBitmap(Bitmap _bitmap)
    {
        // The bitmap must be non-null, since its size is read next; the matrices are not touched
        // here, and onLayout makes the fit.
        super.setImageBitmap(_bitmap);
        bitmap = _bitmap;
        setImageHeight(_bitmap.getHeight());
        setImageWidth(_bitmap.getWidth());
        Drawable localDrawable = getDrawable();
        if (localDrawable != null) {
            localDrawable.setDither(true);
        }
    }

    public void setImageHeight(int height)
    {
        this.imageHeight = height;
    }

    public void setImageWidth(int width)
    {
        this.imageWidth = width;
    }

    /**
     * For each chosen axis, an image smaller than the view is centred; otherwise a gap at the top
     * or left is closed first, then one at the bottom or right. With view height 1000, an image
     * 600 high at top 100 moves by 100; one 1500 high at top 50 moves by -50; one spanning -600 to
     * 900 moves by 100.
     */
    protected void keepInBounds(boolean keepHorizontal, boolean keepVertical)
    {
        if(bitmap==null){
            return;
        }
        Matrix mMatrix = getDisplayMatrix();
        float deltaY = 0;
        float deltaX = 0;
        // Maps the bitmap's own bounds to where they land in the view.
        RectF rect = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
        mMatrix.mapRect(rect);
        float rectHeight = rect.height();
        float rectWidth = rect.width();

        if(keepVertical){
            float height = getHeight();
            if(rectHeight < height){
                deltaY = (height-rectHeight)/2 - rect.top;
            }else if(rect.top>0){
                deltaY = -rect.top;
            }else if(rect.bottom<height){
                deltaY = this.getHeight() - rect.bottom;
            }
        }

        if(keepHorizontal){
            float width = getWidth();
            if (rectWidth<width){
                deltaX = (width-rectWidth)/2 - rect.left;
            }else if(rect.left>0){
                deltaX = -rect.left;
            }else if(rect.right<width){
                deltaX = width - rect.right;
            }
        }

        translate(deltaX,deltaY);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Shifts in view pixels, because suppMatrix is applied after the base fit.
     */
    public void translate(float deltaX, float deltaY){
        suppMatrix.postTranslate(deltaX,deltaY);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Per-axis scroll progress, reset to zero whenever a scroll on that axis starts.
     */
    float scrollX = 0F;
    float scrollY = 0F;

    protected void startScrollX(final float distance,final float millis){

        scrollX = 0F;

        long startTime = System.currentTimeMillis();

        // The runnable gets the view, the duration, the start time and the speed in units per
        // millisecond: 300 over 150 ms gives 2.
        Runnable runnable = new ScrollXRunnable(
                this,millis,startTime,distance/millis
        );

        handler.post(runnable);
    }

    protected void startScrollY(final float distance,final float millis){

        scrollY = 0F;

        long startTime = System.currentTimeMillis();

        // Same set-up as startScrollX, on the vertical axis.
        Runnable runnable = new ScrollYRunnable(
                this,millis,startTime,distance/millis
        );

        handler.post(runnable);
    }

    /**
     * toScale is absolute; it is clamped to the range and turned into a factor against the current
     * scale. With range 2 to 4 and current 2, a request of 5 becomes 4, giving factor 2 about the
     * focal point.
     */
    protected void zoomTo(float toScale, float focalX, float focalY){
        if(toScale > this.maxZoom){
            toScale = this.maxZoom;
        }else if(toScale < this.minZoom){
            toScale = this.minZoom;
        }

        AppLogger.info(logTag,"[MyImageView.zoomTo]scale="+toScale+",mMaxZoom="+this.maxZoom+",mMinZoom="+this.minZoom);
        // Needs a nonzero current scale, which holds only once onLayout has set minZoom for a
        // bitmap.
        float deltaScale = toScale/getCurrentScale();
        suppMatrix.postScale(deltaScale,deltaScale,focalX,focalY);
        setImageMatrix(getDisplayMatrix());
        this.keepInBounds(true,true);
    }

    /**
     * Zooms about the view's centre; back uses this to return to the fitted size.
     */
    protected void zoomToCenter(float toScale){
        zoomTo(toScale,getWidth()/2.0F,getHeight()/2.0F);
    }

}
