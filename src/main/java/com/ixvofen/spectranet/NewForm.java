/*
 * Lists the signed-in user's pending onboarding jobs and sends each one on to the next step.
 * onCreate sends a case-22 request for all accounts. onTaskComplete branches on the case number of
 * the latest task. Case 22 replaces the user's stored jobs, and LoadJobs reads the INIT jobs back
 * into rows for NewFormAdapter. Case 24, sent by tapping a row, either reports a locked job or
 * opens ValidateNIN with the account details. Case 25, sent by tapping a parent account's IMSI,
 * lists its child accounts. Two text fields filter the list in place by order number or IMSI.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AsyncTaskManager;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.DBHandler;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.NetWorkStatus;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewForm extends Activity implements ITaskCompleteListener
{

	/**
	 * Local job store: case 22 writes to it and LoadJobs reads it back.
	 */
	DBHandler m_DBHandler;
	private ListView lv_newform;
	private Button btn_search;
	/**
	 * Both URLs come from AppSettings in onCreate; every request this screen sends is built on the
	 * onboarding URL.
	 */
	String m_strUrl="", m_strOnroardURL="", m_strUSER_ID="", m_strStartDate="";
	/**
	 * This same list object is handed to NewFormAdapter, so clearing it here or rewriting it in
	 * filter changes what the list view shows.
	 */
	ArrayList<NewFormRow> newFormRow;
	HashMap<String, HashMap<String, String>> hshFormmap=new HashMap<String, HashMap<String,String>>();
	/**
	 * Read from the "From" extra and passed unchanged to ValidateNIN.
	 */
	int m_nForm=0;
	NewFormAdapter adapter;
	/**
	 * The template key is passed through from the intent; the subscriber type is set when a row is
	 * tapped and forwarded when that row's case-24 reply arrives.
	 */
	String m_strTemplateKey="", m_strSubscriberType="";
	/**
	 * Holds the key/value pairs of a case-24 MESSAGE object, sent to ValidateNIN as the "hashmap"
	 * extra.
	 */
	private HashMap<String, String> m_hshMap;
	/**
	 * The most recently started task; onTaskComplete reads the case number from here rather than
	 * from its argument.
	 */
	KYCTask m_task;
	private AsyncTaskManager mAsyncTaskManager;
	Typeface m_TypeaFace_Bold;
	Typeface m_TypeaFace_Light;
	AlertClass m_alert;
	ArrayList<String> m_lstChildAccounts;
	/**
	 * Becomes true after the first successful case-22 load, so onResume only reloads from the
	 * database once data exists.
	 */
	boolean bJobs=false;
	AppSettings m_appSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_form);
		setTitle(Html.fromHtml("<font color='#ffffff'>New Form</font>"));
		getActionBar().setIcon(R.drawable.back);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		m_DBHandler=new DBHandler(this);
		mAsyncTaskManager = new AsyncTaskManager(NewForm.this, this);
		// Passes any object kept across a configuration change to the task manager before new
		// tasks are set up.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_TypeaFace_Light = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		m_TypeaFace_Bold = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf");
		m_alert=new AlertClass(this);
		m_appSettings=new AppSettings(this);
		
		// The launching intent must carry extras, or getExtras returns null and the next line
		// fails; "From" and "TemplateKey" are expected.
		Bundle b = getIntent().getExtras();
		m_nForm=b.getInt("From");
		m_strTemplateKey=b.getString("TemplateKey");
		m_lstChildAccounts=new ArrayList<String>();
		
		newFormRow=new ArrayList<NewForm.NewFormRow>();
		
		m_strUrl=m_appSettings.getAppSetting("SettingURL");
		m_strOnroardURL=m_appSettings.getAppSetting("OnboardURL");
		
		lv_newform = (ListView) findViewById(R.id.lv_newform);

		btn_search=(Button)findViewById(R.id.btn_search);
		btn_search.setTypeface(m_TypeaFace_Bold);
		btn_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
			}
		});
		
		// Each request array holds the case number, the endpoint URL and the request data, the
		// last two joined in the audit line. Here the data is a CLIENT_INIT request for the user's
		// accounts.
		if (NetWorkStatus.getNetWorkStatus())
		{
			String[] strArray = { "22", m_strOnroardURL + "/specGetAllAccounts.do?reqData=",
					"{'request_type':'CLIENT_INIT','crm_userid':'"+m_appSettings.getAppSetting("userName")+"'}" };
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "GetAllAccounts", "OnSubmit", "URL : "+strArray[1]+strArray[2]);
			setupTask(strArray);
			
		}
		else
			m_alert.showToast("Network Failure, Check Internet Connection");

		final EditText et_userId=(EditText)findViewById(R.id.et_userId);
		et_userId.setTypeface(m_TypeaFace_Light);
		// Text typed here filters in mode 0, which filter matches against each row's order number.
		et_userId.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String strInput=et_userId.getText().toString().toLowerCase(Locale.ENGLISH);
				// The adapter stays null until LoadJobs first runs, so typing before any load does
				// nothing.
				if(adapter!=null)
				{
					adapter.filter(strInput,0);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});

		final EditText et_IMSI_No=(EditText)findViewById(R.id.et_IMSI_No);
		et_IMSI_No.setTypeface(m_TypeaFace_Light);
		// The IMSI filter runs in afterTextChanged while the other field uses onTextChanged; each
		// fires once per edit.
		et_IMSI_No.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				String strIMSI_No=et_IMSI_No.getText().toString().toLowerCase(Locale.ENGLISH);
				if(adapter!=null)
				{
					adapter.filter(strIMSI_No,1);
				}
			}
		});
		
		TextView tv_username=(TextView)findViewById(R.id.tv_username);
		tv_username.setTypeface(m_TypeaFace_Bold);
		TextView tv_subscriber=(TextView)findViewById(R.id.tv_subscriber);
		tv_subscriber.setTypeface(m_TypeaFace_Bold);
		TextView tv_imsi=(TextView)findViewById(R.id.tv_imsi);
		tv_imsi.setTypeface(m_TypeaFace_Bold);
		TextView tv_instance=(TextView)findViewById(R.id.tv_instance);
		tv_instance.setTypeface(m_TypeaFace_Bold);
		TextView tv_action=(TextView)findViewById(R.id.tv_action);
		tv_action.setTypeface(m_TypeaFace_Bold);

	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Reloads from the local store, not the network, so returning from ValidateNIN shows the
		// current INIT jobs.
		if(bJobs)
		{
			LoadJobs();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			// Home and cancel both close the screen with the same slide-back animation as the back
			// key.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;

			case R.id.cancel:
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			
		}
		return false;
	}
	
	/**
	 * Resets the manager before handing it the new task, and replaces m_task, so only the latest
	 * request's case is seen on completion.
	 */
	public void setupTask(String[] strArr)
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(),strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
	//Handle the result of the background task. 
	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		if (task.isCancelled())
		{
			m_alert.showToast(getString(R.string.task_cancelled));
		}
		else
		{
			try
			{
				// Any result that is not a String leaves result null, which each case treats as
				// empty.
				Object object = task.get();
				String result = null;
				if (object instanceof String)
				{
					result = (String) object;
				}
				
				// Taken from m_task, so if a newer request was set up first, its case number is
				// the one used.
				int nCase=m_task.m_nCase;
				if(nCase==22)
				{
					// The user's stored jobs are deleted before the response is checked, so an
					// empty or failing response leaves no rows until the next successful load.
					m_DBHandler.deleteExistProcessJobs(m_appSettings.getAppSetting("userName"));
					
					
					if (result != null&&!result.equalsIgnoreCase(""))
					{
						// The response is nested three levels deep: objCRSResponse, then data,
						// then result or status. Each level is read as a string and parsed again.
						JSONObject jsoparentnObj=new JSONObject(result.toString());
						String strParentJson=jsoparentnObj.getString("objCRSResponse");
						JSONObject jsonObj=new JSONObject(strParentJson.toString());
						String strdataJson=jsonObj.getString("data");
						JSONObject jsonDataObj=new JSONObject(strdataJson.toString());
						
						if (jsonDataObj.has("result"))
						{
							// Every element must carry all the keys read below; a missing key
							// throws, and the catch shows the server error, but rows saved before
							// it stay saved.
							JSONArray JDataArr=jsonDataObj.getJSONArray("result");
							
							m_hshMap = new HashMap<String, String>();
							if(!newFormRow.isEmpty())
								newFormRow.clear();
							
							for(int i=0;i<JDataArr.length();i++)
							{
								JSONObject JsonMain=JDataArr.getJSONObject(i);
								
								System.out.println("JsonMain"+JsonMain.toString());
								
								
								// The job is stored with status "0" and stage "INIT", the stage
								// LoadJobs filters on. MESSAGE_ID is passed twice.
								m_DBHandler.SaveAllJobs(JsonMain.getString("account_id"),JsonMain.getString("INSTANCE_ID"),
										JsonMain.getString("IMSI_NUMBER"),JsonMain.getString("crm_userid"),"0",
										JsonMain.getString("MESSAGE_ID"),JsonMain.getString("SUBSCRIBER_TYPE"),
										"INIT",JsonMain.getString("parent_account_id"),JsonMain.getString("START_DATE"),JsonMain.getString("MESSAGE_ID"),
										JsonMain.getString("order_number"),JsonMain.getString("is_parent_account"));	
							}
							bJobs=true;
							LoadJobs();
							
						} else if (jsonDataObj.has("status"))
						{
							JSONObject jsonObj1=jsonDataObj.getJSONObject("status");
							if(jsonObj1.has("status"))
							{
								m_alert.AppAlert("Error", jsonObj1.getString("status"), "1");
							}
						}
					}
					else
					{
						// Shows the raw result as the message; for an empty or non-String result
						// this is empty or null.
						m_alert.AppAlert("Error", result, "1");
					}
				}
				else if(nCase==24)
				{
					if (result != null&&!result.equalsIgnoreCase(""))
					{
						JSONObject jsoparentnObj=new JSONObject(result.toString());
						String strParentJson=jsoparentnObj.getString("objCRSResponse");
						JSONObject jsonObj=new JSONObject(strParentJson.toString());
						
						// Case 24 nests data and result as objects, read with getJSONObject rather
						// than parsed from strings.
						if (jsonObj.has("data"))
						{
							JSONObject jsonDataObj=jsonObj.getJSONObject("data");

							if (jsonDataObj.has("result"))
							{
								JSONObject JDataResult=jsonDataObj.getJSONObject("result");
								if(JDataResult.has("MESSAGE"))
								{
									String strMessage=JDataResult.getString("MESSAGE");
									
									// MESSAGE is read as a string first; if it names
									// JOB_ALREADY_SUBMITTED, only the lock dialog is shown.
									// Otherwise MESSAGE must be an object, or getJSONObject throws
									// into the catch.
									if(strMessage.contains("JOB_ALREADY_SUBMITTED"))
									{
										showAlert("Locked!", "Job Already Locked", "Ok", "");
									}
									else
									{
										JSONObject JDataMsg=JDataResult.getJSONObject("MESSAGE");
										
										m_hshMap = new HashMap<String, String>();
										// Copies every MESSAGE key with its value as a string, so
										// INSTANCE_ID below comes from this map.
										Iterator<?> itr = JDataMsg.keys();
										while (itr.hasNext())
										{
										    String key = (String) itr.next();
										    String value=JDataMsg.getString(key);
										    m_hshMap.put(key, value);
										}
										
										// START_DATE is filled from CREATED_AT, and
										// SUBSCRIBER_TYPE from the row tapped before the request.
										Intent i=new Intent(NewForm.this,ValidateNIN.class);
										i.putExtra("From", m_nForm);
										i.putExtra("TemplateKey", m_strTemplateKey);
										i.putExtra("hashmap", m_hshMap);
										i.putExtra("STAGE", "INIT");
										i.putExtra("USER_ID", JDataResult.getString("crm_userid"));
										i.putExtra("MESSAGE_ID", JDataResult.getString("MESSAGE_ID"));
										i.putExtra("START_DATE", JDataResult.getString("CREATED_AT"));
										i.putExtra("INSTANCE_ID",m_hshMap.get("INSTANCE_ID"));
										i.putExtra("SUBSCRIBER_TYPE",m_strSubscriberType);
										startActivity(i);
										overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
									}
								}
							}
						}
					}
				}
				else if(nCase==25)
				{
					if (result != null&&!result.equalsIgnoreCase(""))
					{
						// The previous parent's children are cleared first, so each reply shows
						// only its own accounts.
						if (m_lstChildAccounts != null)
						{
							m_lstChildAccounts.clear();
						}
						
						JSONObject jsoparentnObj=new JSONObject(result.toString());
						String strParentJson=jsoparentnObj.getString("objCRSResponse");
						JSONObject jsonObj=new JSONObject(strParentJson.toString());
						String strdataJson=jsonObj.getString("data");
						JSONObject jsonDataObj=new JSONObject(strdataJson.toString());
						
						if (jsonDataObj.has("result"))
						{
							String strDataResult=jsonDataObj.getString("result");
							// Here result arrives as a string and is parsed into an array; each
							// element must have CHILD_ACCOUNT_ID.
							JSONArray JDataResult=new JSONArray(strDataResult);
							
							for(int i=0;i<JDataResult.length();i++)
							{
								JSONObject JsonMain=JDataResult.getJSONObject(i);
								String strDataMsg=JsonMain.getString("CHILD_ACCOUNT_ID");
								m_lstChildAccounts.add(strDataMsg);
							}
							
							// An empty array and a missing result key both end in the "No Child
							// Accounts" dialog.
							if(m_lstChildAccounts.size()>0)
								ShowChildAccounts(m_lstChildAccounts);
							else
								noChildsAccounts();
						}
						else
						{
							noChildsAccounts();
						}
					}
				}
				else
				{
					// A case number other than 22, 24 or 25 is reported as a generic server error.
					m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");
				}
			}
			catch (Exception e)
			{
				// Any parsing failure or exception from the task lands here with the same generic
				// error.
				e.printStackTrace();
				m_alert.AppAlert("Error", getString(R.string.txt_error_server), "1");
			}
		}
	}
	
	/**
	 * Strips every backslash and removes the quotes around nested objects. Example:
	 * "x":"{\"b\":1}" becomes "x":"{"b":1}", then "x":{"b":1}", then "x":{"b":1}. Backslashes
	 * inside ordinary string values are removed as well.
	 */
	public String convertStandardJSONString(String data_json)
	{
		String dataJson = data_json; 
		dataJson = dataJson.replace("\\", "");
	    dataJson = dataJson.replace("\"{", "{");
	    dataJson = dataJson.replace("}\",", "},");
	    dataJson = dataJson.replace("}\"", "}");
		return dataJson;
	}
	
	public void LoadJobs()
	{
		if(newFormRow!=null)
		{
			newFormRow.clear();
		}
		
		// Column indices line up with SaveAllJobs' argument positions. For example, index 11 is
		// the order number and index 12 the parent flag; index 10 pairs with the second MESSAGE_ID
		// argument and becomes the row's reason.
		Cursor cursor=m_DBHandler.getAllJobs(m_appSettings.getAppSetting("userName"), "INIT");
		if(cursor!=null)
		{
			// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
			// and the toast below fires.
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				NewFormRow row=new NewFormRow();
				row.setUserID(cursor.getString(3));
				row.setIMSI_NO(cursor.getString(2));
				row.setINSTANCE_NO(cursor.getString(1));
				row.setACCOUNT_ID(cursor.getString(0));
				row.setMESSAGE_ID(cursor.getString(5));
				row.setSubscriberType(cursor.getString(6));
				row.setParentId(cursor.getString(8));
				row.setReason(cursor.getString(10));
				row.setOrderNumber(cursor.getString(11));
				row.setIs_parent_account(cursor.getString(12));
				
				newFormRow.add(row);
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		// The adapter is replaced on every load, so the list view is never left holding a changed
		// list without notice.
		adapter = new NewFormAdapter(NewForm.this, newFormRow);
		lv_newform.setAdapter(adapter);	
		if(newFormRow.size()==0)
		{
			m_alert.showToast("No Jobs Available");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key gets the same slide-back exit as the home and cancel items.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds a single-button dialog from the offline_login layout. It cannot be cancelled by back
	 * or by an outside touch, so only OK or the icon closes it. The cancel button is hidden.
	 */
	public void showAlert(String Title, String strMsg, String strPositive,String strNegative)
	{
		final Dialog dialog = new Dialog(NewForm.this);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.offline_login, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);

		TextView text = (TextView) dialog.findViewById(R.id.error_title);
		text.setText(Title);
		text.setTypeface(m_TypeaFace_Light);
	
		ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
		icon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		TextView text_msg = (TextView) dialog.findViewById(R.id.error_msg);
		text_msg.setText(strMsg);
		text_msg.setTypeface(m_TypeaFace_Light);
		text_msg.setTextColor(getResources().getColor(R.color.red));
		RippleView okButton = (RippleView) dialog.findViewById(R.id.btn_ok);
		okButton.setTypeface(m_TypeaFace_Light);
		okButton.setText(strPositive);
		
		okButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		RippleView cancelButton = (RippleView) dialog.findViewById(R.id.btn_cancel);
		cancelButton.setVisibility(View.GONE);
		dialog.show();
	}
	

	/**
	 * The local adapter shadows the field, so the job list's adapter is left as it is. The child
	 * account ids are shown as plain text rows.
	 */
	public void ShowChildAccounts(ArrayList<String> lstChildAccounts)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewForm.this);
		View convertView = getLayoutInflater().inflate(R.layout.custom, null);
		alertDialog.setView(convertView);
		alertDialog.setTitle("Child Accounts");
		ListView lv = (ListView) convertView.findViewById(R.id.listView1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewForm.this,android.R.layout.simple_list_item_1, lstChildAccounts);
		lv.setAdapter(adapter);
		alertDialog.show();
	}
	
	/**
	 * Uses the same layout as showAlert, but the icon is hidden and the window background is
	 * transparent, which leaves OK as the only way to close it.
	 */
	public void noChildsAccounts()
	{
		final Dialog dialog=new Dialog(NewForm.this);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.offline_login, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transperant)));
		TextView text = (TextView) dialog.findViewById(R.id.error_title);
		text.setText("Child Accounts");
		text.setTypeface(m_TypeaFace_Light);
		
		ImageView icon=(ImageView)dialog.findViewById(R.id.icon);
		icon.setVisibility(View.GONE);
		
		TextView tv_Msg=(TextView)dialog.findViewById(R.id.error_msg);
	
		tv_Msg.setText("No Child Accounts Available");
		tv_Msg.setTypeface(m_TypeaFace_Light);
		
		RippleView tv_Yes=(RippleView)dialog.findViewById(R.id.btn_ok);
		tv_Yes.setTypeface(m_TypeaFace_Light);
		tv_Yes.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();			
		    }
		});
		
		RippleView tv_No=(RippleView)dialog.findViewById(R.id.btn_cancel);
		tv_No.setVisibility(View.GONE);
				
	    dialog.show();	
	}
	
	/**
	 * Value holder for one job, filled by LoadJobs from a database row.
	 */
	public class NewFormRow
	{
		String UserID;
		String IMSI_NO;
		String INSTANCE_NO;
		String Action, ACCOUNT_ID, MESSAGE_ID, Start_Date, SubscriberType,ParentId,Reason, OrderNumber, is_parent_account;
		
		public String getReason()
		{
			return Reason;
		}

		public void setReason(String reason)
		{
			Reason = reason;
		}

		public String getParentId()
		{
			return ParentId;
		}

		public void setParentId(String parentId)
		{
			ParentId = parentId;
		}

		public String getSubscriberType()
		{
			return SubscriberType;
		}

		public void setSubscriberType(String subscriberType)
		{
			SubscriberType = subscriberType;
		}

		public String getStart_Date()
		{
			return Start_Date;
		}

		public void setStart_Date(String start_Date)
		{
			Start_Date = start_Date;
		}

		public String getMESSAGE_ID()
		{
			return MESSAGE_ID;
		}

		public void setMESSAGE_ID(String mESSAGE_ID)
		{
			MESSAGE_ID = mESSAGE_ID;
		}

		public String getACCOUNT_ID()
		{
			return ACCOUNT_ID;
		}

		public void setACCOUNT_ID(String aCCOUNT_ID)
		{
			ACCOUNT_ID = aCCOUNT_ID;
		}

		public String getINSTANCE_NO()
		{
			return INSTANCE_NO;
		}

		public void setINSTANCE_NO(String iNSTANCE_NO)
		{
			INSTANCE_NO = iNSTANCE_NO;
		}

		public String getUserID()
		{
			return UserID;
		}
		public void setUserID(String userID)
		{
			UserID = userID;
		}
		public String getIMSI_NO()
		{
			return IMSI_NO;
		}
		public void setIMSI_NO(String iMSI_NO)
		{
			IMSI_NO = iMSI_NO;
		}
		public String getAction()
		{
			return Action;
		}
		public void setAction(String action)
		{
			Action = action;
		}

		public String getOrderNumber() 
		{
			return OrderNumber;
		}

		public void setOrderNumber(String orderNumber)
		{
			OrderNumber = orderNumber;
		}

		public String getIs_parent_account()
		{
			return is_parent_account;
		}

		public void setIs_parent_account(String is_parent_account)
		{
			this.is_parent_account = is_parent_account;
		}
		
	}
	
	/**
	 * newFormRow and worldpopulationlist are the list passed in, while arraylist is a copy taken
	 * at construction. filter always rebuilds from that copy, so jobs removed by one search come
	 * back on the next.
	 */
	public class NewFormAdapter extends BaseAdapter
	{
		Context activity;
		ArrayList<NewFormRow> newFormRow;
		/**
		 * Shared by all rows, so getView and each click listener reload it from their own position
		 * before use.
		 */
		NewFormRow row=null;
		private ArrayList<NewFormRow> arraylist;
		private ArrayList<NewFormRow> worldpopulationlist = null;
		HashMap<String, String> hshMap;
		
		public NewFormAdapter(Context activity,ArrayList<NewFormRow> newFormRow)
		{
			this.activity = activity;
			this.newFormRow = newFormRow;
			this.worldpopulationlist = newFormRow;
			this.arraylist = new ArrayList<NewFormRow>();
			this.arraylist.addAll(worldpopulationlist);
		}
		
		@Override
		public int getCount()
		{
			return newFormRow.size();
		}

		@Override
		public Object getItem(int position)
		{
			return newFormRow.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2)
		{
			// A new view is inflated on every call, and its listeners are bound to that position.
			LayoutInflater inflator = getLayoutInflater();
			View vi = inflator.inflate(R.layout.custom_newform, null, true);

			TextView tv_userID = (TextView) vi.findViewById(R.id.tv_userID);
			tv_userID.setTypeface(m_TypeaFace_Light);
			TextView tv_subscriber = (TextView) vi.findViewById(R.id.tv_subscriber);
			tv_subscriber.setTypeface(m_TypeaFace_Light);
			TextView tv_IMSI_No = (TextView) vi.findViewById(R.id.tv_IMSI_No);
			tv_IMSI_No.setTypeface(m_TypeaFace_Light);
			TextView tv_Action = (TextView) vi.findViewById(R.id.tv_Action);
			tv_Action.setTypeface(m_TypeaFace_Light);
			TextView tv_InstanceNo = (TextView) vi.findViewById(R.id.tv_InstanceNo);
			tv_InstanceNo.setTypeface(m_TypeaFace_Light);
			
			row = newFormRow.get(position);

			String strUserId = row.getUserID();
			tv_userID.setText(strUserId);
			
			String strIMSI_No = row.getIMSI_NO();
			tv_IMSI_No.setText(strIMSI_No);
			
			tv_subscriber.setVisibility(View.VISIBLE);
			tv_subscriber.setText(row.getOrderNumber());
			
			tv_Action.setText("Proceed");
			tv_Action.setTextColor(getResources().getColor(R.color.pink));
			
			tv_InstanceNo.setText(row.getINSTANCE_NO());
			
			// Parent accounts get an underlined IMSI that opens their child accounts
			if(row.getIs_parent_account().toLowerCase(Locale.ENGLISH).equalsIgnoreCase("true"))
			{
				tv_IMSI_No.setPaintFlags(tv_IMSI_No.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				tv_IMSI_No.setTextColor(getResources().getColor(R.color.pink));
				
				tv_IMSI_No.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						row = newFormRow.get(position);
						
						if (NetWorkStatus.getNetWorkStatus())
						{
							// Case 25 sends the tapped row's account id as the parent id.
							String[] strArray = { "25", m_strOnroardURL+"/specGetChildAccount.do?reqData=",
												"{'parent_account_id':'"+row.getACCOUNT_ID()+"'}" };
							AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "specGetChildAccount", "GetChildData", "URL : "+strArray[1]+strArray[2]);
							setupTask(strArray);
						}
						else
							m_alert.showToast("Network Failure, Check Internet Connection");
					}
				});
			}
			
			
			vi.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					row = newFormRow.get(position);
					
					String strAccountID = row.getACCOUNT_ID();
					String strMessageID = row.getMESSAGE_ID();
					// Stored in the activity before the request, so the case-24 handler can
					// forward it to ValidateNIN.
					m_strSubscriberType = row.getSubscriberType();
					
					// With no network, a row tap does nothing.
					if (NetWorkStatus.getNetWorkStatus())
					{
						String[] strArray = { "24", m_strOnroardURL+"/specGetAccount.do?reqData=",
							"{'U_ID':'"+m_appSettings.getAppSetting("UserId")+"','message_id':'"+strMessageID+"','account_id':'"+strAccountID+"'}" };
						AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "NewForm", "specGetAccount", "URL : "+strArray[1]+strArray[2]);
						setupTask(strArray);
					}
				}
			});
			

			// Alternates backgrounds by position, so rows 1 and 3 get list_selector_hi and rows 0
			// and 2 get list_selector.
			if(position % 2 == 1)
				vi.setBackgroundResource(R.drawable.list_selector_hi);
			else
				vi.setBackgroundResource(R.drawable.list_selector);
			
			return vi;
		}
		
		/**
		 * Mode 0 matches order numbers, any other mode matches IMSI, both by substring. Example:
		 * with order numbers "ab12" and "cd34", the text "12" keeps only the first; empty text
		 * restores every row.
		 */
		public void filter(String charText,int nCase) 
		{
			charText = charText.toLowerCase(Locale.getDefault());
			// This clears the activity's newFormRow too, since it is the same object; arraylist is
			// not touched.
			worldpopulationlist.clear();
			if (charText.length() == 0)
			{
				worldpopulationlist.addAll(arraylist);
			} 
			else
			{
				for (NewFormRow wp : arraylist)
				{
					if(nCase==0)
					{
						if (wp.getOrderNumber().toLowerCase(Locale.ENGLISH).contains(charText))
						{
							worldpopulationlist.add(wp);
						}
					}
					else
					{
						if (wp.getIMSI_NO().toLowerCase(Locale.ENGLISH).contains(charText))
						{
							worldpopulationlist.add(wp);
						}
					}
					
				}
			}
			// Redraws the list from the rebuilt contents.
			notifyDataSetChanged();
		}
		
	}
	
}
