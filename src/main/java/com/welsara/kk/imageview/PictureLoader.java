/*
 * A loader whose background work returns the list object held in AppState.recentFiles directly,
 * without building a new one. The constructor starts the first load. The lifecycle overrides only
 * log and then defer to AsyncTaskLoader.
 */
package com.welsara.kk.imageview;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.welsara.kk.AppState;
import com.welsara.kk.util.AppLogger;

import java.util.List;

//图片加载进程，用于自动加载图片
public class PictureLoader extends AsyncTaskLoader {
    private final String TAG = PictureLoader.class.getName();
    private boolean hasResult;
    private List result;


    @Override
    public Object loadInBackground() {
        AppLogger.info(TAG, "loadInBackground");
        // The caller gets the shared AppState reference, so later changes to that list are seen
        // through the delivered result too.
        return AppState.recentFiles;
    }

    public PictureLoader(Context context) {
        super(context);
        AppLogger.info(TAG, "PictureLoader");

        // hasResult is still false at construction, so this always takes the forceLoad branch and
        // begins a background load at once.
        if (hasResult) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onStartLoading() {
        AppLogger.info(TAG, "onStartLoading");

        super.onStartLoading();
    }

    @Override
    protected void onStopLoading() {
        AppLogger.info(TAG, "onStopLoading");

        super.onStopLoading();
    }

    @Override
    public boolean takeContentChanged() {
        return super.takeContentChanged();
    }
}
