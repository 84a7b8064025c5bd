/*
 * Holds an edit-mode start-page row's views so renderModeEdit looks them up once.
 */
package com.dordetro.lazymedia;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class StartpageViewHolder {
	TextView title;	
	TextView description;
	ImageView icon;
	ImageButton btnUp;
	ImageButton btnDown;
}
