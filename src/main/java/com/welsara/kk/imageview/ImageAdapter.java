/*
 * Supplies a gallery with one zoomable MyImageView per item, where each item is a string handed to
 * BitmapLoader.load. Building a view also records its position in VideoActivity.currentIndex, and
 * sets autoPlay when that position differs from the stored one.
 */
package com.welsara.kk.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.welsara.kk.VideoActivity;

import java.io.IOException;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private Context context;
    private List items;
    private BitmapLoader loader;
    private final String logTag = ImageAdapter.class.getName();

    public ImageAdapter(Context context) {
        this.context = context;
        loader = BitmapLoader.create(context);
    }

    /**
     * Replaces the list and asks the gallery to rebuild; null is accepted and counts as empty.
     */
    public void setItems(List items){
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        MyImageView image = new MyImageView(context);
        image.setLayoutParams(new Gallery.LayoutParams(
                Gallery.LayoutParams.MATCH_PARENT,Gallery.LayoutParams.MATCH_PARENT
        ));
        Log.i(logTag, "position=" + i);
        // Items must be strings; a null item gives an empty view and leaves currentIndex
        // unchanged.
        String item = (String) items.get(i);
        if(item!=null) {
            try {
                Bitmap bitmap = loader.load(item);
                image.setTag(item);
                // Runs for every view built, so the index follows the latest one: building
                // position 3 while the index is 2 sets it to 3 and turns autoPlay on.
                if (VideoActivity.currentIndex != i) {
                    VideoActivity.autoPlay = true;
                    VideoActivity.currentIndex = i;
                }
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                    Log.i(logTag, "setImageBitmap position=" + i);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }
}
