/*
 * Turns a server reply, given as a JSON array text, into one result string for the caller. Both
 * overloads follow the same steps: pick the envelope element, read its data type and value,
 * replace known error codes with readable messages, then reshape the value according to the
 * request number nCase. Many request numbers produce "type~value" so the caller can split on "~"
 * and check the type first. Any parse failure is printed and does not propagate, so callers always
 * get a string back.
 */
package com.ixvofen.spectranet.shared;

import android.content.Context;

import com.ixvofen.spectranet.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser 
{	
	/*Json responses being parsed here*/
	
	public String ParseJsonResponse(String strJSONtext, int nCase, Context context)
	{
		// Both strings start empty, so a failure before any value is read returns "". A failure
		// after that returns whatever value had been set by then, without the "type~" prefix.
		String strResponseType = "";
		String strResponseValue = "";
		try
		{
			JSONArray objResults = new JSONArray(strJSONtext);
			JSONObject objData;
			// A two-element reply carries its payload in the second element. Any other length uses
			// the first element, and an empty array throws into the catch.
			if(objResults.length() == 2)
				objData = objResults.getJSONObject(1);
			else
				objData = objResults.getJSONObject(0);
			
			JSONObject jsonData = objData.getJSONObject("data");
			strResponseType = jsonData.getString("type");
			// For the three error types, codes RMErr4 to RMErr8 are replaced by a localized
			// resource string. Any other code is returned exactly as the server sent it.
			if(strResponseType.equalsIgnoreCase("error") || strResponseType.equalsIgnoreCase("errmsg") || strResponseType.equalsIgnoreCase("invalidinput"))
			{
				strResponseValue = jsonData.getString("value");
				if(strResponseValue.equalsIgnoreCase("RMErr4") || strResponseValue.equalsIgnoreCase("RMErr5") || strResponseValue.equalsIgnoreCase("RMErr6") 
						|| strResponseValue.equalsIgnoreCase("RMErr7") || strResponseValue.equalsIgnoreCase("RMErr8"))
				{
					strResponseValue = context.getString(R.string.json_error3);
				}
			}
			else if(strResponseType.equalsIgnoreCase("data") || strResponseType.equalsIgnoreCase("msg"))
			{
				strResponseValue = jsonData.getString("value");
			}
			else if(strResponseType.equalsIgnoreCase("redirect"))
			{
				strResponseValue = "Success";
			}
			else
				strResponseValue = context.getString(R.string.json_error4);
			
			// The reshaping below changes only the value. It reads the type set above, so it must
			// run after that type has been read.
			if(nCase == 1)
			{
				if(strResponseType.equalsIgnoreCase("data"))
				{
					// This keeps the trimmed text between the first '>' found from index 1 and the
					// next '<'. For example, "<b> 42 </b>" gives '>' at 2 and '<' at 7, so the
					// result is substring(3, 7).trim() = "42".
					int nindex = strResponseValue.indexOf(">", 1);
					int nindex1 = strResponseValue.indexOf("<", nindex);
					strResponseValue = strResponseValue.substring(nindex + 1, nindex1).trim();
				}
			}
			else if(nCase == 8)
			{
				if(strResponseType.equalsIgnoreCase("data"))
				{
					// For data replies, the value is itself JSON text: an object whose "Data"
					// array holds the count in its first element. A reply with count 5 becomes
					// "data~5", while an error reply becomes "error~" followed by its message.
					JSONObject jdata = new JSONObject(strResponseValue);
					JSONArray arrData = jdata.getJSONArray("Data");
					JSONObject jArr = arrData.getJSONObject(0);
					strResponseValue = jArr.getString("count");
				}
				strResponseValue = strResponseType + "~" + strResponseValue;
			}
			else if(nCase == 12)
			{
				strResponseValue = strResponseType + "~" + strResponseValue;
			}
			else if(nCase == 13)
			{
				if(strResponseType.equalsIgnoreCase("data"))
				{
					// The first array element supplies both fields, so a data reply becomes
					// "data~<MSISDN>~<IMSI>", which has three "~"-separated parts.
					JSONArray arrData = new JSONArray(strResponseValue);
					JSONObject jArr = arrData.getJSONObject(0);
					String strMSISDN = jArr.getString("MSISDN");
					String strIMSI = jArr.getString("IMSI");
					strResponseValue = strMSISDN + "~" + strIMSI;
				}
				strResponseValue = strResponseType + "~" + strResponseValue;
			}
			else if(nCase == 15 || nCase == 16 || nCase == 17||nCase==10)
			{
				// These cases only add the type prefix. Any nCase value not listed above returns
				// the bare value.
				strResponseValue = strResponseType + "~" + strResponseValue;
			}
		}
		catch(Exception je)
		{
			System.out.println("In JsonParser");
			je.printStackTrace();
		}
		return strResponseValue;
	}
	
	/*Json responses being parsed here*/
	
	public String ParseJsonResponse(String strJSONtext, int nCase)
	{
		// This overload needs no Context. It uses fixed English messages and also maps RMErr1,
		// RMErr2 and RMErr3, which the Context overload passes through unchanged.
		String strResponseType = "";
		String strResponseValue = "";
		String strCount = "";
		try
		{
			JSONArray objResults = new JSONArray(strJSONtext);
			JSONObject objData;
			if(objResults.length() == 2)
				objData = objResults.getJSONObject(1);
			else
				objData = objResults.getJSONObject(0);
			
			JSONObject jsonData = objData.getJSONObject("data");
			strResponseType = jsonData.getString("type");
			if(strResponseType.equalsIgnoreCase("error") || strResponseType.equalsIgnoreCase("errmsg") || strResponseType.equalsIgnoreCase("invalidinput"))
			{
				strResponseValue = jsonData.getString("value");
				if(strResponseValue.equalsIgnoreCase("RMErr1") || strResponseValue.equalsIgnoreCase("RMErr3"))
				{
					strResponseValue = "Unauthorized user. Please login with proper user credentials.";
				}
				else if(strResponseValue.equalsIgnoreCase("RMErr2"))
				{
					strResponseValue = "Session time out, please login again.";
				}
				else if(strResponseValue.equalsIgnoreCase("RMErr4") || strResponseValue.equalsIgnoreCase("RMErr5") || strResponseValue.equalsIgnoreCase("RMErr6") 
						|| strResponseValue.equalsIgnoreCase("RMErr7") || strResponseValue.equalsIgnoreCase("RMErr8"))
				{
					strResponseValue = "Server connectivity problem, please try after some time.";
				}
			}
			else if(strResponseType.equalsIgnoreCase("data") || strResponseType.equalsIgnoreCase("msg"))
			{
				strResponseValue = jsonData.getString("value");
			}
			else if(strResponseType.equalsIgnoreCase("redirect"))
			{
				strResponseValue = "Success";
			}
			else
				strResponseValue = "Internal Server Error";
			
			// Only cases 1, 8 and 12 are reshaped here. Every other nCase returns the bare value
			// with no type prefix.
			if(nCase == 1)
			{
				if(strResponseType.equalsIgnoreCase("data"))
				{
					int nindex = strResponseValue.indexOf(">", 1);
					int nindex1 = strResponseValue.indexOf("<", nindex);
					strResponseValue = strResponseValue.substring(nindex + 1, nindex1).trim();
				}
			}
			else if(nCase == 8)
			{
				if(strResponseType.equalsIgnoreCase("data"))
				{
					JSONObject jdata = new JSONObject(strResponseValue);
					JSONArray arrData = jdata.getJSONArray("Data");
					JSONObject jArr = arrData.getJSONObject(0);
					strResponseValue = jArr.getString("count");
				}
				strResponseValue = strResponseType + "~" + strResponseValue;
			}
			else if(nCase == 12)
			{
				if(strResponseType.equalsIgnoreCase("data"))
				{
					JSONArray arrData = new JSONArray(strResponseValue);
					JSONObject jArr = arrData.getJSONObject(0);
					String strPending = jArr.getString("PENDING_JOBS");
					// Each empty job count becomes "0". For example, PENDING "", COMPLETED "3" and
					// TOTAL "5" give "0-3-5", which returns as "data~0-3-5".
					if(strPending.equalsIgnoreCase(""))
						strCount = "0";
					else
						strCount = strPending;

					String strCompleted = jArr.getString("COMPLETED_JOBS");
					if(strCompleted.equalsIgnoreCase(""))
						strCount += "-" + "0";
					else
						strCount += "-" + strCompleted;

					String strTotal = jArr.getString("TOTAL_JOBS");
					if(strTotal.equalsIgnoreCase(""))
						strCount += "-" + "0";
					else
						strCount += "-" + strTotal;
					strResponseValue = strCount;
				}
				strResponseValue = strResponseType + "~" + strResponseValue;
			}
		}
		catch(Exception je)
		{
			System.out.println("In JsonParser");
			je.printStackTrace();
		}
		return strResponseValue;
	}
	
}
