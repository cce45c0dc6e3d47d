package com.ixvofen.spectranet;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.ixvofen.spectranet.shared.KYCTask;
import com.ixvofen.spectranet.shared.RippleView;
import com.ixvofen.spectranet.shared.TaskBase;
import com.pelnenor.samples.licensing.LicensingManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Customer form screen. It handles server task results, dropdown lookups, OTP steps and licensing
 * callbacks, and also serves as an uncaught exception handler.
 */
public class CustomerForm extends Activity implements
		ITaskCompleteListener, Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback
{
    AppSettings m_appSettings;
	AlertClass m_alert;
	LinearLayout m_ScrollView;
	String m_strSelectedAutoField;
	String m_strSelectedRASId;
	String m_strSelectedCASId;
	String m_strIsParentAccount;
	
	AutoCompleteTextView m_SelectedAutoText;
	
	List<String> m_LstNationalIds;
	List<String> m_LstNationalities;
	
	List<String> m_LstRASIds;
	List<String> m_LstRAS;
	
	List<String> m_LstRALIds;
	List<String> m_LstRAL;
	
	List<String> m_LstSOIds;
	List<String> m_LstSO;
	
	List<String> m_LstCASIds;
	List<String> m_LstCAS;
	
	List<String> m_LstCALIds;
	List<String> m_LstCAL;
	
	List<String> m_LstRACIds;
	List<String> m_LstRAC;
	
	List<String> m_LstCACIds;
	List<String> m_LstCAC;
	
	List<String> m_LstPICIds;
	List<String> m_LstPIC;
	
	InputMethodManager inputManager;
	
	Context m_applicationContext;
	Typeface m_TypeaFace_Light;
	
	EditText mEtGsmNumber;
	RippleView tv_Validate_Otp;
	EditText et_Otp;
	Dialog otpDialog = null;
	String m_strGSMNumber;
	KYCTask m_task;
	TextView mTvOtp_msg;
	HashMap<String, String> m_hshValues;
	
	/**
	 * These component names are passed as one list to LicensingManager.obtain when the reject
	 * lookups finish. The outcome comes back through the LicensingStateCallback methods.
	 */
	private static final String[] LICENSES =
	{
			"Biometrics.FingerExtraction",
			"Devices.FingerScanners",
			"Biometrics.FingerQualityAssessmentBase",
			"Images.WSQ"
	};
	
	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		// A cancelled task only shows a toast; no case branch runs.
		if(task.isCancelled())
		{
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		}
		else 
		{
			try
			{
				// A non-String result leaves strResult null, and each case then takes its
				// empty-result path.
				Object obj = task.get();
				String strResult = null;
				if(obj instanceof String)
				{
					strResult = (String) obj;
				}
				boolean bStatus = false;
				JSONObject jObject;
				String strStatus;
				JSONObject jSon;
				// The case comes from m_task, not from the task passed in, so m_task must be the
				// task that just finished or the result is handled under the wrong case.
				int nCase = m_task.m_nCase;
				
			
				// Every result, including failures and empty ones, goes to the audit log under the
				// current user name before any case handling.
				AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm", "OnTask", "Result : "+strResult);
				
				if(nCase == 22)
				{
					if(strResult != null && !strResult.equalsIgnoreCase(""))
					{
						jObject = new JSONObject(strResult);
						if(jObject.has("objCRSResponse"))
						{
							JSONObject objCRSResJson = jObject.getJSONObject("objCRSResponse");
							if(objCRSResJson.has("data"))
							{
								JSONArray dataJson = objCRSResJson.getJSONArray("data");
								if(dataJson != null && dataJson.length() > 0)
		               			{
									jSon = dataJson.getJSONObject(0);
									
									if(jSon.has("result"))
									{
										dataJson = jSon.getJSONArray("result");
										if(dataJson != null && dataJson.length() > 0)
						       			{
											for (int i = 0; i < dataJson.length(); i++) 
											{
												JSONObject jj = dataJson.getJSONObject(i);
												// Rows are appended and the lists are never cleared
												// here, so a repeated lookup for the same field adds
												// duplicate entries. Each ID list stays
												// index-aligned with its label list.
												if(m_strSelectedAutoField.equalsIgnoreCase("nationality"))
												{
													m_LstNationalIds.add(jj.getString("DD_CODE"));
													m_LstNationalities.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("passport_issuing_country"))
												{
													m_LstPICIds.add(jj.getString("DD_CODE"));
													m_LstPIC.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_state"))
												{
													m_LstRASIds.add(jj.getString("DD_CODE"));
													m_LstRAS.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_lga"))
												{
													m_LstRALIds.add(jj.getString("DD_CODE"));
													m_LstRAL.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("state_of_origin"))
												{
													m_LstSOIds.add(jj.getString("DD_CODE"));
													m_LstSO.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_state"))
												{
													m_LstCASIds.add(jj.getString("DD_CODE"));
													m_LstCAS.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_lga"))
												{
													m_LstCALIds.add(jj.getString("DD_CODE"));
													m_LstCAL.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_city"))
												{
													m_LstRACIds.add(jj.getString("DD_CODE"));
													m_LstRAC.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_city"))
												{
													m_LstCACIds.add(jj.getString("DD_CODE"));
													m_LstCAC.add(jj.getString("DD_VALUE"));
												}
											}
											
											if(m_strSelectedAutoField.equalsIgnoreCase("nationality"))
											{
												 if(m_LstNationalities.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												(CustomerForm.this, R.layout.list_item, 
						                  																m_LstNationalities);
						                   		  	m_SelectedAutoText.setAdapter(arrLov);
						                   		  	
						                   		  	String strTemp = m_hshValues.get("nationality");
						                   		  	
						                   		 	if(strTemp == null || strTemp.equalsIgnoreCase("null") || strTemp.equalsIgnoreCase(""))
						                   		 	{
						                   		  		setValueEnabled("nationality", "NIGERIA");
						                   		 	}
						                   		  	
						                   		 	// Once the nationality list loads, that field is
						                   		 	// disabled so the user cannot change it.
						                   		 	View vw = m_ScrollView.findViewWithTag("nationality");
						             				 
						             				if(vw != null)
						             				{
						             					if(vw instanceof AutoCompleteTextView)
						 			   	             	{
						             						((AutoCompleteTextView)vw).setText(strTemp);
						             						vw.setEnabled(false);
						             					}
						             				}
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("passport_issuing_country"))
											{
												 if(m_LstPIC.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												(CustomerForm.this, R.layout.list_item, 
						                  																m_LstPIC);
						                   		  	m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_state"))
											{
												 if(m_LstRAS.size()>0)
						                   		 {
												     ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  															m_LstRAS);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}

											else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_lga"))
											{
												 if(m_LstRAL.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  																m_LstRAL);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("state_of_origin"))
											{
												 if(m_LstSO.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  																m_LstSO);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_state"))
											{
												 if(m_LstCAS.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  																m_LstCAS);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_lga"))
											{
												 if(m_LstCAL.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  																m_LstCAL);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_city"))
											{
												 if(m_LstRAC.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  																m_LstRAC);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_city"))
											{
												 if(m_LstCAC.size()>0)
						                   		 {
						                  			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
						                  												 (CustomerForm.this, R.layout.list_item, 
						                  																m_LstCAC);
						                   		  	 m_SelectedAutoText.setAdapter(arrLov);
						                   		 }
											}
											// The dropdown opens and the keyboard closes only when
											// the result array is non-empty. An unknown field name
											// still opens the dropdown with the adapter it already
											// had.
											m_SelectedAutoText.showDropDown();
											inputManager.hideSoftInputFromWindow(m_SelectedAutoText.getWindowToken(), 0);
						       			}
									}
									else
									{
										// When the first data row has no "result", its "status"
										// text is shown. If "status" is also missing, getString
										// throws into CaughtException.
										m_alert.AppAlert("Error", jSon.getString("status"), "1");
									}
		               			}
							}
						}
					}
					else
					{
						// An empty or null result shows that raw value as the message.
						m_alert.AppAlert("Error", strResult, "1");
					}
				}
				else if(nCase == 24)
				{
					// Chained lookups for the reject flow; each path ends by obtaining the fingerprint licenses
					if(strResult != null && !strResult.equalsIgnoreCase(""))
					{
						jObject = new JSONObject(strResult);
						if(jObject.has("objCRSResponse"))
						{
							JSONObject objCRSResJson = jObject.getJSONObject("objCRSResponse");
							if(objCRSResJson.has("data"))
							{
								JSONArray dataJson = objCRSResJson.getJSONArray("data");
								if(dataJson != null && dataJson.length() > 0)
		               			{
									jSon = dataJson.getJSONObject(0);
									
									if(jSon.has("result"))
									{
										dataJson = jSon.getJSONArray("result");
										if(dataJson != null && dataJson.length() > 0)
						       			{
											for (int i = 0; i < dataJson.length(); i++) 
											{
												JSONObject jj = dataJson.getJSONObject(i);
												if(m_strSelectedAutoField.equalsIgnoreCase("nationality"))
												{
													m_LstNationalIds.add(jj.getString("DD_CODE"));
													m_LstNationalities.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_state"))
												{
													// The code whose label matches the field's current
													// text, ignoring case, is kept for later use. If
													// several labels match, the last one wins.
													if(jj.getString("DD_VALUE").equalsIgnoreCase(getValue("residential_address_state")))
 													{
														m_strSelectedRASId = jj.getString("DD_CODE");
 													}
													m_LstRASIds.add(jj.getString("DD_CODE"));
													m_LstRAS.add(jj.getString("DD_VALUE"));
												}
												else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_state"))
												{
													if(jj.getString("DD_VALUE").equalsIgnoreCase(getValue("company_address_state")))
 													{
														m_strSelectedCASId = jj.getString("DD_CODE");
 													}
													m_LstCASIds.add(jj.getString("DD_CODE"));
													m_LstCAS.add(jj.getString("DD_VALUE"));
												}
											}
											
											if(m_strSelectedAutoField.equalsIgnoreCase("nationality"))
											{
												 if(m_LstNationalities.size()>0)
							               		 {
							              			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>
							              												(CustomerForm.this, R.layout.list_item, 
							              																m_LstNationalities);
							
							              			// The target view is looked up by tag again because
							              			// the chained lookups do not come from a user tap. A
							              			// view with that tag that is not an
							              			// AutoCompleteTextView throws ClassCastException
							              			// into CaughtException.
							              			m_SelectedAutoText = (AutoCompleteTextView) m_ScrollView.findViewWithTag("nationality");
							              			
							              			if(m_SelectedAutoText != null)
							              			{
							              				m_SelectedAutoText.setAdapter(arrLov);
							              			}
							              			 
							               		 }
												 
												// The chain moves on to the residential state lookup
												// whether or not any nationalities were loaded.
												CallAutoValuesForReject("residential_address_state");
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("residential_address_state"))
											{
												 if(m_LstRAS.size()>0)
							               		 {
													     ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>(CustomerForm.this, R.layout.list_item, m_LstRAS);
							                  			 m_SelectedAutoText = (AutoCompleteTextView)  m_ScrollView.findViewWithTag("residential_address_state");
							                  			 
							                  			 if(m_SelectedAutoText != null)
							              				 {
								                  			 m_SelectedAutoText.setAdapter(arrLov);
							              				 }
							              				 
							               		 }
												 m_strIsParentAccount = getValue("is_parent_account");
											    // Only the text "true", in any case, adds the
											    // company state lookup. Any other value, or null,
											    // goes straight to licensing.
											    if(m_strIsParentAccount != null && m_strIsParentAccount.equalsIgnoreCase("true"))
											    {
												    CallAutoValuesForReject("company_address_state");
    											}
											    else
											    {
											    	LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
											    }
											}
											else if(m_strSelectedAutoField.equalsIgnoreCase("company_address_state"))
											{
												 if(m_LstCAS.size()>0)
							               		 {
							              			ArrayAdapter  <String>arrLov =  new ArrayAdapter <String>(CustomerForm.this, R.layout.list_item, m_LstCAS);
							              			
							              			m_SelectedAutoText = (AutoCompleteTextView) m_ScrollView.findViewWithTag("company_address_state");
							              			
							              			if(m_SelectedAutoText != null)
							              			{
							              				m_SelectedAutoText.setAdapter(arrLov);
							              			}
							               		 }
												 
												 LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
											}
											
						       			}
										else
										{
											// This and every later fallback branch obtain the
											// licenses, so a failed or empty lookup still ends the
											// chain. A field other than these three with a
											// non-empty result neither moves the chain on nor
											// obtains them.
											LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
										}
									}
									else
									{
										LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
									}
		               			}
								else
								{
									LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
								}
							}
							else
							{
								LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
							}
						}
						else
						{
							LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
						}
					}
					else
					{
						LicensingManager.getInstance().obtain(CustomerForm.this, CustomerForm.this, Arrays.asList(LICENSES));
					}
				}
				else if(nCase == 26)
				{
					if(strResult != null && !strResult.equalsIgnoreCase(""))
					{
						jObject = new JSONObject(strResult);
						// A response without errorDesc shows nothing, and the user gets no
						// feedback.
						if(jObject.has("errorDesc"))
						{
							strStatus = jObject.getString("errorDesc");
							if(strStatus != null && strStatus.toLowerCase(Locale.ENGLISH).equalsIgnoreCase("success"))
							{
								bStatus = true;
							}
							
							if(bStatus)
							{
								OTPAlert();
								if(et_Otp != null)
								{
									et_Otp.setText("");
									et_Otp.setVisibility(View.VISIBLE);
								}
								if(mEtGsmNumber != null)
								{
									mEtGsmNumber.setVisibility(View.GONE);
								}
								// tv_Validate_Otp and mTvOtp_msg are not null-checked like the
								// fields above, so OTPAlert must leave them set.
								tv_Validate_Otp.setText(getString(R.string.txt_validate_OTP));
								tv_Validate_Otp.setEnabled(true);
								tv_Validate_Otp.setBackgroundResource(R.drawable.highlight_btn);
								String strNum ;
		            			// An 11-digit number keeps its last four digits behind six X's,
		            			// for example 08012345678 becomes XXXXXX5678. Otherwise
		            			// m_strGSMNumber is masked with seven X's, and a value shorter
		            			// than four characters throws into CaughtException.
		            			if(strOTPMobileNo != null && strOTPMobileNo.length() == 11)
		            			{
		            				strNum = "XXXXXX"+ strOTPMobileNo.substring(strOTPMobileNo.length() - 4);
		            			}
		            			else
		            			{
		            				strNum = "XXXXXXX"+ m_strGSMNumber.substring(m_strGSMNumber.length() - 4);
		            			}
		            			
								mTvOtp_msg.setText("OTP has been successfully sent to " + strNum);
								mTvOtp_msg.setVisibility(View.VISIBLE);
							}
							else
							{
								m_alert.AppAlert("Error", strStatus, "1");
							}
						}
					}
					else
					{
						m_alert.AppAlert("Error", strResult, "1");
					}
				}
				else if(nCase == 27)
				{
					// The OTP field is cleared before the response is checked, so a failed
					// validation also needs the code typed again.
					if(et_Otp != null)
					{
						et_Otp.setText("");
					}
					if(strResult != null && !strResult.equalsIgnoreCase(""))
					{
						jObject = new JSONObject(strResult);
						if(jObject.has("errorDesc"))
						{
							strStatus = jObject.getString("errorDesc");
							if(strStatus != null && strStatus.toLowerCase(Locale.ENGLISH).equalsIgnoreCase("success"))
							{
								bStatus = true;
							}
							
							if(bStatus)
							{
								if(otpDialog != null)
		            			{
		            				otpDialog.dismiss();
		            			}
								
								m_alert.showToast("OTP Validation Completed Successfully");
								// Saving only follows a successful OTP check here; case 28 saves
								// directly when the bypass is on.
								saveDataToDB(false);
							}
							else
							{
								m_alert.AppAlert("Error", strStatus, "1");
							}
						}
					}
					else
					{
						m_alert.AppAlert("Error", strResult, "1");
					}
				}
				else if(nCase == 28)
				{
					if(strResult != null && !strResult.equalsIgnoreCase(""))
					{
						jObject = new JSONObject(strResult);
						// A response without Status also ends silently.
						if(jObject.has("Status"))
						{
							strStatus = jObject.getString("Status");
							// getJSONObject throws when "Data" is absent, so such a response goes
							// to CaughtException instead of an alert, even when Status is not
							// success.
							JSONObject dataJson = jObject.getJSONObject("Data");
							
							if(strStatus != null && strStatus.toLowerCase(Locale.ENGLISH).equalsIgnoreCase("success"))
							{
								bStatus = true;
							}
							
							if(bStatus)
							{
								if(dataJson != null)
								{	
									if(dataJson.has("OTPByPass"))
									{
										// The setting is stored as the text of optInt, for example
										// 1 becomes "1". Without the key, the earlier stored value
										// stays in force.
										m_appSettings.setAppSetting("OTPByPass", dataJson.optInt("OTPByPass")+"");
									}
		            			}
								
								m_strGSMNumber = getValue("gsm_number");
								
								String strOTPBypass = m_appSettings.getAppSetting("OTPByPass");
								
								
								// Only the stored value "0" sends an OTP. Any other value,
								// including one written by optInt when OTPByPass is not an int,
								// skips the OTP and saves at once.
								if(strOTPBypass.equalsIgnoreCase("0"))
		            			{
									generateOTP(m_strGSMNumber, "send");
		            			}
		            			else
		            			{
		            				saveDataToDB(false);
		            			}
							}
							else
							{
								m_alert.AppAlert("Error", dataJson.getString("Message"), "1");
							}
						}
					}
					else
					{
						m_alert.AppAlert("Error", strResult, "1");
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Any parse error, missing key or bad cast in the branches above ends up here,
				// after the stack trace is printed.
				CaughtException(e);
			}
		}
	}
	
 
	private String strOTPMobileNo;
	
	public void UpdateAadhar(String strAadhaarNo)
	{
		try
		{
			String strRequest;
			String[] strArr;
			
			JSONObject injson = new JSONObject();
			injson.put("AadharNumber", strAadhaarNo);
			injson.put("UserId",m_appSettings.getAppSetting("UserId"));
			strRequest = injson.toString();
			
		    // Slot 0 holds the case code, slot 1 the URL and slot 2 the JSON body.
		    strArr = new String[3];
			
			// onTaskComplete has no branch for case 21, so such a response is only written to the
			// audit log.
			strArr[0] = "21";
			strArr[1] = m_appSettings.getAppSetting("SettingURL")+"/webresources/UserServices/UpdateUserAadhar";
			strArr[2] = strRequest;
			
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm", "Update Aadhar Number", "URL : "+strArr[1]);
			
			setupTask(strArr);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			CaughtException(e);
		}
	}
	
	/**
	 * The dialog cannot be cancelled or dismissed by touching outside it, so only its OK button
	 * closes it, and that also finishes the activity. The success icon and green text are used
	 * whatever the title.
	 */
	public void showAlert(String Title, String msg) 
	{
		final Dialog dialog = new Dialog(m_applicationContext,R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) m_applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = li.inflate(R.layout.error_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transperant));

		TextView text = (TextView) dialog.findViewById(R.id.error_title);
		text.setText(Title);
		text.setTypeface(m_TypeaFace_Light);

		ImageView imgItem = (ImageView) dialog.findViewById(R.id.icon);
		imgItem.setBackgroundResource(R.drawable.success);

		TextView text_msg = (TextView) dialog.findViewById(R.id.error_msg);
		text_msg.setText(msg);
		text_msg.setTypeface(m_TypeaFace_Light);
		text_msg.setTextColor(m_applicationContext.getResources().getColor(R.color.green));

		RippleView dialogButton = (RippleView) dialog.findViewById(R.id.btn_ok);
		dialogButton.setTypeface(m_TypeaFace_Light);
		
		dialogButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * This dialog cannot be cancelled either; OK closes it and finishes the activity with a
	 * slide-out transition.
	 */
	private void upload_successAlert(String strTitle, String strMessage) 
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(strTitle);
		alertDialogBuilder.setMessage(strMessage);

		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog,
					int id) 
			{
				dialog.cancel();

				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
