/*
 * Builds the picture viewer in code: a PicGallery with double-tap handling, a zoom touch listener
 * and an ImageAdapter. A loader supplies the file list asynchronously; when it arrives the gallery
 * jumps to VideoActivity.currentIndex, and each selection change sends its position to
 * VideoActivity.handler as arg1.
 */
package com.welsara.kk.imageview;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welsara.kk.VideoActivity;

import java.util.List;

//VideoActivity 的图片浏览：AppState.recentFiles 的画廊，选中项变化时把位置告诉 VideoActivity.handler
public class PictureViewFra extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemSelectedListener {
    PicGallery gallery;
    private ImageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gallery = new PicGallery(getActivity());
        gallery.gestureDetector = new GestureDetector(getActivity(), new DoubleTapListener(this, new PictureViewHelper()));
        gallery.setOnTouchListener(new ZoomTouchListener(gallery));
        gallery.setOnItemSelectedListener(this);
        adapter = new ImageAdapter(getActivity());
        gallery.setAdapter(adapter);
        // Id 0 with no args; if a loader with this id already exists, its last result is delivered
        // again instead of loading anew.
        getLoaderManager().initLoader(0, null, this);
        return gallery;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new PictureLoader(getActivity());
    }

    //文件列表到达后显示 VideoActivity 打开的那一个
    @Override
    public void onLoadFinished(Loader loader, Object files) {
        adapter.setItems((List) files);
        gallery.setSelection(VideoActivity.currentIndex);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Empties the adapter once the loader's data can no longer be used.
        adapter.setItems(null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position goes in arg1; what and arg2 are 0.
        VideoActivity.handler.obtainMessage(0, position, 0).sendToTarget();
    }

    //列表为空时没有可显示的文件，标题保持不变
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
