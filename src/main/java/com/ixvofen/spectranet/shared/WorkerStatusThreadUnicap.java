/*
 * Runs a background thread that polls a server for the status of pending jobs and, once a job
 * reports COMPLETED, marks it in the local database and removes its files from external storage.
 * The run loop continues until the shared UnicapStatusManager sets bStopRunning, and takes its
 * settings, database handler, HTTP client and wait event from that manager. For each job row, run
 * fills the instance, account and GSM fields, which getJobUploadStatus and deleteImages then read,
 * so those calls must follow the field assignments. SimLogSave appends to the per-job log file
 * that getJobUploadStatus selects, and each pass ends with a timed or untimed wait on the
 * manager's event.
 */
package com.ixvofen.spectranet.shared;

import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

class WorkerStatusThreadUnicap extends Thread 
{
	
	/**
	 * Supplies the settings, database handler, client, event and stop flag that every method below
	 * reads.
	 */
	UnicapStatusManager unicapJobManager = null;

	/**
	 * Current job's values, overwritten for each cursor row and read by getJobUploadStatus and
	 * deleteImages.
	 */
	String strInstanceID;
	String strAccountID;
	String strGSMNumber;
	String strUploadStatus;
	String strUsername = "";
	int nStatus;
	int nRetryCount;
	/**
	 * Poll interval in minutes; run replaces it from settings at the start of every pass.
	 */
	int m_nRetryInterval = 15;
	FileWriter m_fileWriter;
	/**
	 * Ends the per-job loop early when true; it is reset to false at the start of each pass.
	 */
	boolean bexit = false;
	/**
	 * Per-job log file chosen by getJobUploadStatus; SimLogSave writes only while this file
	 * exists.
	 */
	File m_simLogFile = null;
	
	public WorkerStatusThreadUnicap(UnicapStatusManager unicapJM) 
	{
		unicapJobManager = unicapJM; 	 
	}

