/*
 * Adapts one page list of ChatEmoji to a grid. Each cell is an ImageView of fixed height, reused
 * when the grid hands back a recycled view.
 */
package com.ixnovio.platform.dashboard.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid adapter for one page of the emoji panel: one face image per cell, blank cells left empty.
 * Sizes are in units of 1 scaled by scale.
 */
public class FaceAdapter extends BaseAdapter {
	private List<ChatEmoji> data;
	private Context context;
	private float scale;

	public FaceAdapter(Context context, List<ChatEmoji> list, float scale) {
		this.context = context;
		this.data = list;
		this.scale = scale;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView face;
		if (convertView == null) {
			face = new ImageView(context);
			// Cells fill the column width and are 52 units tall. With scale 2, a cell is 104 px
			// tall with 16 px of padding on each side.
			face.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (52 * scale)));
			face.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int padding = (int) (8 * scale);
			face.setPadding(padding, padding, padding, padding);
		} else {
			face = (ImageView) convertView;
		}
		ChatEmoji emoji = data.get(position);
		// A recycled view may still show the face of an earlier cell, so a blank cell must clear
		// the image explicitly.
		if (emoji.getId() == 0) {
			face.setImageDrawable(null);
		} else {
			face.setImageResource(emoji.getId());
		}
		return face;
	}
}
