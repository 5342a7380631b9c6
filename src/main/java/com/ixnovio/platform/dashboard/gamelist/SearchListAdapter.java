/*
 * Serves a list of app-name strings to a list widget, drawing each row as a single-line white
 * label and narrowing the rows with a case-insensitive substring filter. The filter copies the
 * names when it is first created. performFiltering matches against that copy on a worker thread.
 * publishResults then replaces the adapter's list with the matches and notifies every registered
 * observer, so the bound view reads getCount and getView again. Row sizes come from the activity's
 * content width and width scale, both read once in the constructor.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

import java.util.ArrayList;

/**
 * Search Form Adapter.
 * It override getFilter method.
 */
public class SearchListAdapter implements Filterable, ListAdapter {
	private String TAG = "searchListAdapter";

	/**
	 * Rows currently shown: starts as the caller's list and is replaced by the match list after
	 * each filter run.
	 */
	private ArrayList<String> appNames;
	private KNPlatformDashboardActivity cons;
	/**
	 * Captured once from the activity, so a later change to its width or scale does not reach rows
	 * built after it.
	 */
	private int width_;
	private float scale_w;
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public SearchListAdapter(KNPlatformDashboardActivity context,
			ArrayList<String> appNames) {
		this.cons = context;
		this.appNames = appNames;
		width_ = context.getContentWidth();
		scale_w = context.getWidthScale();

	}

	MyFilter myFilter;
	/**
	 * Last constraint published, or null when the filter ran with none.
	 */
	String tempKeyString;

	@Override
	public Filter getFilter() {
		// Created lazily and then reused, so the name copy inside MyFilter is taken at the first
		// getFilter call; names added to the list before that call are searchable, names added
		// later are not.
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public int getCount() {
		return appNames.size();
	}

	@Override
	public Object getItem(int position) {
		return appNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so after filtering the same id can name a different app.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Observers are stored and notified, so a list bound to this adapter is told when
	 * publishResults swaps the data.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GameListAdapter.ViewHolder holder;

		// A recycled row already carries its holder as its tag, so only the text is replaced
		// below.
		if (convertView != null) {
			holder = (GameListAdapter.ViewHolder) convertView.getTag();
		} else {


			holder = new GameListAdapter.ViewHolder();
			// Sizes are design values times the width scale; for example, scale_w 1.5 gives
			// text_lm 15 and a row height of 90 px.
			int text_lm = (int) (10 * scale_w);
			int Layout_W = (int) (width_ - 130 * scale_w);

			int AppNameTextW = (int) (Layout_W - 20 * scale_w) - text_lm * 91;
			int AppNameTextH = (int) (60 * scale_w);

			RelativeLayout layout_item = new RelativeLayout(cons);
			AbsListView.LayoutParams layout_item_params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			layout_item.setLayoutParams(layout_item_params);
			layout_item.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout layout_appname = new RelativeLayout(cons);

			RelativeLayout.LayoutParams layout_appname_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, AppNameTextH);
			layout_appname.setLayoutParams(layout_appname_params);

			TextView text_appname = new TextView(cons);
			text_appname.setEllipsize(TextUtils.TruncateAt.END);
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is raw pixels (30 px at scale
			// 1.5).
			text_appname.setTextSize(0, 20 * scale_w);
			text_appname.setPadding(10, 0, 0, 0);
			text_appname.setGravity(Gravity.CENTER_VERTICAL);
			text_appname.setTextColor(Color.WHITE);
			text_appname.setSingleLine(true);
			RelativeLayout.LayoutParams params_text_appname = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (60*scale_w));
			text_appname.setLayoutParams(params_text_appname);
			
		    holder.appName = text_appname;
		    layout_appname.addView(text_appname);

			layout_item.addView(layout_appname);
			convertView = layout_item;
			// Storing the holder as the tag lets a recycled view be refilled without building the
			// layout again.
			convertView.setTag(holder);

		}
		holder.appName.setText(appNames.get(position));

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	class MyFilter extends Filter {
		/**
		 * Snapshot of the names at filter creation; because publishResults replaces appNames,
		 * matching against this copy keeps every run searching the full starting set rather than
		 * the previous run's matches.
		 */
		String[] strsContains;

		public MyFilter() {
			strsContains = new String[appNames.size()];
			for (int i = 0; i < appNames.size(); i++) {
				strsContains[i] = appNames.get(i);
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			ArrayList<String> strsTemp = new ArrayList<String>();

			// A null or empty constraint yields the full original set, so publishResults
			// restores the whole list.
			if (constraint != null && constraint.length() > 0) {
				for (int i = 0; i < strsContains.length; i++) {
					String tempstr = strsContains[i];

					// Both sides are lowercased with the default locale, so "ra" keeps both "Drag
					// Racer" and "CARAVAN".
					if (tempstr.toLowerCase().contains(
							constraint.toString().toLowerCase())) {
						strsTemp.add(tempstr);
					}
				}
			} else {
				for (int i = 0; i < strsContains.length; i++) {
					strsTemp.add(strsContains[i]);
				}
			}
			// A new list is built on every run, so publishResults can adopt it directly as
			// appNames.
			result.values = strsTemp;
			result.count = strsTemp.size();
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<String> tempList = (ArrayList<String>) results.values;
			// performFiltering always sets a list, so this branch runs after every filter pass.
			if (tempList != null) {
				String[] strsTemps = new String[tempList.size()];

				for (int i = 0; i < tempList.size(); i++) {
					strsTemps[i] = tempList.get(i);
				}

				appNames.clear();
				appNames = tempList;

				tempKeyString = constraint != null ? constraint.toString() : null;
				// publishResults runs on the UI thread, so observers such as a ListView can redraw
				// from the new appNames at once.
				mDataSetObservable.notifyChanged();
			}
		}
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

}
