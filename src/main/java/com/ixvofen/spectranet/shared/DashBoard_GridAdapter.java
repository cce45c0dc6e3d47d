/*
 * Supplies the dashboard grid with one tile for each entry in Images, so the number of tiles and
 * their positions follow that array's order. getItem returns null and getItemId returns 0, so
 * callers can tell tiles apart only by position. getView inflates R.layout.icon each time it is
 * called, sets the image for that position and stores a holder as the view's tag.
 */
package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvofen.spectranet.R;

public class DashBoard_GridAdapter extends BaseAdapter {

	private final Context mContext;
	public static final int ACTIVITY_CREATE = 10;

	/**
	 * The order here sets which image each grid position shows, and a listener that matches by
	 * position depends on it.
	 */
	public Integer[] Images = new Integer[] { R.drawable.newform,
			R.drawable.upload_status, R.drawable.drafts, R.drawable.logs,
			R.drawable.reports ,R.drawable.rejected_list};

	public DashBoard_GridAdapter(Context c) {

		mContext = c;
	}

	@Override
	public int getCount() {
		System.out.println("Count of number of items::" + Images.length);
		return Images.length;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	private static class MyViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View grid;
		// A new layout is inflated on every call and convertView is not reused.
		grid = inflater.inflate(R.layout.icon, null);

		MyViewHolder holder = new MyViewHolder();
		holder.icon = (ImageView) grid.findViewById(R.id.icon_image);
		holder.icon.setPadding(8, 8, 8, 8);
		holder.icon.setImageResource(this.Images[position]);

		// Only holder.icon is filled in; title and count stay null in the tag.
		grid.setTag(holder);

		return grid;
	}

}
