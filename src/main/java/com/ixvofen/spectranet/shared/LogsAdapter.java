/*
 * Feeds an ExpandableListView from two collections the caller passes in. The date list gives the
 * groups in its order. The map gives, for each date, the list of field maps that become that
 * group's children. Groups use the platform's one-line expandable list item and children use its
 * two-line item. A recycled view is refilled rather than inflated again.
 */
package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job log list for the Logs screen: one group per date, one child per job of that date (the maps
 * from DBHandler.getAllLogs). A child shows the job id, then its message and time.
 */
public class LogsAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Fixes the group order, and each entry is also the key used to look up that group's children
	 * in m_hshLogs.
	 */
	private final List<String> m_lstDates;
	private final Map<String, ArrayList<HashMap<String, String>>> m_hshLogs;

	public LogsAdapter(Context context, List<String> dates,
			Map<String, ArrayList<HashMap<String, String>>> logs) {
		mInflater = LayoutInflater.from(context);
		m_lstDates = dates;
		m_hshLogs = logs;
	}

	@Override
	public int getGroupCount() {
		return m_lstDates.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A date with no list in the map counts as an empty group instead of failing.
		ArrayList<HashMap<String, String>> lstLogs = m_hshLogs.get(m_lstDates.get(groupPosition));
		return lstLogs == null ? 0 : lstLogs.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return m_lstDates.get(groupPosition);
	}

	@Override
	public HashMap<String, String> getChild(int groupPosition, int childPosition) {
		return m_hshLogs.get(m_lstDates.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are only positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Only a new view needs inflating; a recycled one already has text1 and text2 and is
		// refilled below.
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
		HashMap<String, String> hshLog = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(hshLog.get("JOBID"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(hshLog.get("Message") + "  " + hshLog.get("Date"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
