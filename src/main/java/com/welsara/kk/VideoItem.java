package com.welsara.kk;

import android.graphics.Bitmap;

/**
 * One file of the videos grid: its path and name, creation time, thumbnail and duration label
 * ("JPG" for a picture), and whether a thumbnail load was queued for it.
 */
class VideoItem {
	private final String path;
	private final String fileName;
	private final String createTime;
	private Bitmap thumbnail;
	private String duration;
	private boolean thumbnailRequested = false;

	VideoItem(String path, String createTime, Bitmap thumbnail, String duration) {
		this.path = path;
		this.fileName = path.substring(path.lastIndexOf("/") + 1);
		this.createTime = createTime;
		this.thumbnail = thumbnail;
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public String getFilePath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public boolean isThumbnailRequested() {
		return thumbnailRequested;
	}

	public void markThumbnailRequested() {
		thumbnailRequested = true;
	}
}