	public void run()
	{
		// The stop flag is checked only between passes, so a stop takes effect after the current
		// pass and its wait finish.
		while ((!unicapJobManager.bStopRunning))
		{
			Cursor crs = null;
			boolean bWaited = false;
			try 
			{
				
				unicapJobManager.unicapSemaphore.resetEvent();

				this.bexit = false;
				
			     unicapJobManager.m_strUrl = unicapJobManager.m_appSettings.getAppSetting("ZipUploadURL");
			     unicapJobManager.m_client.setURL(unicapJobManager.m_strUrl);
			     unicapJobManager.m_nUploadRetryCount = 5;
			     String strTimeInterval = unicapJobManager.m_appSettings.getAppSetting("THREAD_TIME_STATUS_UPLOAD");
			     // An empty or "0" setting falls back to 5 minutes, while "15" gives 15, so the
			     // later wait is 15 * 60 * 1000 = 900000 ms. A non-numeric value makes parseInt
			     // throw; the catch logs it and the finally block waits with the previous
			     // interval.
			     if(!strTimeInterval.equalsIgnoreCase("") && !strTimeInterval.equalsIgnoreCase("0"))
				 {
			    	 m_nRetryInterval = Integer.parseInt(strTimeInterval);
				 }
				 else
				 {
					 m_nRetryInterval = 5;
				 }
			    	// Jobs are polled only while the manager reports both logged in and online;
			    	// otherwise the else branch blocks on the event.
			    	if ((unicapJobManager.dad.bLoggedIn) && (unicapJobManager.dad.bOnline))
				    {
				    	 crs = unicapJobManager.m_dbHandler.getJobsforUploadStatus();
				    	 if (crs != null)
				    	 {
		            		// Moving to the first row is needed before columns are read; on an
		            		// empty cursor isAfterLast is already true.
		            		crs.moveToFirst();
		            		int nCount = crs.getCount();
		            		AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"), 
								       ":UnicapStatusManager", ":Jobs for Status",":Count is " + nCount);
		            		if (nCount != 0)
		            		{
		            			// Login and online state are checked again here; if either was
		            			// lost since the query, the pass waits the full interval instead
		            			// of polling.
		            			if ((unicapJobManager.dad.bLoggedIn) && (unicapJobManager.dad.bOnline))
			            		{
		            				while ((!bexit) && (!crs.isAfterLast()))
		            				{
		            					// Columns 0, 2 and 8 of the row hold the instance ID,
		            					// account ID and GSM number.
		            					strInstanceID = crs.getString(0);
			            				strAccountID = crs.getString(2);
			            				strGSMNumber = crs.getString(8);
		
			            					// Only "1" (the server reported COMPLETED) sets the
			            					// row to state 3 with the returned status text and
			            					// deletes the job's files; any other result leaves the
			            					// job for the next pass.
			            					String strReturn = getJobUploadStatus();
			            					if((strReturn != null) && (strReturn.equalsIgnoreCase("1")))
			            					{
			            						unicapJobManager.m_dbHandler.UpdateJobTable(strInstanceID, strGSMNumber,
					    								3, strUploadStatus);
			            						deleteImages();
			            					}
			            				crs.moveToNext();
		            				}
			            			
			            			// Closing here leaves nothing for the finally block to close.
			            			if(crs != null && !crs.isClosed()) {
			            				crs.close();
			            				crs = null;
			            			}
			            			
		            				// A continue still runs the finally block, so this pass ends
		            				// with a timed wait. Passes that have already waited skip
		            				// it.
		            				continue;
			            		}
			            		else
			            		{
			            			AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"), 
									       ":UnicapStatusManager", ":Jobs for Status",":Count is " + nCount);
			            			
			            			unicapJobManager.unicapSemaphore.waitEventForTime(m_nRetryInterval * 60 * 1000);
			            			bWaited = true;
		    						continue;
			            		}
		            		}
		            		else
		            		{
		            			AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"), 
							       ":UnicapStatusManager", ":Jobs for Status",":Count is " + nCount);
		            			
		            			unicapJobManager.unicapSemaphore.waitEventForTime(m_nRetryInterval * 60 * 1000);
		            			bWaited = true;
			            		continue;
		            		}
		            		
				    	 }
	            		// Reached when the query returned no cursor; the finally block then does
	            		// the timed wait.
	            		continue;
				       
				    }
				    else
				    {
				    	AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"), 
					       ":UnicapStatusManager", ":Not Online or Not logged in",":First if failed");
		    			
