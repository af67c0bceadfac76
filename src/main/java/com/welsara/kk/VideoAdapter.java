/*
 * Feeds VideoItems into a list view, reusing row views through a ViewHolder kept as each row's
 * tag. When a row is bound, it shows the item's current thumbnail, duration and name. For an item
 * not yet requested, it queues one ThumbnailLoader on AppState.taskQueue and marks the item, so
 * later binds do not queue it again.
 */
package com.welsara.kk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {
	private ArrayList items;
	Context context;

	public VideoAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the view shows no rows.
		if (this.items == null) {
			return 0;
		}

		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		if (this.items == null) {
			return null;
		}

		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the ID.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with false uses the parent's layout params without attaching the row
			// twice.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.video_element, parent, false);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.imageViewElem);
			holder.durationView = (TextView) convertView.findViewById(R.id.textViewDuration);
			holder.filenameView = (TextView) convertView.findViewById(R.id.textViewFilename);

			// The square sizing is applied only when the display metrics are set, and only to
			// newly inflated rows.
			if (AppState.displayMetrics != null) {
				ViewGroup.LayoutParams layoutParams = holder.thumbView.getLayoutParams();

				layoutParams.width = AppState.thumbnailWidth;

				layoutParams.height = layoutParams.width;

				holder.thumbView.setLayoutParams(layoutParams);
			}

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}

		if (items == null) {
			return convertView;
		}

		if (holder == null) {
			return convertView;
		}

		VideoItem item = (VideoItem) items.get(position);

		// The item's current thumbnail is shown right away; it may still be empty while its loader
		// runs.
		holder.thumbView.setTag(item.getPath());
		holder.thumbView.setImageBitmap(item.getThumbnail());
		holder.durationView.setText(item.getDuration());
		holder.filenameView.setText(item.getFileName());

		// The requested flag makes each item queue its loader at most once, however often its row
		// is rebound.
		if (item.isThumbnailRequested() == false) {
			if (AppState.taskQueue == null) {
				return null;
			}

			// start() is called before each submission, so the queue is running when the task
			// arrives.
			AppState.taskQueue.start();
			ThumbnailLoader thumbTask = new ThumbnailLoader(this, item.getPath(), item.getFileName(), 
			                                                holder.thumbView, holder.durationView, holder.filenameView, item);
			AppState.taskQueue.submit(thumbTask);	// only queued here; the thumbnail is loaded in the background
			item.markThumbnailRequested();
		}

		holder.thumbView.setOnClickListener(new VideoItemClickListener(this));
		return convertView;
	}
}
