/*
 * Shows one file from AppState.recentFiles, picked by the "FilePathName" intent extra, and lets
 * previewFile move between files. previewFile fills the name label and an "n/total" label; an mp4
 * file shows the play button and a jpg file hides it. The back, delete, share and play buttons
 * share one PreviewClickListener. The display size is kept in static fields, and deletion goes
 * through a confirmation dialog whose listeners get this activity.
 */
package com.welsara.kk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsara.kk.share.ShareManager;
import com.welsara.kk.util.AppLogger;

public class VideoActivity extends Activity {


    /**
     * Display size in pixels, refreshed by onCreate and onConfigurationChanged.
     */
    public static int screenWidth;
    public static int screenHeight;
    Context context;

    private final String className = VideoActivity.class.getName();
    /**
     * Each onCreate replaces it with a handler bound to the newest instance.
     */
    public static Handler handler;
    public static boolean autoPlay;

    private ImageView backButton;
    private ImageView playButton;
    private ImageView deleteButton;
    private ImageView shareButton;

    private View.OnClickListener clickListener = new PreviewClickListener(this);

    /**
     * Position of the shown file in AppState.recentFiles; as a static field, all instances share
     * it.
     */
    public static int currentIndex;
    /**
     * Path of the shown file, first taken from the intent and later updated by previewFile.
     */
    String currentPath = null;

    /**
     * Set by previewFile: true for mp4, false for jpg, and unchanged for any other extension.
     */
    boolean isVideo = true;

    ShareManager shareManager = null;

    /**
     * Only builds and shows the dialog; the listeners passed in carry out the confirm and cancel
     * actions.
     */
    protected void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
        builder.setMessage(getResources().getString(R.string.delete_video_tips));
        builder.setPositiveButton(getResources().getString(R.string.text_confirm), new DeleteConfirmListener(this));
        builder.setNegativeButton(getResources().getString(R.string.text_cancel), new DeleteCancelListener(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void previewFile(int pos) {
        AppLogger.info(className, "previewFile pos=" + pos);

        // A null or empty currentPath returns at once, so onCreate must read the intent extra
        // before calling this. An index of -1 from indexOf is also ignored.
        if (pos < 0 || AppState.recentFiles == null || TextUtils.isEmpty(currentPath))
        {
            return;
        }

        int total_files = AppState.recentFiles.size();

        if (pos >= total_files) {
            return;
        }

        currentIndex = pos;

        // One-based label: position 0 of 5 files shows "1/5".
        String pos_current =  (pos + 1) + "/" + total_files;

        currentPath = (String) AppState.recentFiles.get(pos);

        // Keeps the text after the last "/"; when there is no slash, lastIndexOf gives -1 and the
        // whole path is kept.
        String fileName = currentPath.substring(currentPath.lastIndexOf("/") + 1);

        TextView nameText = (TextView)findViewById(R.id.tvVideoInfo);
        nameText.setText(fileName);

        TextView tvIndex = (TextView)findViewById(R.id.tvIndex);
        tvIndex.setText(pos_current);

        playButton = (ImageView)findViewById(R.id.videoPlay);

        // Compared without regard to case, so "A.MP4" counts as a video. A name with no dot yields
        // the whole name and matches neither branch.
        String extname = fileName.substring(fileName.lastIndexOf(".") + 1);

        if(extname.compareToIgnoreCase("mp4") == 0) {
            isVideo = true;

            playButton.setVisibility(View.VISIBLE);

            // Alpha 208 out of 255.
            playButton.setImageAlpha(208);

            playButton.setOnClickListener(clickListener);
        } else if(extname.compareToIgnoreCase("jpg") == 0) {
            isVideo = false;

            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Point outSize = new Point();
        // Reads the display size again after the configuration change.
        this.getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);

        screenWidth = outSize.x;
        screenHeight = outSize.y;

        AppLogger.info(this.className, "onConfigurationChanged=" + newConfig.orientation + ",screenWidth=" + screenWidth + ",screenHeight=" + screenHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_video);

        handler = new ActivityHandler(this);

        // A fresh instance starts with currentPath null, so the extra is read here.
        if(TextUtils.isEmpty(currentPath)) {
            currentPath = getIntent().getStringExtra("FilePathName");
        }

        if(AppState.recentFiles != null && !TextUtils.isEmpty(currentPath)) {
            // Gives -1 when the path is not in the list; previewFile then returns without filling
            // the views.
            currentIndex = AppState.recentFiles.indexOf(currentPath);

            AppLogger.info(className, "iCurIndex=" + currentIndex);

            previewFile(currentIndex);
        }

        backButton = (ImageView)findViewById(R.id.videoAtyBack);
        backButton.setOnClickListener(clickListener);

        deleteButton = (ImageView)findViewById(R.id.videoDelete);
        deleteButton.setOnClickListener(clickListener);

        shareButton = (ImageView)findViewById(R.id.videoShare);
        shareButton.setOnClickListener(clickListener);

        Point outSize = new Point();
        this.getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);

        screenWidth = outSize.x;
        screenHeight = outSize.y;

        AppLogger.info(this.className, "onCreate screenWidth=" + screenWidth + ",screenHeight=" + screenHeight);
    }
}
