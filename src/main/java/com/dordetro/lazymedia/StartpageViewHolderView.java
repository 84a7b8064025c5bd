/*
 * Holds a view-mode start-page tile's views, including the sizing wrapper, found once per
 * inflation.
 */
package com.dordetro.lazymedia;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class StartpageViewHolderView {
	RelativeLayout   wrapper;
	TextView title;	
	TextView description;
	ImageView icon;
	ImageView icon_right;
}
