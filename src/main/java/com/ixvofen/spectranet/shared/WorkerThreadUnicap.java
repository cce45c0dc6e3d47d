package com.ixvofen.spectranet.shared;

import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Background worker that uploads saved jobs. Every THREAD_TIME_JOB_UPLOAD minutes (empty or "0"
 * gives 5), or when signalled, and only while the service is logged in and online, it zips each
 * saved job's images and posts the zip with the job's metadata to ZipUploadURL, in the metadata
 * form SavedCafs builds. An accepted job (reply STATUS "1") gets STATUS 1 and MESSAGE "Uploaded",
 * which the status worker then polls. A refused one keeps STATUS 0, stores the reply's MESSAGE and
 * counts one retry; getJobs stops returning it once RETRYCOUNT passes m_nUploadRetryCount.
 */
class WorkerThreadUnicap extends Thread
{
	UnicapJobManager unicapJobManager = null;

	String strInstanceID;
	String strGSMNumber;
	int nRetryCount;
	int m_nRetryInterval = 5;

	public WorkerThreadUnicap(UnicapJobManager unicapJM)
	{
		unicapJobManager = unicapJM;
	}

	public void run()
	{
		while (!unicapJobManager.bStopRunning)
		{
			try
			{
				// Cleared first, so only a signal raised during this pass cuts the next wait short.
				unicapJobManager.unicapSemaphore.resetEvent();

				unicapJobManager.m_strUrl = unicapJobManager.m_appSettings.getAppSetting("ZipUploadURL");
				unicapJobManager.m_client.setURL(unicapJobManager.m_strUrl);
				String strTimeInterval = unicapJobManager.m_appSettings.getAppSetting("THREAD_TIME_JOB_UPLOAD");
				if (!strTimeInterval.equalsIgnoreCase("") && !strTimeInterval.equalsIgnoreCase("0"))
					m_nRetryInterval = Integer.parseInt(strTimeInterval);
				else
					m_nRetryInterval = 5;

				if ((unicapJobManager.dad.bLoggedIn) && (unicapJobManager.dad.bOnline))
				{
					// The rows are read out first, so the cursor is closed before the job rows are
					// updated. Uploaded (1) and completed (3) jobs are also returned by getJobs and
					// are skipped: only saved jobs (STATUS 0) are sent.
					List<String[]> lstJobs = new ArrayList<String[]>();
					Cursor crs = unicapJobManager.m_dbHandler.getJobs(m_nRetryInterval, unicapJobManager.m_nUploadRetryCount);
					if (crs != null)
					{
						crs.moveToFirst();
						while (!crs.isAfterLast())
						{
							if ("0".equals(crs.getString(9)))
								lstJobs.add(new String[] { crs.getString(0), crs.getString(8), crs.getString(13) });
							crs.moveToNext();
						}
						crs.close();
					}
					AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"),
							":UnicapJobManager", ":Jobs for Upload", ":Count is " + lstJobs.size());

					for (String[] job : lstJobs)
					{
						// Login and online state are checked again before each upload.
						if (!unicapJobManager.dad.bLoggedIn || !unicapJobManager.dad.bOnline)
							break;
						strInstanceID = job[0];
						strGSMNumber = job[1];
						nRetryCount = Integer.parseInt(job[2]);
						String strMessage;
						try
						{
							strMessage = uploadJob();
						}
						catch (Exception e)
						{
							strMessage = e.toString();
						}
						if (strMessage == null)
						{
							unicapJobManager.m_dbHandler.UpdateJobTable(strInstanceID, strGSMNumber, 1, "Uploaded");
							unicapJobManager.UpdateDecrementSavedCount();
						}
						else
						{
							unicapJobManager.m_dbHandler.UpdateJobRetryCount(strInstanceID, strGSMNumber, nRetryCount + 1);
							unicapJobManager.m_dbHandler.UpdateJobTable_Status_And_Message(strInstanceID, strGSMNumber, strMessage, 0);
						}
						AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"), ":UnicapJobManager",
								":Job ID:" + strInstanceID, strMessage == null ? "Uploaded" : "Not uploaded : " + strMessage);
						unicapJobManager.UpdateLogs();
					}
				}
			}
			catch (Exception ex)
			{
				AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"),
						strGSMNumber, "Exception Occured in background service", "Exception: " + ex.toString());
			}
			finally
			{
				try
				{
					unicapJobManager.unicapSemaphore.waitEventForTime(m_nRetryInterval * 60 * 1000);
				}
				catch (InterruptedException e)
				{
					AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"),
							":UnicapJobManager:", ":Job ID:" + strInstanceID, ":Job Error :" + e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Uploads the current job. Returns null when the server accepted it, else the reason: the
	 * reply's MESSAGE, or the reply text when it is not JSON (e.g. "Server Problem").
	 */
	String uploadJob() throws Exception
	{
		File filePath = new File(Environment.getExternalStorageDirectory(), "KYC_Onboard/images/" + strInstanceID);
		unicapJobManager.m_hshMetaData = ParseXml(new File(filePath, "Data.xml"));
		unicapJobManager.m_strFileName = strInstanceID + ".zip";

		// The same metadata as SavedCafs.uploadImages: the form's properties except DesignKey and
		// Created_Date, then the agent's settings.
		JSONObject Metadata = new JSONObject();
		for (String strName : unicapJobManager.m_hshMetaData.keySet())
		{
			if (!strName.equalsIgnoreCase("DesignKey") && !strName.equalsIgnoreCase("Created_Date"))
				Metadata.put(strName, unicapJobManager.m_hshMetaData.get(strName));
		}
		AppSettings appSettings = unicapJobManager.m_appSettings;
		Metadata.put("JOB_SOURCE", "M");
		Metadata.put("JOB_USER", appSettings.getAppSetting("UserFlag"));
		Metadata.put("pos_uid", appSettings.getAppSetting("AadharNumber"));
		Metadata.put("pos_code", appSettings.getAppSetting("UserCode"));
		Metadata.put("pos_id", appSettings.getAppSetting("UserId"));
		Metadata.put("CIRCLE_CODE", appSettings.getAppSetting("CircleCode"));
		Metadata.put("HUB_CODE", appSettings.getAppSetting("CircleZoneCode"));
		Metadata.put("DB_LINK", appSettings.getAppSetting("DBLink"));
		Metadata.put("CIRCLE_SHORT_CODE", appSettings.getAppSetting("CircleShortCode"));
		Metadata.put("SSA_CODE", appSettings.getAppSetting("SSACode"));
		Metadata.put("SALES_CHANNEL_ID", appSettings.getAppSetting("SalesChannelID"));
		Metadata.put("MAPPING_CODE", appSettings.getAppSetting("MappingCode"));
		Metadata.put("pos_mobile_no", appSettings.getAppSetting("MobileNumber"));
		Metadata.put("pos_email", appSettings.getAppSetting("EmailID"));
		Metadata.put("USER_ID", appSettings.getAppSetting("UserId"));
		Metadata.put("USER_NAME", appSettings.getAppSetting("userName"));
		Metadata.put("BO_DBLink", appSettings.getAppSetting("BO_DBLink"));
		Metadata.put("FILE_NAME", unicapJobManager.m_strFileName);

		new Compress(filePath.getAbsolutePath()).zip();
		File zipFile = new File(filePath.getParentFile(), unicapJobManager.m_strFileName);

		if (zipFile.length() == 0)
			return "Zero kb Zip file";
		Metadata.put("HashKey", new ChecksumMD5().Filechecksum(zipFile));
		Object objResult = unicapJobManager.m_client.UploadFile_toUnipac(unicapJobManager.m_strUrl,
				Metadata.toString(), zipFile.getAbsolutePath());
		String strResult = String.valueOf(objResult);
		try
		{
			JSONObject Jparent = new JSONObject(strResult);
			if (Jparent.optString("STATUS").equalsIgnoreCase("1"))
				return null;
			return Jparent.optString("MESSAGE", strResult);
		}
		catch (Exception e)
		{
			return strResult;
		}
	}

	/**
	 * PropertyName to PropertyValue of each Properties element of the job's Data.xml, as
	 * SavedCafs.ParseXml reads it.
	 */
	LinkedHashMap<String, String> ParseXml(File filepath)
	{
		LinkedHashMap<String, String> hshValues = new LinkedHashMap<String, String>();
		XMLParser parser = unicapJobManager.m_parser;
		Document doc = parser.getDomElement(parser.Getxml(filepath));
		NodeList nodeList = doc.getElementsByTagName("Properties");
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Element eItem = (Element) nodeList.item(i);
			hshValues.put(parser.getValue(eItem, "PropertyName"), parser.getValue(eItem, "PropertyValue"));
		}
		return hshValues;
	}
}
