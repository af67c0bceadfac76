/*
 * Caches one row's thumbnail, duration and name views. VideoAdapter stores it as the row's tag, so
 * rebinding a row skips findViewById.
 */
package com.welsara.kk;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	public ImageView thumbView;
	public TextView durationView;
	public TextView filenameView;
}
