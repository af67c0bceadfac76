/*
 * Lists the files of AppState.saveDir in a grid, newest first, using a static videoItems list.
 * addVideoItem inserts into this list and into AppState.recentFiles at the same position.
 * loadVideos reads the folder once; onResume adds new files, or rebuilds both lists after the
 * storage changes. deleteVideo removes an entry and its file when a VideoActivity result asks for
 * it. onCreate creates the shared TaskExecutor, and onDestroy stops it and clears the lists.
 */
package com.welsara.kk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welsara.kk.util.TaskExecutor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VideosActivity extends Activity implements ActivityResultListener
{
    /**
     * Static, so the list outlives the activity instance until onDestroy clears it.
     */
    private static ArrayList videoItems;
    // The storage (AppState.saveStorage) that videoItems was read from.
    private static int listedStorage;

    /**
     * Decoded on the first addVideoItem call and then shared as the placeholder for every item.
     */
    private Bitmap defaultThumbnail = null;
    private VideoAdapter adapter;
    private GridView gridView;

    /**
     * If the "SaveStorage" preference no longer matches the storage the list was read from, both
     * lists are dropped and rebuilt from the new folder. Otherwise only files not yet in
     * recentFiles are added.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Nothing is refreshed until loadVideos has built the list.
        if(videoItems != null) {
            int videoSrc = getSharedPreferences("Config", Context.MODE_PRIVATE).getInt("SaveStorage", 0);

            // For example, if the list was read from storage 0 and the preference is now 1, both
            // lists are emptied and loadVideos reads AppState.saveDir again.
            if(listedStorage != videoSrc) {
                videoItems.clear();
                videoItems = null;

                ArrayList<String> recentFiles = AppState.recentFiles;

                if(recentFiles != null)
                    recentFiles.clear();

                loadVideos();
                // A new adapter is set because videoItems now refers to a new list.
                gridView.setAdapter(adapter = new VideoAdapter(this, videoItems));
            } else {
                File rootFile = new File(AppState.saveDir);
                File[] fileList = rootFile.listFiles();

                if(fileList != null) {
                    for (int i = 0; i < fileList.length; i++) {
                        if (!fileList[i].isDirectory() && fileList[i].isFile()) {
                            String videoFile = fileList[i].getAbsolutePath();

                            ArrayList<String> recentFiles = AppState.recentFiles;

                            // Paths already in recentFiles are skipped; this branch only adds
                            // files and never removes any.
                            if (recentFiles == null || recentFiles.indexOf(videoFile) < 0) {
                                Boolean isVideo = false;
                                String filename = fileList[i].getName();
                                String createTime = formatModifiedTime(fileList[i]);

                                // Only a case-insensitive "mp4" counts as a video; every other
                                // file becomes a picture item.
                                String extname = filename.substring(filename.lastIndexOf(".") + 1);

                                if (extname.compareToIgnoreCase("mp4") == 0) {
                                    isVideo = true;
                                }

                                addVideoItem(videoItems, fileList[i], createTime, isVideo);
                            }
                        }
                    }
                }

                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses the fixed-width pattern "yyyy-MM-dd HH:mm:ss", so string order matches time order,
     * which addVideoItem's sorting relies on.
     */
    private String formatModifiedTime(File file) {
        Long createTime = file.lastModified();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(createTime);
        Date date = cal.getTime();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

        return format.format(date);
    }

    private void loadVideos() {
        // Does nothing when the list already exists, so a new onCreate reuses the static list;
        // records which storage was read.
        if(videoItems == null && AppState.saveDir != null) {
            videoItems = new ArrayList<VideoItem>();
            listedStorage = AppState.saveStorage;

            File rootFile = new File(AppState.saveDir);

            File[] fileList = rootFile.listFiles();

            // listFiles returns null when the folder is missing or cannot be read; the folder is
            // then created and the list stays empty.
            if(fileList == null) {
                rootFile.mkdir();
                return;
            }

            for (int i = 0; i < fileList.length; i++) {
                if(!fileList[i].isDirectory() && fileList[i].isFile()) {
                    Boolean isVideo = false;
                    String filename = fileList[i].getName();
                    String createTime = formatModifiedTime(fileList[i]);

                    String extname = filename.substring(filename.lastIndexOf(".") + 1);

                    if (extname.compareToIgnoreCase("mp4") == 0) {
                        isVideo = true;
                    }

                    addVideoItem(videoItems, fileList[i], createTime, isVideo);
                }
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 with a "DeleteFile" extra asks for that file to be deleted.
        if(requestCode==1 && resultCode==1)
        {
            Bundle bundle=data.getExtras();
            if(bundle!=null)
            {
                String path = bundle.getString("DeleteFile");

                deleteVideo(path);
            }
        }
    }

    public void deleteVideo(String path) {
        for(int i = 0; i < videoItems.size(); i++) {
            VideoItem item = (VideoItem)videoItems.get(i);

            // Only the first matching item is handled, and the loop ends with break.
            if(item.getFilePath().compareTo(path) == 0) {
                File file = new File(path);

                // The file and its recentFiles entry are removed only when the file still exists,
                // but the item leaves the grid either way.
                if(file.exists()) {

                    if(AppState.recentFiles != null) {
                        AppState.recentFiles.remove(path);
                    }

                    file.delete();
                }

                videoItems.remove(i);

                if(adapter != null)
                    adapter.notifyDataSetChanged();

                break;
            }
        }
    }

    /**
     * Inserts a placeholder item into item_list and its path into AppState.recentFiles at the same
     * index, using the same sort position for both.
     */
    public void addVideoItem(ArrayList item_list, File file, String createTime, Boolean isVideo) {
        int pos;
        String filePathName = file.getAbsolutePath();

        Bitmap videoThumb;

        if(defaultThumbnail == null) {
            defaultThumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.thumbnail);
        }

        videoThumb = defaultThumbnail;

        String time;

        if(isVideo) {
            time = "00:00";
        } else {
            time = "JPG";
        }

        int nItemSize = item_list.size();

        // keep the list sorted by creation time, newest first
        for(pos = 0; pos < nItemSize; pos++) {
            VideoItem videoItem = (VideoItem)item_list.get(pos);

            // The loop stops at the first item that is older, so equal times go after the existing
            // ones. For example, with 12:05 and 12:00 listed and 12:03 new, pos is 1.
            if(videoItem.getCreateTime().compareTo(createTime) < 0)
                break;
        }

        item_list.add(pos, new VideoItem(filePathName, createTime, videoThumb, time));

        // The list is created on first use.
        if(AppState.recentFiles == null) {
            AppState.recentFiles = new ArrayList<String>();
        }

        AppState.recentFiles.add(pos, filePathName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_videos);

        // A new executor on every onCreate; onDestroy stops it.
        AppState.taskQueue = new TaskExecutor(0, 5);

        if (AppState.useProjection == false) {
            float density = this.getResources().getDisplayMetrics().density;
            // Sets the header height to 60 dp when projection is off; at density 3.0 that is
            // (int)(180 + 0.5) = 180 px.
            int height = (int)(60 * density + 0.5f);

            RelativeLayout headerLayout = (RelativeLayout)this.findViewById(R.id.layout_videos_header);
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)headerLayout.getLayoutParams();
            params.height = height;

            headerLayout.setLayoutParams(params);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED) {
            // With projection on Android M or later and no storage write permission, a toast is
            // shown but loading still goes ahead.
            Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.toast_cannot_preview), Toast.LENGTH_LONG).show();
        }

        loadVideos();

        gridView = (GridView)findViewById(R.id.gv_imgs);
        adapter = new VideoAdapter(this, videoItems);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(AppState.taskQueue != null) {
            AppState.taskQueue.stop();
        }

        // Clearing the static lists makes the next onCreate load from disk again.
        if(videoItems != null) {
            videoItems.clear();
            videoItems = null;
            AppState.recentFiles = null;
        }
    }
}
