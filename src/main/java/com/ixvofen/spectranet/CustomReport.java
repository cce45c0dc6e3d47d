/*
 * Lets a user pick a from and a to date, then fetches a custom report for that range and opens
 * ReportView with its counts. The two date fields share one pending year, month and day, which
 * each date picker both starts from and writes back. Pressing the report button reformats both
 * dates, wraps them in an encrypted, URL-encoded JSON request and hands it to an AsyncTaskManager.
 * The manager calls onTaskComplete when the task ends, and a running task is retained across
 * configuration changes. In offline connect mode no request is sent and the report opens with zero
 * counts.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.CRSAuthenticate;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.JsonParser;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.TaskBase;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomReport extends Activity implements ITaskCompleteListener{

    private TextView mFromDateDisplay;
    private TextView mToDateDisplay;
    /**
     * The from and to pickers share these three fields, so choosing one date also becomes the
     * starting date of the other picker and of the next display update.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private Button getreport;
    String m_strConnectMode = "";
    static final int From_Date_Dialog = 1;
    static final int To_Date_Dialog = 2;
    AlertClass m_alert;
    private AsyncTaskManager mAsyncTaskManager;
    KYCTask m_task;
    AppSettings m_appSettings;
    String m_strURL, m_strFromDateVal, m_strToDateVal;

    private final DatePickerDialog.OnDateSetListener mFromDateSetListener =
	    new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker view, int year,
	                int monthOfYear, int dayOfMonth) {
	            Calendar currentDt = Calendar.getInstance();
	            GregorianCalendar setDt = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				// The picked day is built at midnight and compared with the current instant, so
				// today is accepted and any future day shows an error and leaves the field
				// unchanged.
				if (currentDt.after(setDt)) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					updateFromDateDisplay();
				} else {
					m_alert.errorAlert(getString(R.string.alert_etitle6), getString(R.string.alert_emsg27));
				}
	        }
	   };

	private final DatePickerDialog.OnDateSetListener mToDateSetListener =
		    new DatePickerDialog.OnDateSetListener() {
		        public void onDateSet(DatePicker view, int year,
		                int monthOfYear, int dayOfMonth) {
		            Calendar currentDt = Calendar.getInstance();
    	            GregorianCalendar setDt = new GregorianCalendar(year, monthOfYear, dayOfMonth);
    				// Applies the same rule as the from-date listener: today or earlier is
    				// accepted and future days are refused.
    				if (currentDt.after(setDt)) {
    					mYear = year;
    					mMonth = monthOfYear;
    					mDay = dayOfMonth;
    					updateToDateDisplay();
    				} else {
    					m_alert.errorAlert(getString(R.string.alert_etitle6), getString(R.string.alert_emsg27));
    				}
		        }
		   };

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Handing any task kept from onRetainNonConfigurationInstance back to the manager lets a
		// request started before a rotation report to this new instance.
		Object data = getLastNonConfigurationInstance();
		mAsyncTaskManager.handleRetainedTask(data);
		setContentView(R.layout.custom_report);
		setTitle(R.string.title_customreport);
		mFromDateDisplay = (TextView) findViewById(R.id.Fromdate);
        mToDateDisplay = (TextView) findViewById(R.id.Todate);
		getreport = (Button) findViewById(R.id.getreport);
		m_strConnectMode = m_appSettings.getAppSetting("connectmode");
		mFromDateDisplay.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				showDialog(From_Date_Dialog);
			}
		});	
		mToDateDisplay.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				showDialog(To_Date_Dialog);
			}
		});
		getreport.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				String strToDate = "", strFromDate = "";
				// The displayed text has the form M-d-yyyy with a trailing space, as written by
				// the update methods, and the MM-dd-yyyy parse reads it without error.
				m_strFromDateVal = mFromDateDisplay.getText().toString();
				m_strToDateVal = mToDateDisplay.getText().toString();			
				// Date formating Start //
				SimpleDateFormat DateFormat = new SimpleDateFormat("MM-dd-yyyy");
				// If either parse fails, the exception is only printed and that date stays an
				// empty string in the request.
				try {
					String[] strDateArr;
					Date Todate = DateFormat.parse(m_strToDateVal);
					// Numeric month, converted to its short name by GetDate
					SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy");
					strToDate = formatter.format(Todate);
					// After splitting dd-MM-yy on hyphens, index 0 is the day, 1 the numeric month
					// and 2 the two-digit year. For example, a day of 07 and month 03 become
					// 07-Mar-yy.
					strDateArr = strToDate.split("-");
					strToDate = GetDate(strDateArr[0], Integer.parseInt(strDateArr[1]), strDateArr[2]);
					
					Date Fromdate = DateFormat.parse(m_strFromDateVal);
					strFromDate = formatter.format(Fromdate);
					strDateArr = strFromDate.split("-");
					strFromDate = GetDate(strDateArr[0], Integer.parseInt(strDateArr[1]), strDateArr[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}	// Date formating End //	
				// Json Post Creation Start //
				JSONArray ParentArray = new JSONArray();
				JSONObject Parentobject = new JSONObject();
				JSONObject reqinput = new JSONObject();
				String strRequest = null;
				
				try {
					Parentobject.put("name", "");
					Parentobject.put("url", "73549");
					Parentobject.put("UIID", "1234");
					Parentobject.put("orgID", "");
					Parentobject.put("input", "");
					
					// The server receives the start date as createdon and the end date as
					// closedon, both in dd-Mon-yy form.
					reqinput.put("createdon", strFromDate);
					reqinput.put("closedon", strToDate);
					Parentobject.put("reqInput", reqinput);
					
					Parentobject.put("response", "");
					Parentobject.put("eletype", "");
					
					ParentArray.put(Parentobject);
					strRequest = ParentArray.toString();
					
					// Encryption //
					CRSAuthenticate authenticate = new CRSAuthenticate();
					strRequest = authenticate.Encrypt(strRequest);
					// The encrypted JSON array is sent as a single form field named data, with
					// both the name and the value URL-encoded. If encryption or encoding throws,
					// strRequest may still be null or unencrypted when it is passed on.
					strRequest = URLEncoder.encode("data", "UTF-8") + "=" + URLEncoder.encode(strRequest, "UTF-8");					
				} catch (Exception e) {
					e.printStackTrace();
				}// Json Post Creation End //
				
				if (!m_strConnectMode.equalsIgnoreCase("offline")) {
					// Connect to server
					String[] strArr = {"12", m_strURL, strRequest};
					setupTask(strArr);
				} else {
					// Offline: show an empty report
					Intent intent = new Intent(getApplicationContext(), ReportView.class);
					// Offline mode fills ReportView with the same keys as the online path, but
					// every count is zero.
					intent.putExtra("Total Number Of Transactions", "0");
	                intent.putExtra("Activated", "0");
	                intent.putExtra("Not Activated", "0");
					intent.putExtra("Report Type", getString(R.string.title_customreport));
					intent.putExtra("From Date", m_strFromDateVal);
					intent.putExtra("To Date", m_strToDateVal);
					intent.putExtra("UserName", m_appSettings.getAppSetting("userName"));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} 
			}
		});
		// get the current date
        Calendar c = Calendar.getInstance();
        // Both fields start at today's date before any picker is used.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // display the current date
        updateFromDateDisplay();
        updateToDateDisplay();
	}
	
	/**
	 * Turns a 1-based month into a three-letter name while keeping the day and year strings as
	 * given. Any month outside 1 to 12 hits the default branch, so the name stays null and the
	 * string "null" is concatenated into the result.
	 */
	public String GetDate(String strday, int nMonth, String stryear)
	{
		String strmonthName = null;
		switch (nMonth-1) {
			case Calendar.JANUARY:	strmonthName = "Jan";	break;
			case Calendar.FEBRUARY:	strmonthName = "Feb";	break;
			case Calendar.MARCH:	strmonthName = "Mar";	break;
			case Calendar.APRIL:	strmonthName = "Apr";	break;
			case Calendar.MAY:		strmonthName = "May";	break;
			case Calendar.JUNE:		strmonthName = "Jun";	break;
			case Calendar.JULY:		strmonthName = "Jul";	break;
			case Calendar.AUGUST:	strmonthName = "Aug";	break;
			case Calendar.SEPTEMBER: strmonthName = "Sep";	break;
			case Calendar.OCTOBER:	strmonthName = "Oct";	break;
			case Calendar.NOVEMBER:	strmonthName = "Nov";	break;
			case Calendar.DECEMBER:	strmonthName = "Dec";	break;
			default:											break;
		} // end switch
		return strday +"-"+ strmonthName +"-"+ stryear ;
	}
	
	public void setupTask(String[] strArr){
		// Cancel any running tasks
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		// Task is ready to go, setup callback.
		mAsyncTaskManager.setupTask(m_task);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Return our task to be retained during orientation changes.
		return mAsyncTaskManager.retainTask();
	}
		
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// A cancelled task only shows a toast and does not reach the result parsing.
		if (task.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG)
					.show();
		} else {
			Object objResult;
			try {
				objResult = task.get();
				String strResult = null;
				// Any result that is not a String is treated as null, which leads to the server
				// problem alert.
				if (objResult instanceof String) {
					strResult = (String) objResult;
				}
				
				int nCase = ((KYCTask) task).m_nCase;
				String[] strArr;
				switch(nCase) {
					case 12:
						if (strResult != null) {
							JsonParser jsonParser = new JsonParser();
							// The parsed response is a tilde-separated pair. When the first part
							// is data, the second holds hyphen-separated counts. For example,
							// data~4-6-10 gives Not Activated 4, Activated 6 and Total 10.
							// Otherwise the second part is shown as the error text.
							strArr = jsonParser.ParseJsonResponse(strResult, nCase).split("~");
							if(strArr[0].equalsIgnoreCase("data")) {
								String[] strArrChild = strArr[1].split("-");
								strResult.split(",");
								
								Intent intent = new Intent(getApplicationContext(), ReportView.class);
								intent.putExtra("Total Number Of Transactions", strArrChild[2]);
				                intent.putExtra("Activated", strArrChild[1]);
				                intent.putExtra("Not Activated", strArrChild[0]);
								intent.putExtra("Report Type", getString(R.string.title_customreport));
								intent.putExtra("From Date", m_strFromDateVal);
								intent.putExtra("To Date", m_strToDateVal);
								intent.putExtra("UserName", m_appSettings.getAppSetting("userName"));
								startActivity(intent);
							} else {
								m_alert.errorAlert("Alert", strArr[1]);
							}
						} else {
							m_alert.errorAlert("Alert", "Server Problem");
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");
			}
		}
	}
	
	private void updateFromDateDisplay() 
	{
		// Month is stored 0-based as in Calendar, so one is added here. The output is not
		// zero-padded and ends with a space.
		mFromDateDisplay.setText(
        new StringBuilder().append(mMonth + 1).append("-")
                .append(mDay).append("-").append(mYear).append(" "));
    }
	
	private void updateToDateDisplay() 
	{
		mToDateDisplay.setText(
        new StringBuilder().append(mMonth + 1).append("-")
                .append(mDay).append("-").append(mYear).append(" "));
    }
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		DatePickerDialog dialog = null;
		// showDialog creates each picker through this method, seeded from the shared year, month
		// and day. Any id other than the two date constants returns null.
		switch (id) {
		      case From_Date_Dialog:
		    	dialog = new DatePickerDialog(this,
	                	mFromDateSetListener,
	                	mYear, mMonth, mDay);
			     break;
		      case To_Date_Dialog:
			    dialog = new DatePickerDialog(this,
						mToDateSetListener,
						mYear, mMonth, mDay);
						     break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return (true);
	}
	
	@Override
   	public boolean onOptionsItemSelected(MenuItem item)
	{
   		switch (item.getItemId())	
   		{
   			case R.id.cancel:
   				// The cancel item closes the screen with a reverse slide. The method still returns
   				// false for every item.
   				finish();
   				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
   		}
		return false;
   	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sets result code 1 before finishing, and the key is then still passed to the
			// superclass.
			setResult(1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
}