				    	// This branch waits with no timeout until the event is signalled, and then
				    	// skips the wait in the finally block.
				    	unicapJobManager.unicapSemaphore.waitEvent();
				    	bWaited = true;
				    }
					
			}
			catch (Exception ex)
			{
				// A failure anywhere in the pass is logged with the last job's GSM number, and the
				// loop carries on.
				SimLogSave("Exception Occured in background service", "Exception: " + ex.toString());
				AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"), 
			       strGSMNumber, "Exception Occured in background service","Exception: " + ex.toString());
				
				// Reports whether the manager's worker thread is still alive and its state,
				// alongside the exception.
				Log.e("Worker Alive1",Boolean.toString(unicapJobManager.workerUnicap.isAlive()));
		        Log.e("Thread State1",unicapJobManager.workerUnicap.getState().toString());
		        Log.e("CatchException", ex.toString());
			}
			finally 
			{
				// Closes a cursor left open when an exception interrupted the job loop.
				if(crs != null && !crs.isClosed()) {
    				crs.close();
    				crs = null;
    			}
    			try 
    			{
    				// An interrupt during this wait is only logged and does not end the thread;
    				// only bStopRunning does.
    				if (!bWaited)
    					unicapJobManager.unicapSemaphore.waitEventForTime(m_nRetryInterval * 60 * 1000);
    			} 
    			catch (InterruptedException e) 
    			{
    				AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"), 
						       ":UnicapStatusManager:", ":Job ID:" + strInstanceID + "~" + strGSMNumber,":Job Error :" + e.getLocalizedMessage());
	    			SimLogSave(":UnicapStatusManager::Job ID:" + strInstanceID + "~" + strGSMNumber, ":Job Error :" + e.getLocalizedMessage());
    			}
			}
		}
		
	}
	
	
	public String getJobUploadStatus()
	{
		// Stays "0" unless the server's status is COMPLETED.
		String strReturn = "0";
		try
		{
    	File simFilePath = new File(Environment.getExternalStorageDirectory(),"KYC_Onboard/logs/");
        if (!simFilePath.exists()) 
        {
        	simFilePath.mkdirs();
        }
        // With an empty instance ID, the previously selected log file stays in use.
        if (!strInstanceID.equalsIgnoreCase(""))
        {
		   m_simLogFile = new File(simFilePath, strInstanceID + ".txt");
        }
		if (!m_simLogFile.exists())
		{
			m_simLogFile.createNewFile();
		}
		else
		{
			// Log files over 10 KB are restarted: 12288 bytes is 12.0 KB, which is above 10, so
			// the file is deleted and recreated empty.
			double length = m_simLogFile.length() / 1024.0; // Size in KB
			
			if(length > 10)
			{
				m_simLogFile.delete();
				m_simLogFile.createNewFile();
			}
		}
    	
    	SimLogSave("In getJobUploadStatus", "getting Status");
        AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"), 
		       ":In getJobUploadStatus", ":Job ID:" + strInstanceID,"getting Status");
        
		// Overwrites the manager's shared URL with the status endpoint; run sets it back to the
		// upload URL on the next pass.
		unicapJobManager.m_strUrl = unicapJobManager.m_appSettings.getAppSetting("OnboardURL") + "/specGetAccountStatus.do?reqData=";
		
		// The request is built by concatenation with single-quoted keys, so account ID A1 gives
		// {'account_id':'A1'}.
		String strRequest = "{'account_id':'" + strAccountID + "'}";
		
		SimLogSave("In getJobUploadStatus", "Job Status URL : " + unicapJobManager.m_strUrl + strRequest);
        AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"), 
		       ":In getJobUploadStatus", ":Job ID:" + strInstanceID,"Job Status URL : " + unicapJobManager.m_strUrl + strRequest);
        
        String strResponse = unicapJobManager.m_client.UnicapResponse(unicapJobManager.m_strUrl.trim(), strRequest);
        
        SimLogSave("In getJobUploadStatus", "Job Status Response : " + strResponse);
        AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"), 
		       ":In getJobUploadStatus", ":Job ID:" + strInstanceID,"Job Status Response : " + strResponse);
        
        // The status sits at objCRSResponse.data.result.JOB_STATUS; a missing key at any level
        // leaves the result "0", and a value of the wrong type throws into the catch.
        if((strResponse != null) && (!strResponse.equalsIgnoreCase("")))
        {
        	JSONObject parentObject = new JSONObject(strResponse);
        	if(parentObject != null)
        	{
	        	if (parentObject.has("objCRSResponse") == true)
	            {
	        		JSONObject objCRSResponse = parentObject.getJSONObject("objCRSResponse");
	        		if (objCRSResponse != null)
	            	{
	        			if (objCRSResponse.has("data") == true)
			            {
			        		JSONObject data = objCRSResponse.getJSONObject("data");
			        		if (data != null)
			            	{
			        			if (data.has("result") == true)
					            {
					        		JSONObject result = data.getJSONObject("result");
					        		if (result != null)
					            	{
					        			if (result.has("JOB_STATUS") == true)
							            {
					        				// Stored in the field so that run can write it to the
					        				// job table.
					        				strUploadStatus = result.getString("JOB_STATUS");
					        				
					        				SimLogSave("In getJobUploadStatus", "Job Status Response : " + strUploadStatus);
					        		        AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"), 
										       ":In getJobUploadStatus", ":Job ID:" + strInstanceID,"Job Status Response : " + strUploadStatus);
					        				if((strUploadStatus != null) && 
													(strUploadStatus.equalsIgnoreCase("COMPLETED")))
											{
					        					strReturn = "1";
											}
							            }
					            	}
					            }
			            	}
			            }
	            	}
	            }
        	}
        }
		}
		catch(Exception ex)
		{
			// A network or parse failure reports the job as not completed, so it is polled again
			// next pass.
			strReturn = "0";
			SimLogSave(":UnicapStatusManager:getJobUploadStatus:Job ID:" + strInstanceID, ":Exception Occured" + ex.toString());
			AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("userName"), 
		    	       ":UnicapStatusManager:getJobUploadStatus", ":Job ID:" + strInstanceID,":Exception Occured" + ex.toString());
        
		}	
		return strReturn;
	}
	
	public void deleteImages()
	{
		  /*
		   * Delete the job's images, zip and log files
		   */
			File filePath = new File(Environment.getExternalStorageDirectory(),"KYC_Onboard/images/"+strInstanceID);
		    if(filePath.isDirectory())
		    {
		        String[] imagesLst = filePath.list();
		        int nLength = imagesLst.length;
		        for(int i = 0; i < nLength; i++)
		        {
		        	File file = new File(filePath,imagesLst[i]);
		            file.delete();
		        }
		        filePath.delete();
		    }
		    
			File filePath2 = new File (Environment.getExternalStorageDirectory(), "KYC_Onboard/images");
			File filezip = new File(filePath2,strInstanceID+".zip");
			if(filezip.exists()) {
				filezip.delete();
			}
			
			File simFilePath = new File(Environment.getExternalStorageDirectory(),"KYC_Onboard/logs/");
			// This is the file SimLogSave writes to, so later log calls are skipped until
			// getJobUploadStatus recreates it for the next job.
			File Filelog = new File(simFilePath,strInstanceID+".txt");
			if(Filelog.exists()){
				Filelog.delete();
			}
		    
		    
		    // Repeats the same folder and zip clean-up under the second image root.
		    File filePathSPEC = new File(Environment.getExternalStorageDirectory(),"Spectranet/images/"+strInstanceID);
		    if(filePathSPEC.isDirectory())
		    {
		        String[] imagesLst = filePathSPEC.list();
		        int nLength = imagesLst.length;
		        for(int i = 0; i < nLength; i++)
		        {
		        	File file = new File(filePathSPEC,imagesLst[i]);
		            file.delete();
		        }
		        filePathSPEC.delete();
		    }
		    
			File filePath2SPEC = new File (Environment.getExternalStorageDirectory(), "Spectranet/images");
			File filezipSPEC = new File(filePath2SPEC,strInstanceID+".zip");
			if(filezipSPEC.exists()) {
				filezipSPEC.delete();
			}

	}

	public void SimLogSave(String strEvent, String strStatement)
	{		
		BufferedWriter writer = null;
		try
		{
			Date date = new Date();
			// 12-hour time with an AM/PM marker in English, so timestamps look the same whatever
			// the device locale.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
			String formattedDate = sdf.format(date);

			// Nothing is written without an existing file; any failure, including no log file
			// having been selected yet, is printed and swallowed so logging does not stop the
			// caller.
			if (m_simLogFile.exists())
			{

				// Opened in append mode and closed after each call, so each call adds one line of
				// the form time~user~event~statement.
				m_fileWriter = new FileWriter(m_simLogFile, true);
				writer = new BufferedWriter(m_fileWriter);
				writer
						.write(formattedDate
								+ "~"
								+ unicapJobManager.m_appSettings
										.getAppSetting("userName") + "~"
								+ strEvent + "~" + strStatement);
				writer.newLine();
			}
		} catch (Exception ex)
		{

			ex.printStackTrace();
		} finally
		{
			if (writer != null)
			{
				try
				{
					// Closing the buffered writer flushes the line and closes the underlying
					// FileWriter.
					writer.close();
				} catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
	}
	

}
