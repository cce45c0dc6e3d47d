/*
 * Shows a transaction report: its title, the date range and the agent name, all read from the
 * launching intent. The activated and not-activated counts are shown as two text lines under the
 * chart layout. The screen closes through the back key, the home button or an added cancel menu
 * item.
 */
package com.ixvofen.spectranet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReportView extends AppCompatActivity {
	LinearLayout layout;
	private LinearLayout chartLayout;
	String m_strAct,m_strNtAct;
	private final String[] mMonth = { "", "" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportview1);
		setTitle(R.string.title_Report);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView reportTitle = (TextView) findViewById(R.id.reportName);
		TextView ToDate = (TextView) findViewById(R.id.currentDate);
		TextView FromDate = (TextView) findViewById(R.id.pastDate);
		TextView UserName = (TextView) findViewById(R.id.Agent);

		// The extras keys contain spaces and must match what the sender put; missing extras make
		// the lookups return null.
		getIntent().getExtras().getString("Total Number Of Transactions");
		m_strAct = getIntent().getExtras().getString("Activated");
		m_strNtAct = getIntent().getExtras().getString("Not Activated");
		String strTitle = getIntent().getExtras().getString("Report Type");
		String strDate = getIntent().getExtras().getString("To Date");
		String strPastDate = getIntent().getExtras().getString("From Date");
		String strUserName = getIntent().getExtras().getString("UserName");

		reportTitle.setText(strTitle);
		ToDate.setText(strDate);
		FromDate.setText(strPastDate);
		UserName.setText(getString(R.string.txt_agent) + " " + strUserName);
		openChart();
	}

	// The counts are shown as labelled lines in the chart area.
	private void openChart() {
		// Lines are appended to the layout, so each call adds another pair below the existing
		// ones.
		chartLayout = (LinearLayout) findViewById(R.id.chart);
		TextView activated = new TextView(this);
		activated.setText(getString(R.string.txt_activated) + " " + m_strAct);
		chartLayout.addView(activated);
		TextView notActivated = new TextView(this);
		notActivated.setText(getString(R.string.txt_not_activated) + " " + m_strNtAct);
		chartLayout.addView(notActivated);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen, and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This item is added without an id, so onOptionsItemSelected finds it by comparing its
		// title text.
		menu.add(R.string.btn_cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.btn_cancel))) {
			finish();
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		} else {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
				break;
			}
		}
		// Returns true for every item, so the menu event is treated as handled.
		return true;
	}

	private void openChart1() {
		int[] x = { 10, 20, 30, 40, 50, 60, 70, 80 };
		int[] income = { 20, 25, 27, 30, 28, 35, 37, 38 };
		int[] income1 = { 22, 27, 29, 28, 26, 30, 33, 34 };
		int[] income2 = { 22, 27, 29, 28, 26, 30, 33, 34 };
	}
}
