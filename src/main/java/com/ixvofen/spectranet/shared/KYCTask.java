/*
 * Runs one web request chosen by a numeric case code and returns the raw result object from
 * KYCWSClient. doInBackground reads the code, points the client at the URL, publishes a progress
 * message and calls the matching client method. It records the code in m_nCase so later handling
 * can tell which request produced the result. The authentication and upload cases also write start
 * and end times to the audit log, and CallProcessingTimeLog adds the elapsed time.
 */
package com.ixvofen.spectranet.shared;

import android.content.res.Resources;

import com.ixvofen.spectranet.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KYCTask extends TaskBase<String, Object>
{
	/**
	 * A single client is reused for every request this task runs. Its URL is replaced at the start
	 * of each doInBackground call.
	 */
	KYCWSClient m_WSClient;
	/**
	 * Holds the case code of the last request that ran, or 0 for an unknown code. It stays public
	 * so result handling can branch on it after the call returns.
	 */
	public int m_nCase;
	
	public KYCTask(Resources resources)
	{
		super(resources);
		// The client starts with an empty URL. The real address comes from arg[1] when
		// doInBackground runs.
		m_WSClient = new KYCWSClient("");
	}

	public KYCTask(Resources resources, String[] strarr)
	{
		super(resources, strarr);
		m_WSClient = new KYCWSClient("");
	}
	
	@Override
	protected Object doInBackground(String... arg) 
	{
		// The arguments are laid out as arg[0] = case code as text, arg[1] = URL, arg[2] = request
		// payload, and arg[3] is used only by case 6. A non-numeric arg[0] throws
		// NumberFormatException here, and the method does not catch it.
		int nVal = Integer.parseInt(arg[0]);
		m_WSClient.setURL(arg[1]);

		Object objRet = null;
		switch (nVal) 
		{
			case 1:
				m_nCase = 1;
				// Case 1 differs from the other cases: it passes arg[2] and the case number as
				// text ("1") instead of arg[1] and arg[2].
				objRet = m_WSClient.UnipackResponse(arg[2], m_nCase + "");
				break;
			case 3:
				m_nCase = 3;
				// The progress message is published before the blocking call, so the text is
				// visible while the request runs.
				publishProgress(new String[] { mResources.getString(R.string.task_ekyc) });
				Date dStartTime = new Date();
				// The timestamps have whole-second resolution, and CallProcessingTimeLog parses
				// them back with this same pattern. The elapsed time is therefore exact only to
				// the second.
				SimpleDateFormat simpleDtFrmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				String strUploadStartTime = simpleDtFrmt.format(dStartTime);
				AuditLog.AuditLogWriter("Agent Authentication", "", "Start Time", strUploadStartTime);
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				// A null result skips the end-time entry and the duration entry, so a failed
				// request leaves only a start entry in the audit log.
				if (objRet != null)
				{
					Date dEndTime = new Date();	
					String strUploadEndTime = simpleDtFrmt.format(dEndTime);
					AuditLog.AuditLogWriter("Agent Authentication", "", "End Time", strUploadEndTime);
					CallProcessingTimeLog(simpleDtFrmt, strUploadStartTime, strUploadEndTime, "Agent Authentication", "Total Time Taken");
				}
				break;
			case 4:
				m_nCase = 4;
				publishProgress(new String[] { mResources.getString(R.string.task_ekyc) });
				Date dStartTime1 = new Date();
				SimpleDateFormat simpleDtFrmt1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				String strUploadStartTime1 = simpleDtFrmt1.format(dStartTime1);
				AuditLog.AuditLogWriter("Subscirber Authentication", "", "Start Time", strUploadStartTime1);
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				if (objRet != null)
				{
					Date dEndTime1 = new Date();	
					String strUploadEndTime1 = simpleDtFrmt1.format(dEndTime1);
					AuditLog.AuditLogWriter("Subscriber Authentication", "", "End Time", strUploadEndTime1);
					CallProcessingTimeLog(simpleDtFrmt1, strUploadStartTime1, strUploadEndTime1, "Subscriber Authentication", "Total Time Taken");
				}
				break;
			case 5:
				m_nCase = 5;
				publishProgress(new String[] { mResources.getString(R.string.task_kyc_subscriber) });
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				break;
			case 6:
				m_nCase = 6;
				publishProgress(new String[] { mResources
						.getString(R.string.task_uploading) });
				Date dStartTime2 = new Date();
				SimpleDateFormat simpleDtFrmt2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				String strUploadStartTime2 = simpleDtFrmt2.format(dStartTime2);
				AuditLog.AuditLogWriter("UploadFile", "", "Start Time", strUploadStartTime2);
				// The upload is the only case that reads a fourth argument, so callers must pass
				// at least four strings for case 6.
				objRet = m_WSClient.UploadFile_toUnipac(arg[1], arg[2], arg[3]);
				if (objRet != null)
				{
					Date dEndTime2 = new Date();	
					String strUploadEndTime2 = simpleDtFrmt2.format(dEndTime2);
					AuditLog.AuditLogWriter("Upload File", "", "End Time", strUploadEndTime2);
					CallProcessingTimeLog(simpleDtFrmt2, strUploadStartTime2, strUploadEndTime2, "Upload File", "Total Time Taken");
				}
				break;
			case 7:
				m_nCase = 7;
				publishProgress(new String[] { mResources.getString(R.string.task_starting) });
				objRet = m_WSClient.UnipackResponse(arg[1], arg[2]);
				break;
			case 8:
				m_nCase = 8;
				publishProgress(new String[] { mResources.getString(R.string.task_starting) });
				objRet = m_WSClient.UnipackResponse(arg[1], arg[2]);
				break;
			case 9:
				m_nCase = 9;
				publishProgress(new String[] { mResources.getString(R.string.task_val_Mobno) });
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				break;
			case 10:
				m_nCase = 10;
				publishProgress(new String[] { mResources.getString(R.string.task_get_sim) });
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				break;
			case 11:
				m_nCase = 11;
				publishProgress(new String[] { mResources.getString(R.string.task_get_sim) });
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				break;
			case 12:
				m_nCase = 12;
				publishProgress(new String[] { mResources
						.getString(R.string.task_get_plans) });
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				break;
			case 13:
				m_nCase = 13;
				publishProgress(new String[] { mResources.getString(R.string.task_eform) });
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				break;
			case 14:
				m_nCase = 14;
				publishProgress(new String[] { mResources.getString(R.string.task_logout) });
				objRet = m_WSClient.UnipackResponse(arg[1], arg[2]);
				break;
			case 15:
				m_nCase = 15;
				publishProgress(new String[] { mResources
						.getString(R.string.task_get_pending_cafs) });
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				break;
			case 16:
				m_nCase = 16;
				publishProgress(new String[] { mResources
						.getString(R.string.task_get_submitted_cafs) });
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				break;
			case 17:
				m_nCase = 17;
				publishProgress(new String[] { mResources
						.getString(R.string.task_submit_cafs) });
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				break;
			case 18:
				m_nCase = 18;
				publishProgress(new String[] { mResources
						.getString(R.string.task_remove_submitted_cafs) });
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				break;
			case 19:
				m_nCase = 19;
				publishProgress(new String[] { mResources
						.getString(R.string.task_val_Mobno) });
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				break;
			case 20:
				m_nCase = 20;
				publishProgress(new String[] { mResources
						.getString(R.string.task_job_status) });
				objRet = m_WSClient.GetHttpURLResponse_Unicap(arg[1], arg[2]);
				break;
			case 21:
				m_nCase = 21;
				publishProgress(new String[] { mResources
						.getString(R.string.task_update_aadhar) });
				objRet = m_WSClient.UnipackResponse(arg[1], arg[2]);
				break;
			case 22:
				m_nCase = 22;
				publishProgress(new String[] { mResources
						.getString(R.string.task_eform) });
				objRet = m_WSClient.UnicapResponse(arg[1], arg[2]);
				break;
			case 23:
				m_nCase = 23;
				publishProgress(new String[] { mResources
						.getString(R.string.task_eform) });
				objRet = m_WSClient.UnicapResponse(arg[1], arg[2]);
				break;
			case 24:
				m_nCase = 24;
				publishProgress(new String[] { mResources
						.getString(R.string.task_eform) });
				objRet = m_WSClient.UnicapResponse(arg[1], arg[2]);
				break;
			case 25:
				m_nCase = 25;
				publishProgress(new String[] { mResources
						.getString(R.string.task_eform) });
				objRet = m_WSClient.UnicapResponse(arg[1], arg[2]);
				break;
			case 26:
				m_nCase = 26;
				publishProgress(new String[] { mResources
						.getString(R.string.task_generate_otp) });
				// Cases 26 and 27 call the same client method with the same arguments and differ
				// only in the progress text.
				objRet = m_WSClient.validateOTPService(arg[1], arg[2]);
				break;
			case 27:
				m_nCase = 27;
				publishProgress(new String[] { mResources
						.getString(R.string.task_validate_otp) });
				objRet = m_WSClient.validateOTPService(arg[1], arg[2]);
				break;
			case 28:
				m_nCase = 28;
				publishProgress(new String[] { mResources
						.getString(R.string.task_getbypassvalue) });
				objRet = m_WSClient.UnipackResponse(arg[1], arg[2]);
				break;
			case 29:
				m_nCase = 29;
				publishProgress(new String[] { mResources
						.getString(R.string.task_fetch_file) });
				objRet = m_WSClient.fetchUploadedImages(arg[1], arg[2]);
				break;
			case 100:
				m_nCase = 100;
				publishProgress(new String[] { mResources.getString(R.string.task_loading_nin)});
				objRet = m_WSClient.postData(arg[1], arg[2]);
				break;
			case 101:
				m_nCase = 101;
				publishProgress(new String[] { mResources.getString(R.string.task_loading_nin)});
				objRet = m_WSClient.postCall(arg[1], arg[2]);
				break;
			default:
				// An unrecognised code makes no request: m_nCase becomes 0 and the method returns
				// null.
				m_nCase = 0;
				break;
		}
		return objRet;
	}
	public void CallProcessingTimeLog(SimpleDateFormat simpleDtFrmt, String strUploadStartTime,
											String strUploadEndTime, String strTitle, String strMessage)
	{
		try
		{
			// Parsing the formatted strings back means a pattern mismatch throws ParseException.
			// That is caught below, and no duration is written.
			Date d1 = simpleDtFrmt.parse(strUploadStartTime);
			Date d2 = simpleDtFrmt.parse(strUploadEndTime);
			
			//in milliseconds
			long diff = d2.getTime() - d1.getTime();

			// The millisecond difference is split into clock parts. For example, 3,725,000 ms
			// gives 1 hour, 2 minutes and 5 seconds. Hours are taken modulo 24, so a duration of
			// 25 hours is logged as 1 hour.
			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;
			AuditLog.AuditLogWriter(strTitle, "", strMessage, diffHours + " Hours " + diffMinutes + " Minutes " + diffSeconds + " Seconds");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
