/*
 * Handles taps on the drawer menu list. Each tap closes the drawer and then starts the activity
 * matching the tapped position, from 0 to 5. The context given to the constructor must be an
 * Activity, because every branch casts it to finish the current screen and to set the slide
 * animation. The dashboard flag decides whether the current activity stays on the back stack.
 */
package com.ixvofen.spectranet.shared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixvofen.spectranet.SavedCafs;
import com.ixvofen.spectranet.Logs;
import com.ixvofen.spectranet.NewForm;
import com.ixvofen.spectranet.R;
import com.ixvofen.spectranet.RejectList;
import com.ixvofen.spectranet.CustomReport;
import com.ixvofen.spectranet.UploadList;

/**************************************************************
 * {click listener}
 **************************************************************
 */
public class ClickItemListener implements AdapterView.OnItemClickListener {
	// Click listener when user click on any Menu Item; switches to diff
	// activity
	private final Context context;
	/**
	 * When true, the current activity is kept after navigating; when false it is finished, so Back
	 * does not return to it.
	 */
	boolean m_bdashboard = false;
	DrawerGarment m_drawerGarment;
	View m_Menu;

	public ClickItemListener(Context context, boolean bdash,
			DrawerGarment drawerGarment) {

		this.context = context;
		this.m_drawerGarment = drawerGarment;
		m_bdashboard = bdash;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		m_drawerGarment.closeDrawer();
		selectedItem(context, position);
	}

	/**
	 * Positions follow menu order: 0 NewForm, 1 UploadList, 2 SavedCafs, 3 Logs, 4 CustomReport, 5
	 * RejectList; any other position does nothing. It can also be called directly with a position
	 * to navigate without a tap.
	 */
	public void selectedItem(Context context, int position) {

		switch (position) {

		case 0:

			Intent postSale_activity = new Intent(context, NewForm.class);
			// set flags
			postSale_activity
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NewForm receives "From" 1 and the "Spectranet" template key; RejectList at position
			// 5 gets "From" 5 with the same key.
			postSale_activity.putExtra("From",1);
			postSale_activity.putExtra("TemplateKey", "Spectranet");
			context.startActivity(postSale_activity);
			// With m_bdashboard false the current activity is finished; the slide animation is
			// applied in both cases.
			if (!m_bdashboard)
				((Activity) context).finish();
			((Activity) context).overridePendingTransition(
					R.anim.slide_in_right, R.anim.slide_out_left);
			break;
			
		case 1:

			Intent uploadedforms = new Intent(context, UploadList.class);
			uploadedforms
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uploadedforms);
			if (!m_bdashboard)
				((Activity) context).finish();
			((Activity) context).overridePendingTransition(
					R.anim.slide_in_right, R.anim.slide_out_left);
			break;

		case 2:

			Intent drafts = new Intent(context, SavedCafs.class);
			drafts.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(drafts);
			if (!m_bdashboard)
				((Activity) context).finish();
			((Activity) context).overridePendingTransition(
					R.anim.slide_in_right, R.anim.slide_out_left);
			break;
			
		case 3:

			Intent Logs = new Intent(context, Logs.class);
			Logs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Logs);
			if (!m_bdashboard)
				((Activity) context).finish();
			((Activity) context).overridePendingTransition(
					R.anim.slide_in_right, R.anim.slide_out_left);
			break;
			
		case 4:

			Intent reports = new Intent(context, CustomReport.class);
			reports.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(reports);
			if (!m_bdashboard)
				((Activity) context).finish();
			((Activity) context).overridePendingTransition(
					R.anim.slide_in_right, R.anim.slide_out_left);
			break;
			
		case 5:
			
			Intent rejectedform = new Intent(context, RejectList.class);
			rejectedform.putExtra("From",5);
			rejectedform.putExtra("TemplateKey", "Spectranet");
			rejectedform.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(rejectedform);
			if (!m_bdashboard)
				((Activity) context).finish();
			((Activity) context).overridePendingTransition(
					R.anim.slide_in_right, R.anim.slide_out_left);
			break;

		default:
			break;
		}

	}

}
