/*
 * Builds navigation drawer rows from two parallel sources: mStrings supplies the labels and mIcons
 * the drawables, both indexed by the same row position. getCount follows mStrings, so mIcons needs
 * at least that many entries. getView inflates mViewResourceId on each call, sets the icon and the
 * label text, and colours the label with the R.color.text_color state list.
 */
package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvofen.spectranet.R;

public class DrawerAdapter extends ArrayAdapter<String>{
	
	private final LayoutInflater mInflater;
	private final String[] mStrings;
	private final TypedArray mIcons;
	private final int mViewResourceId;

	View m_convertView;
	String m_strAirtelMoneyEnabled, m_strRejectionDownload;
	Context m_context;
	public DrawerAdapter(Context context, int viewResourceId,
			String[] strings, TypedArray icons) {
		super(context, viewResourceId, strings);
		m_context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mStrings = strings;
		mIcons = icons;
		mViewResourceId = viewResourceId;
	}

	@Override
	public int getCount() {
		
		return mStrings.length;
	}

	@Override
	public String getItem(int position) {
		return mStrings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The row layout must contain views with the ids icon and text_item, or the lines below
		// fail on a null view.
		View view = mInflater.inflate(mViewResourceId, null);
		ImageView iv = (ImageView) view.findViewById(R.id.icon);

		// The icon and the label for a row are matched only by index, so both arrays must be
		// listed in the same order.
		iv.setImageDrawable(mIcons.getDrawable(position));
		TextView tv = (TextView) view.findViewById(R.id.text_item);
		tv.setTextColor(m_context.getResources().getColorStateList(
				R.color.text_color));
		tv.setText(mStrings[position]);

		return view;
	}
}
