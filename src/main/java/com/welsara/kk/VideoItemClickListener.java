/*
 * Opens VideoActivity for a grid item whose view tag holds a file path. It starts the activity for
 * a result with request code 1, from the parent of the adapter's activity, and
 * VideosActivity.handleActivityResult checks that same code.
 */
package com.welsara.kk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class VideoItemClickListener implements View.OnClickListener {
    final VideoAdapter adapter;

    VideoItemClickListener(VideoAdapter videoAdapter) {
        this.adapter = videoAdapter;
    }

    @Override
    public void onClick(View v) {
        Object pathName = v.getTag();

        // A view without a tag does nothing.
        if(pathName != null) {
            Intent intent = new Intent(adapter.context, VideoActivity.class);
            // adapter.context must be an Activity that has a parent activity, since the parent is
            // the one that starts VideoActivity.
            intent.putExtra("FilePathName", (String)pathName);
            ((Activity)adapter.context).getParent().startActivityForResult(intent, 1);
        }
    }
}
