package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ChecksumMD5;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCWSClient;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.ServiceHandler;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Form screen for one customer record. Field errors, draft save and discard, upload checks and
 * leave confirmation all run through the alert dialogs below.
 */
public class CustomerForm extends Activity implements ITaskCompleteListener, Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback
{
	boolean m_bOffline = false;
	/**
	 * View ids of fields that currently show an error. setFutureDate and FutureDate keep each id
	 * in it at most once.
	 */
	List<Integer> m_lstErrorFields;
	Boolean m_bfromSave=false;
    Typeface m_TypeaFace_Light;
	Typeface m_TypeaFace_Bold;
	int m_nFrom=0;
	View m_viewLov;

	Context m_applicationContext;
	/**
	 * Sends the user id to updateLockStatus off the UI thread, logs the URL and the response, then
	 * deletes the incomplete job. The response is not checked, so the delete runs after any reply.
	 */
	public class UnlockJob extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			String[] strArr = new String[3];
			strArr[0]="25";
			strArr[1]=m_appSettings.getAppSetting("OnboardURL")
					+ "/updateLockStatus.do?reqData=";
			strArr[2]="{'U_ID':'"
					+ m_appSettings.getAppSetting("UserId")
					+ "'}";

			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "UnlockJob",
					"UnlockJob",
					"URL : "
							+ strArr[1] + strArr[2]);

			String strResp = new KYCWSClient("").UnicapResponse(
					strArr[1], strArr[2]);
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "UnlockJob",
					"UnlockJob",
					"Response : " + strResp);
			deleteIncompleteJob();
			return null;
		}
	}
	
	/**
	 * Expects "dd-MM-yyyy" and returns true only for a date after the current moment. Without a
	 * "-", all parts stay 0 and the result is false. A non-numeric part is reported through
	 * CaughtException and also gives false.
	 */
	public boolean SetProperDateforExpiry(String strDate)
    {
    	boolean bRet=false;
    	try
    	{
    	String[] strArr={}; 
    	int year=0,monthOfYear=0,dayOfMonth=0;
    	if(strDate.contains("-"))
    	{
    		strArr=strDate.split("-");
    		dayOfMonth=Integer.parseInt(strArr[0]);
    		monthOfYear=Integer.parseInt(strArr[1]);
    		year=Integer.parseInt(strArr[2]);
    	}
     GregorianCalendar setDt=new GregorianCalendar(year, monthOfYear,  dayOfMonth);
     Calendar c = Calendar.getInstance();
     if (setDt.after(c)){
       bRet= true;
     }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		CaughtException(e);
    	}
     return bRet;
    }
	/**
	 * The middle field is compared as is with the 0-based Calendar.MONTH and passed unchanged to
	 * GregorianCalendar, so here January is 0. Accepted dates are today, or strictly after now and
	 * before now plus 30 days.
	 */
	public boolean SetProperDateforVisaExpiry(String strDate)
    {
    	boolean bRet=false;
    	try
    	{
    	String[] strArr={}; 
    	int year=0,monthOfYear=0,dayOfMonth=0;
    	if(strDate.contains("-"))
    	{
    		strArr=strDate.split("-");
    		dayOfMonth=Integer.parseInt(strArr[0]);
    		monthOfYear=Integer.parseInt(strArr[1]);
    		year=Integer.parseInt(strArr[2]);
    	}
     GregorianCalendar setDt=new GregorianCalendar(year, monthOfYear,  dayOfMonth);
     Calendar c = Calendar.getInstance();
     Calendar c1 = Calendar.getInstance();
     c1.add(Calendar.DATE, 30);
     SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
     Calendar currentdate = Calendar.getInstance();
        int nyear=currentdate.get(Calendar.YEAR);
        int nMonth=currentdate.get(Calendar.MONTH);
        int nDay=currentdate.get(Calendar.DAY_OF_MONTH);
        // Today needs its own match because setDt is midnight of that day, which is already before
        // the current moment.
        if(monthOfYear ==nMonth && dayOfMonth==nDay && year==nyear)
        {
        	bRet=true;
        }
        else if (setDt.after(c) && setDt.before(c1)){
        	bRet= true;
         }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		CaughtException(e);
    	}
     return bRet;
    }
	
	/**
	 * Here the month field is 1-based: "03" becomes calendar month 2 for setDt, and 1 is added to
	 * Calendar.MONTH before the equality check.
	 */
	public boolean SetProperDateforVisaExpiryonFocus(String strDate)
    {
    	boolean bRet=false;
    	try
    	{
    	String[] strArr={}; 
    	int year=0,monthOfYear=0,dayOfMonth=0;
    	if(strDate.contains("-"))
    	{
    		strArr=strDate.split("-");
    		dayOfMonth=Integer.parseInt(strArr[0]);
    		monthOfYear=Integer.parseInt(strArr[1]);
    		year=Integer.parseInt(strArr[2]);
    	}
     GregorianCalendar setDt=new GregorianCalendar(year, monthOfYear-1,  dayOfMonth);
     Calendar c = Calendar.getInstance();
     Calendar c1 = Calendar.getInstance();
     c1.add(Calendar.DATE, 30);
     SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
     int nyear=c.get(Calendar.YEAR);
     int nMonth=c.get(Calendar.MONTH)+1;
     int nDay=c.get(Calendar.DAY_OF_MONTH);
     if(monthOfYear ==nMonth && dayOfMonth==nDay && year==nyear)
        {
        	bRet=true;
        }
     else if (setDt.after(c) && setDt.before(c1)){
       bRet= true;
     }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		CaughtException(e);
    	}
     return bRet;
    }
	/**
	 * Treats strCurrentDate as "today" for the lower bound. The upper bound c1 is still device
	 * time plus 30 days.
	 */
	public boolean SetProperDateforVisaExpiryonFocus(String strDate,String strCurrentDate)
    {
    	boolean bRet=false;
    	try
    	{
    	 SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
    		 String[] strArr={}; 
         	int year=0,monthOfYear=0,dayOfMonth=0;
         	if(strDate.contains("-"))
         	{
         		strArr=strDate.split("-");
         		dayOfMonth=Integer.parseInt(strArr[0]);
         		monthOfYear=Integer.parseInt(strArr[1]);
         		year=Integer.parseInt(strArr[2]);
         	}
          GregorianCalendar setDt=new GregorianCalendar(year, monthOfYear-1,  dayOfMonth);
         // parse(String) reads only the leading dd-MM-yyyy, so a trailing time does not stop it.
         Date cDate = sdf.parse(strCurrentDate);
         Calendar c=Calendar.getInstance();
         c.setTime(cDate);
         
     Calendar c1 = Calendar.getInstance();
     c1.add(Calendar.DATE, 30);
     
     int nyear=0,nMonth=0,nDay=0;
     // The day, month and year for the equality check are read only when a time follows a space.
     // Otherwise they stay 0 and only the window test can pass.
     if(strCurrentDate.contains(" "))
     {
    	 String[] data=strCurrentDate.split(" ");
    	 if(data!=null && data.length>1)
    	 {
    		 strArr=data[0].split("-");
    		 nDay=Integer.parseInt(strArr[0]);
    		 nMonth=Integer.parseInt(strArr[1]);
    		 nyear=Integer.parseInt(strArr[2]);
    	 }
     }
        if(monthOfYear ==nMonth && dayOfMonth==nDay && year==nyear)
        {
        	bRet=true;
        }
        else if (setDt.after(c) && setDt.before(c1)){
        	bRet= true;
         }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		CaughtException(e);
    	}
     return bRet;
    }

	/**
	 * Accepts the selected date only when it is strictly after strCurrentDate, so the same day is
	 * rejected. On rejection the old text stays and the field is marked.
	 */
	public void setFutureDate(String strSelectedDate, String strCurrentDate, TextView view) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
			Date d1 = sdf.parse(strSelectedDate);
			Date d2 = sdf.parse(strCurrentDate);

			if(d1.after(d2))
			{
				view.setText(strSelectedDate);
				view.setError(null);
				if(m_lstErrorFields.contains(view.getId()))
				{
					// Boxing is needed: remove(int) would remove by index, not by view id.
					m_lstErrorFields.remove(Integer.valueOf(view.getId()));
				}
			}
			else
			{
				view.setError(getString(R.string.txt_futuredate));
				if(!m_lstErrorFields.contains(view.getId()))
				{
					m_lstErrorFields.add(view.getId());
				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			CaughtException(e);
		}


	}
	/**
	 * Takes a 0-based month and writes it 1-based without padding. Day 5, month 0 gives "5-1-"
	 * followed by the year.
	 */
	public void FutureDate(int year,int monthOfYear,int dayOfMonth,TextView view)
    {
    	try
    	{
			view.setText(new StringBuilder().append(dayOfMonth).append("-")
					.append(monthOfYear+1).append("-").append(year));
			view.setError(null);
			if(m_lstErrorFields.contains(view.getId()))
			{
				m_lstErrorFields.remove(Integer.valueOf(view.getId()));
			}

    	}
		catch(Exception e)
    	{
    	   e.getMessage();
    			CaughtException(e);
    	}
    }

	/**
	 * Reference date for calculateAge. updateDate prints m_nMonth+1, so the month is held 0-based.
	 */
	int m_nDay,m_nMonth=1,m_nYear,m_nResMonth,m_nResDay,m_nResYear;
	/**
	 * Returns completed years only. The leftover months and days stay in m_nResMonth and
	 * m_nResDay.
	 */
	public int calculateAge(int startYear,int startMonth,int startDay)
	{

		// Order matters: the month and day steps can take a year from m_nResYear, and the day step
		// can take a month from m_nResMonth.
		calcualteYear(startYear);
		calcualteMonth(startMonth+1);
		calcualteDay(startDay);
		return getResult();
	}
	
	public  void calcualteYear(int startYear)
	{
		m_nResYear=m_nYear-startYear;
	}
	
	public void calcualteMonth(int startMonth)
	{
		if(m_nMonth>=startMonth)
		{
		 m_nResMonth=m_nMonth-startMonth;
		}
		else
		{
			// Borrows a year: reference month 2 against start month 5 gives -3 + 12 = 9 months,
			// and one year less.
			m_nResMonth=m_nMonth-startMonth;
			m_nResMonth+=12;
			m_nResYear-=1;
		}
	}
	
	public void calcualteDay(int startDay)
	{
		if(m_nDay>=startDay)
		{
			m_nResDay=m_nDay-startDay;
		}
		else
		{
			// Borrows a fixed 30-day month whatever the month's length: day 5 against day 20 gives
			// 15.
			m_nResDay=m_nDay-startDay;
			m_nResDay+=30;
			// When no month is left, the borrow wraps to 11 months and takes a year.
			if(m_nResMonth==0)
			{
				m_nResMonth=11;
				m_nResYear-=1;
			}
			else
			{
				m_nResMonth-=1;
			}
		}
	}
	
	 public int getResult()
	 {
		
		 return m_nResYear;
	 }
	 
	 private void updateDate(TextView txtbox) 
	    {
			  txtbox.setText(new StringBuilder().append(m_nDay).append("-").append(m_nMonth+1).append("-").append(m_nYear));		    
	    }
	 
	 AlertClass m_alert;

		Hashtable<String, String> m_htFormImages;

	   
	  public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.form, menu);
			return true;
		}


		/**
		 * Home and cancel clear m_bfromSave so that confirming does not delete the saved job. Only
		 * save reports the item as handled.
		 */
		public boolean onOptionsItemSelected(MenuItem item) {

			switch (item.getItemId()) { 
			case android.R.id.home:
				m_bfromSave=false;
			showAlert("Message", getString(R.string.alert_emsg333),getString(R.string.common_yes),getString(R.string.common_no) );
			break;
			case R.id.action_cancel:

				m_bfromSave=false;
				showAlert("Message", getString(R.string.alert_emsg333),getString(R.string.common_yes),getString(R.string.common_no) );

				break;
			case R.id.action_save:
				showAlert("Message", getString(R.string.alert_emsg35),getString(R.string.common_save),getString(R.string.btn_discard) );

                return true;
			} 
			return false; 
		}

	   
	   /**
	    * Upload needs online mode and a network. Sources 1 and 4 are validated field by field, all
	    * others by file checksums.
	    */
	   public void showCheckAlert(String Title,String strMsg,final String strPositive,final String strNegative)
		  {
				AlertDialog.Builder build=new AlertDialog.Builder(CustomerForm.this);
				build.setMessage(strMsg);
				build.setTitle(Title);
		        build.setPositiveButton(strPositive, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						if(strPositive.equalsIgnoreCase(getString(R.string.common_upload)))
						{
                         if(!m_bOffline)
			             {
                         if (NetWorkStatus.getNetWorkStatus()) {						
						  
	                        	if(m_nFrom==1|| m_nFrom==4)
	                        	{
	                        		if (ValidateInput()) {
										m_bfromSave = false;
									}

	                        	}
	                        	else
	                        	{
								   boolean bcorrupted=checkCorrupted();
								 if(!bcorrupted)
								 {
									 m_bfromSave = false;
								 }
								 else
								 {
									 showMsgAlert(getString(R.string.toast_filecorrupted));
								 }

								}

								} else {
									m_alert.showToast("Network Failure");

								}
			             }
                         else
                         {
                        	 m_alert.showToast(getString(R.string.toast_offlineupload));
                         }
					    } 
					else if(strPositive.equalsIgnoreCase(getString(R.string.common_save)))
					 {
						 saveDraft(false);
					 }
						}
					
				});
				
		        build.setNegativeButton(strNegative, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						    // Every button closes the dialog. This only adds an explicit cancel
						    // for the btn_cancel label.
						    if(strNegative.equalsIgnoreCase(getString(R.string.btn_cancel)))
						    dialog.cancel();
					
					}
				});
		        AlertDialog dialog=build.create();
		        build.show();	
		}
	   
	  
	   public boolean checkCorrupted()
	   {
		   boolean bCorrupted=false;
		   Cursor cursor = null;
	        cursor.moveToFirst();
	        ChecksumMD5 ObjCalculateChecksum = new ChecksumMD5();
	        while (!cursor.isAfterLast()) 
	        {
	        	
					String strPath = cursor.getString(0);
					String strChecksum = cursor.getString(1);
					File file = new File(strPath);
					// A path stored as the literal text "null" means no file and is skipped.
					if (!strPath.equals("null")) 
					{
	                if (!file.exists()) 
					{
						bCorrupted = true;
						break;

					}
					else if(!ObjCalculateChecksum.Filechecksum(file).equalsIgnoreCase(strChecksum))
					{
						bCorrupted = true;
						break;

					}

					}
					
					cursor.moveToNext();
	        }
	        
	        cursor.close();

	        if(!bCorrupted)
			  {
			          cursor.moveToFirst();

			          while (!cursor.isAfterLast()) {
					 
					  String strImagePath = cursor.getString(1);
					  String strImgChecksum = cursor.getString(2);
					  File file = new File(strImagePath);
				   if (!strImagePath.equals("null")) {
	              if (!file.exists()) {
					  bCorrupted = true;
					  break;

				   } else if (!ObjCalculateChecksum.Filechecksum(file).equalsIgnoreCase(strImgChecksum)) {
					   bCorrupted = true;
					   break;

			 	                }

				           }
				      cursor.moveToNext();
			                }
	    	              cursor.close();
				              }
	                                    return bCorrupted;
	   }
	   
	    
    	String m_NewAddImgNames;
    	TableRow m_TableRow,m_TableRow1;
    	TableLayout m_TableLayout1;

		/**
		 * Names are matched against existing image keys ignoring case. A blank or whitespace-only
		 * name is rejected.
		 */
		public void addImageField(AutoCompleteTextView autoview, List<String> autolist, Spinner spinnerImageType) {
					
    	String strName1=autoview.getText().toString();
		String strValue;
		if(!strName1.trim().equals(""))
		{
		boolean bsuccess=false;	
					
					Enumeration<String> enm=m_htFormImages.keys();
	        		int nsize=m_htFormImages.size();
	        		for(int x=0;x<nsize;x++)
	        		{
	        			String strname=enm.nextElement();
	        			if(strname.equalsIgnoreCase(strName1))
	        			{
	        				bsuccess=true;
	        				// Ends the loop at the first match.
	        				x=nsize;
	        			}
	         Log.i("m_htImages names",strname);
	        		}
	        		if(!bsuccess)
	        		{

                        strValue = "";
						SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
						SharedPreferences.Editor editor = app_preferences.edit();
						// Records the field name in the default preferences with value 1.
						editor.putInt(strName1, 1);
						editor.commit();
						m_TableRow = new TableRow(getApplicationContext());
						m_TableRow1 = new TableRow(getApplicationContext());
						createImageView(strName1, strValue);
						m_TableLayout1.addView(m_TableRow);
						m_TableLayout1.addView(m_TableRow1);
	        		
	         if(!autolist.contains(strName1))	
	         {
	        	 // New names not in autolist build up as a "|"-separated list.
	        	 m_NewAddImgNames=m_NewAddImgNames+strName1+"|";
	         }
					}
	        		else
	        		{
					    m_alert.showToast(getString(R.string.toast_fieldexist));	
	        		}
			
		}
		else
		{
		      m_alert.showToast(getString(R.string.toast_fieldempty));	
		}
	}

		/**
		 * 66 is KEYCODE_ENTER and 4 is KEYCODE_BACK. Returning true for back keeps the default
		 * handling from closing the screen before the save/discard choice.
		 */
		public boolean onKeyUp(int nkeycode, KeyEvent event) {

			boolean bvalue=true;
			if(nkeycode == 66 && this.m_viewLov instanceof AutoCompleteTextView)
			{
				try
				{
					// focusSearch can return null when nothing lies below. The resulting exception
					// is caught and reported.
					View v = m_viewLov.focusSearch(View.FOCUS_DOWN);
					v.requestFocus();

				}
				catch(Exception e)
				{ e.printStackTrace();
					CaughtException(e);
				}

			}
			else if(nkeycode == 4)
			{
				if(nkeycode == 4)
				{
					showAlert("Message", getString(R.string.alert_emsg35),getString(R.string.common_save),getString(R.string.btn_discard) );


				}

			}
			else
			{
				bvalue=super.onKeyUp(nkeycode, event);
			}

			return bvalue;
		}

        public void exitAlert(String msg,String positive,String negative)
        {

            AlertDialog.Builder build=new AlertDialog.Builder(CustomerForm.this);
            build.setMessage(msg);
            build.setCancelable(true);

            build.setPositiveButton(positive, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    CustomerForm.this.finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

            build.setNegativeButton(negative, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            AlertDialog dialog=build.create();
            build.show();
        }

		/**
		 * The dialog cannot be cancelled by back or by an outside touch. Only the icon and the two
		 * buttons close it.
		 */
		public void showAlert(String Title,final String strMsg,final String strPositive,final String strNegative)
		{

			final Dialog dialog = new Dialog(m_applicationContext);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) m_applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.offline_login, null, false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(view);

			TextView txt_title = (TextView) dialog
					.findViewById(R.id.error_title);
			txt_title.setText(Title);
			txt_title.setTypeface(m_TypeaFace_Bold);

			ImageView imgicon = (ImageView) dialog.findViewById(R.id.icon);
			imgicon.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			TextView txt_msg = (TextView) dialog.findViewById(R.id.error_msg);

			txt_msg.setText(strMsg);
			txt_msg.setTypeface(m_TypeaFace_Light);
			txt_msg.setTextColor(m_applicationContext.getResources().getColor(
					R.color.red));
			RippleView btn_ok = (RippleView) dialog.findViewById(R.id.btn_ok);
			btn_ok.setTypeface(m_TypeaFace_Light);
			btn_ok.setText(strPositive);

			btn_ok.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
					if(strPositive.equalsIgnoreCase(getString(R.string.common_yes)))
					{

						if(m_bfromSave)
						{
							// The saved draft file goes first, and the service is notified only
							// while a network is available. A failed send is reported and the
							// screen still closes.
							deleteCompleteJob();

							if (NetWorkStatus.getNetWorkStatus()) {
								Messenger service_msgener = ServiceHandler.getHandler();
								Message msg = Message.obtain(
										null, 3);
								try {
									service_msgener.send(msg);
								} catch (Exception e) {
									e.printStackTrace();
									CaughtException(e);
								}
							}

						}
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


					}
					else if(strPositive.equalsIgnoreCase(getString(R.string.common_save)))
					{
						// EnterNextTab runs before saveDraft(true).
						EnterNextTab();
						saveDraft(true);

					}



				}
			});

			RippleView btn_Cancel = (RippleView) dialog.findViewById(R.id.btn_cancel);
			btn_Cancel.setTypeface(m_TypeaFace_Light);
			btn_Cancel.setText(strNegative);

			btn_Cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
					if (strNegative.equalsIgnoreCase(getString(R.string.common_no))) {
						// "No" deletes the draft only after a save and keeps the screen open.
						if (m_bfromSave)
							deleteCompleteJob();


					} else if (strNegative.equalsIgnoreCase(getString(R.string.btn_discard))) {
						try {
							// The unlock runs on its own thread and may outlive this screen. A
							// failure to start it is reported, and the discard still goes ahead.
							new UnlockJob().execute();
						}
						catch(Exception e)
						{
							CaughtException(e);
						}


						discardImages();
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


					} else if (strNegative.equalsIgnoreCase(getString(R.string.common_save))) {
						saveDraft(false);
					}

				}
			});
			dialog.show();
		}

		/**
		 * Removes Data.xml from KYC_Onboard/incomplete on external storage. A missing file is a
		 * no-op, and errors are reported, not thrown.
		 */
		private void deleteCompleteJob(){
			try
			{
				File baseDir = new File(Environment.getExternalStorageDirectory(),"KYC_Onboard/incomplete/");
				File incompleteFile = new File(baseDir,"Data.xml");
				if(incompleteFile.exists()) {
					incompleteFile.delete();
				}
			}catch(Exception e){
				CaughtException(e);
			}
		}

	byte[] data;

}
