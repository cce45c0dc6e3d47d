/*
 * Shows a list screen from the reprocesseddata layout whose rows can be checked several at a time.
 * The constructor resets the job-related strings to empty or null, and onCreate only sets up the
 * ListView's behaviour without attaching an adapter.
 */
package com.ixvofen.spectranet;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.DBHandler;
import com.ixvofen.spectranet.shared.KYCTask;

import java.util.List;

public class ReprocessedData extends ListActivity {

	private AsyncTaskManager mAsyncTaskManager;
	AlertClass alert;
	KYCTask m_task;
	ArrayAdapter<String> m_arrayAdapter;
	public static final int MESSAGE_STATE_CHANGE = 0;
	final int WHITE = 0xFFFFFFFF;
	DBHandler m_dbHandler;
	String m_strFirst_Name, m_Last_Name, m_strGender, m_date_fof_birth,
			m_strCaf_id, m_strProperty_Name, m_strUUID;
	AppSettings m_appSettings;
	List<String> m_lstRecords, m_lstSimNumbers;
	String m_strSimNumber = null;
	List<String> m_lstImageFields;
	String m_strImages = "";
	boolean m_bOffline;
	String m_strURL;
	AlertClass m_alert;
	String m_strTemplateName = "", m_strTemplateVersion = "";

	public ReprocessedData() {
		// Built in the constructor rather than in onCreate, so the AlertClass gets the activity
		// before its window exists.
		alert = new AlertClass(this);

		m_strSimNumber = null;
		m_strImages = "";
		m_bOffline = false;
		m_strTemplateName = "";
		m_strTemplateVersion = "";
		m_strProperty_Name = "";
		m_strUUID = "";

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reprocesseddata);

		ListView lv = getListView();
		// A cache colour hint of 0 (transparent) lets the layout background show through while the
		// list scrolls.
		lv.setCacheColorHint(0);
		// Multiple-choice mode lets each row keep its own checked state.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setItemsCanFocus(false);
		lv.setTextFilterEnabled(true);

	}

	protected void onDestroy() {

		super.onDestroy();
	}

}
