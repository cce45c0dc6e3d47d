package com.ixvofen.spectranet;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.ixvofen.spectranet.shared.AlertClass;
import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.AuditLog;
import com.ixvofen.spectranet.shared.ITaskCompleteListener;
import com.pelnenor.samples.licensing.LicensingManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CustomerForm extends Activity implements ITaskCompleteListener, Thread.UncaughtExceptionHandler, LicensingManager.LicensingStateCallback 
{
	AppSettings m_appSettings;
	AlertClass m_alert;

	private String strLatitude;
	private String strLongitude;
	private String strOTPMobileNo;
	private String strBypassReason;

	LinkedHashMap<String, Object> m_hmForm;
	HashMap<String, String> m_hshValues;
	String m_strStage = "";
	String m_strUserId;

	String m_strMessageId;
	String m_strStartDate;
	String m_strSubscriberType;
	String m_strInstanceId;
	String m_strIMSINumber;
	String m_strIMEINumber;
	String m_strGSMNumber;
	String m_strOccupationName;
	String m_strSegmentName;
	String m_strCreated_Date;
	
	private void saveIncompleteJob() 
	{
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm","saveIncompleteJob","started...");
		
		try 
		{
			if(!m_strInstanceId.equals(""))
			{
				String strName = "", strValue = null, strHashKey, strHashValue;

	            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
	            Document document = documentBuilder.newDocument();
	                
	            Element root = document.createElement("IndexTemplate");
	            document.appendChild(root);
	            
	        	File filePath = new File(Environment.getExternalStorageDirectory(), "KYC_Onboard/" + "incomplete/");
	            
	            if(m_hshValues != null && m_hshValues.size() > 0)
	            {
		        	try
		        	{
		                Set<String> keySet = m_hshValues.keySet();
		                Iterator<String> itr = keySet.iterator();
	
		                while(itr.hasNext())  
		                {
		                	strHashKey = (String)itr.next();
		                	strHashValue = (String) m_hshValues.get(strHashKey);
		                	
		                	if(strHashValue != null)
		                	{
			                	Element EProperty = document.createElement("Properties");
			            		root.appendChild(EProperty);
	
			            		Element EPropertyName = document.createElement("PropertyName");
		                		EPropertyName.appendChild(document.createTextNode(strHashKey));
			            		EProperty.appendChild(EPropertyName);
		
			            		Element EPropertyValue = document.createElement("PropertyValue");
		                		EPropertyValue.appendChild(document.createTextNode(strHashValue));
			            		EProperty.appendChild(EPropertyValue);
		                	}
		                }
		        	}
		        	catch(Exception e)
		        	{
		        		CaughtException(e);
		        	}
	            }
	            
	        	AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm","saveIncompleteJob","values saved");
	        	
	            for (Iterator<String> i = m_hmForm.keySet().iterator(); i.hasNext();) 
	              {
	        		try
	        		{
		            	strName = i.next();
		            	Object obj = (Object) m_hmForm.get(strName);
		            	
		            	if(obj instanceof View)
		            	{
		            		View item = (View)obj; 

			            	if(item instanceof AutoCompleteTextView)
		            		{
		            			AutoCompleteTextView field = (AutoCompleteTextView) item;
			            		strValue = field.getText().toString();
			            		
			            		if(strName.toLowerCase().equalsIgnoreCase("gender"))
			            		{
			            			if(strValue.toLowerCase().equalsIgnoreCase("male"))
			            			{
			            				strValue = "Male";
			            			}
			            			else
			            			{
			            				strValue = "Female";
			            			}
			            		}
			            	}
			            	else if(item instanceof EditText)
		            		{
		            			EditText field = (EditText) item;
			            		strValue = field.getText().toString();
		            		}
		            		else if(item instanceof CheckBox)
		            		{
		            			CheckBox field = (CheckBox) item;
			            		if(field.isChecked())
		            			{
		            				strValue = "true";
		            			}
			            		else
			            		{
			            			strValue = "false";
			            		}
		            		}
		            		else if(item instanceof TextView)
		            		{
		            			TextView field = (TextView) item;
			            		strValue = field.getText().toString();
			            		
			            		if(strValue.equalsIgnoreCase("YYYY-MM-DD"))
			            		{
			            			strValue = "";
			            		}
			            		else
			            		{
			            			strValue = GetDate(strValue);
			            		}
		            		}
    	            	}
	            		else if(obj instanceof String)
	            		{
	            			strValue = (String) obj;
	            		}
		            	
		            	if(strName.equalsIgnoreCase("subscriber_type"))
		            	{
		            		m_strSubscriberType = strValue;
		            	}
		            	else if(strName.equalsIgnoreCase("imsi_number"))
		            	{
		            		m_strIMSINumber = strValue;
		            	}
		            	else if(strName.equalsIgnoreCase("imei_number"))
		            	{
		            		m_strIMEINumber = strValue;
		            	}
		            	else if(strName.equalsIgnoreCase("gsm_number"))
		            	{
		            		m_strGSMNumber = strValue;
		            	}
		            	else if(strName.equalsIgnoreCase("occupation_name"))
		            	{
		            		m_strOccupationName = strValue;
		            	}
		            	else if(strName.equalsIgnoreCase("segment_name"))
		            	{
		            		m_strSegmentName = strValue;
		            	}
	        		}
	        		catch(Exception e)
	        		{ 
	        			Log.e("ERROR", e.toString());
	        			e.printStackTrace();
	        			CaughtException(e);
	        		}
	        		
	            	if(strValue != null)
	            	{
	                	Element EProperty = document.createElement("Properties");
	            		root.appendChild(EProperty);

	            		Element EPropertyName = document.createElement("PropertyName");
	            		EPropertyName.appendChild(document.createTextNode(strName));
	            		EProperty.appendChild(EPropertyName);
	
	            		Element EPropertyValue = document.createElement("PropertyValue");
	            		EPropertyValue.appendChild(document.createTextNode(strValue));
	            		EProperty.appendChild(EPropertyValue);
	            		
	            		strValue = null;
	            	}
	              }
		        
	            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm","saveIncompleteJob","form values saved");

	            SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
				final Calendar cal = Calendar.getInstance();
				m_strCreated_Date = dateFormat1.format(cal.getTime());
	            
	            Element EProperty = document.createElement("Properties");
          		root.appendChild(EProperty);
	            	
          		Element EPropertyName = document.createElement("PropertyName");
          		EPropertyName.appendChild(document.createTextNode("Created_Date"));
          		EProperty.appendChild(EPropertyName);

          		Element EPropertyValue = document.createElement("PropertyValue");
          		EPropertyValue.appendChild(document.createTextNode(m_strCreated_Date));
          		EProperty.appendChild(EPropertyValue);
          		
          		PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
          		
          		float fAppVer = Float.valueOf(pinfo.versionName).floatValue();
          		String strAppVersion = String.valueOf(fAppVer);

          		EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("APP_VERSION"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(strAppVersion));
      			EProperty.appendChild(EPropertyValue);
          		
          		EProperty = document.createElement("Properties");
          		root.appendChild(EProperty);

          		EPropertyName = document.createElement("PropertyName");
          		EPropertyName.appendChild(document.createTextNode("MESSAGE_ID"));
          		EProperty.appendChild(EPropertyName);

          		EPropertyValue = document.createElement("PropertyValue");
          		EPropertyValue.appendChild(document.createTextNode(m_strMessageId));
          		EProperty.appendChild(EPropertyValue);

          		EProperty = document.createElement("Properties");
          		root.appendChild(EProperty);

          		EPropertyName = document.createElement("PropertyName");
          		EPropertyName.appendChild(document.createTextNode("CREATED_AT"));
          		EProperty.appendChild(EPropertyName);

          		EPropertyValue = document.createElement("PropertyValue");
          		EPropertyValue.appendChild(document.createTextNode(m_strStartDate));
          		EProperty.appendChild(EPropertyValue);
          		
          		EProperty = document.createElement("Properties");
	            root.appendChild(EProperty);
	            
	            EPropertyName = document.createElement("PropertyName");
	            EPropertyName.appendChild(document.createTextNode("latitude"));
	            EProperty.appendChild(EPropertyName);

	            EPropertyValue = document.createElement("PropertyValue");
	            EPropertyValue.appendChild(document.createTextNode(strLatitude));
	            EProperty.appendChild(EPropertyValue);
	            
	            EProperty = document.createElement("Properties");
	            root.appendChild(EProperty);
	            
	            EPropertyName = document.createElement("PropertyName");
	            EPropertyName.appendChild(document.createTextNode("longitude"));
	            EProperty.appendChild(EPropertyName);

	            EPropertyValue = document.createElement("PropertyValue");
	            EPropertyValue.appendChild(document.createTextNode(strLongitude));
	            EProperty.appendChild(EPropertyValue);
	            
	            /* OTP Mobile No */
	            EProperty = document.createElement("Properties");
	            root.appendChild(EProperty);
	            
	            EPropertyName = document.createElement("PropertyName");
	            EPropertyName.appendChild(document.createTextNode("add_otp_mobile_no"));
	            EProperty.appendChild(EPropertyName);

	            EPropertyValue = document.createElement("PropertyValue");
	            EPropertyValue.appendChild(document.createTextNode(strOTPMobileNo));
	            EProperty.appendChild(EPropertyValue);
	            
	          	/* Bypass Reason */
	            EProperty = document.createElement("Properties");
	            root.appendChild(EProperty);
	            
	            EPropertyName = document.createElement("PropertyName");
	            EPropertyName.appendChild(document.createTextNode("bypass_reason"));
	            EProperty.appendChild(EPropertyName);

	            EPropertyValue = document.createElement("PropertyValue");
	            EPropertyValue.appendChild(document.createTextNode(strBypassReason));
	            EProperty.appendChild(EPropertyValue);
	            
	            /* User Name */
	            EProperty = document.createElement("Properties");
	            root.appendChild(EProperty);
	            
	            EPropertyName = document.createElement("PropertyName");
	            EPropertyName.appendChild(document.createTextNode("UserName"));
	            EProperty.appendChild(EPropertyName);
	
	            EPropertyValue = document.createElement("PropertyValue");
	            EPropertyValue.appendChild(document.createTextNode(m_appSettings.getAppSetting("userName")));
	            EProperty.appendChild(EPropertyValue);
	            
	            /* OTP ByPass */
	            EProperty = document.createElement("Properties");
	            root.appendChild(EProperty);
	            
	            EPropertyName = document.createElement("PropertyName");
	            EPropertyName.appendChild(document.createTextNode("OTPByPass"));
	            EProperty.appendChild(EPropertyName);
	
	            EPropertyValue = document.createElement("PropertyValue");
	            EPropertyValue.appendChild(document.createTextNode(m_appSettings.getAppSetting("OTPByPass")));
	            EProperty.appendChild(EPropertyValue);
	            
	            /* STAGE */
            	EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("STAGE"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(m_strStage));
      			EProperty.appendChild(EPropertyValue);
            	
            	/* USER_ID */
            	EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("USER_ID"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(m_strUserId));
      			EProperty.appendChild(EPropertyValue);
      			
      			/* MESSAGE_ID */
      			EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("MESSAGE_ID"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(m_strMessageId));
      			EProperty.appendChild(EPropertyValue);
      			
      			/* START_DATE */
      			EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("START_DATE"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(m_strStartDate));
      			EProperty.appendChild(EPropertyValue);
      			
      			/* SUBSCRIBER_TYPE */
      			EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("SUBSCRIBER_TYPE"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(m_strSubscriberType));
      			EProperty.appendChild(EPropertyValue);
      			
      			/* START_DATE */
      			EProperty = document.createElement("Properties");
      			root.appendChild(EProperty);

      			EPropertyName = document.createElement("PropertyName");
      			EPropertyName.appendChild(document.createTextNode("START_DATE"));
      			EProperty.appendChild(EPropertyName);

      			EPropertyValue = document.createElement("PropertyValue");
      			EPropertyValue.appendChild(document.createTextNode(m_strStartDate));
      			EProperty.appendChild(EPropertyValue);

	        	if(!filePath.exists()) 
	        	{
	        	    if (!filePath.mkdirs()) 
	        	    {
	        	        Log.e("App", "failed to create directory");
	        	    }
	        	}
	        	
	            File fileNewFile = new File(filePath, "Data.xml");

	            Write_To_Disc(document, fileNewFile);
				
	            AuditLog.AuditLogWriter(m_appSettings.getAppSetting("userName"), "CustomerForm","saveIncompleteJob","data saved successfully");
			}
			else 
			{
				m_alert.AppAlert("Error", getString(R.string.error_mobileno),"1");
			}
        } 
		catch (Exception e) 
		{
			CaughtException(e);
        }
    }
}
